package app.api2

import app.api.FollowApi
import app.api.UserApi2
import app.api3.ApiServiceFactory
import io.reactivex.o_2
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.BankingInfoList
import net.prilevel.app.entry.ContactEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.ShareLinkEntity

class ProfileApi : NetworkHelper() {
    /**
     * Both services are lazy and independent, so a call that uses one never builds the other.
     */
    private val friendsServices: FollowApi by lazy { ApiServiceFactory.create(FollowApi::class.java) }
    private val userServices: UserApi2 by lazy { ApiServiceFactory.create(UserApi2::class.java) }

    fun addBankingInfo(param: HashMap<String, Any>): o_2<HttpResult<Any>> {
        return userServices.saveCollectionAccount(convertRequestBody(param)).ScheduleConvert()
    }

    /**
     * onFollow becomes "action" 1 to follow, 0 to unfollow; followHost("42", false) posts
     * influencer_id "42" with action 0.
     */
    fun followHost(id: String, onFollow: Boolean): o_2<HttpResult<ContactEntity>> {
        return friendsServices.followOperation(
                convertRequestBody(
                        hashMapOf(
                                "influencer_id" to id,
                                "action" to if (onFollow) {
                                    1
                                } else {
                                    0
                                }
                        )
                )
        ).ScheduleConvert()
    }

    /**
     * Sends no body; the list comes from the service's collectionAccount property.
     */
    fun getBankingInfoList(): o_2<HttpResult<BankingInfoList>> {
        return userServices.collectionAccount.ScheduleConvert()
    }

    fun getShareLinkList(hostId: String): o_2<HttpResult<List<ShareLinkEntity>>> {
        return userServices.getHistoryShareUrls(convertRequestBody(hashMapOf("host_id" to hostId))).ScheduleConvert()
    }
}
