/*
 * Groups profile calls across two services: follow and unfollow go through FollowApi, while
 * collection-account saving and listing and share-link history go through UserApi2. Each service
 * is built lazily on first use, so a caller that uses only one never creates the other.
 */
package app.api2

import app.api.FollowApi
import app.api.UserApi2
import network.ApiServiceFactory
import io.reactivex.Observable
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.BankingInfoList
import net.prilevel.app.entry.ContactEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.ShareLinkEntity

class ProfileApi : NetworkHelper() {
    private val friendsServices: FollowApi by lazy { ApiServiceFactory.create(FollowApi::class.java) }
    private val userServices: UserApi2 by lazy { ApiServiceFactory.create(UserApi2::class.java) }

    fun addBankingInfo(param: HashMap<String, Any>): Observable<HttpResult<Any>> {
        return applySchedulers(userServices.saveCollectionAccount(convertRequestBody(param)))
    }

    fun followHost(id: String, onFollow: Boolean): Observable<HttpResult<ContactEntity>> {
        return applySchedulers(friendsServices.followOperation(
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
        ))
    }

    fun getBankingInfoList(): Observable<HttpResult<BankingInfoList>> {
        // Takes no body; the Observable comes from UserApi2's collectionAccount getter.
        return applySchedulers(userServices.collectionAccount)
    }

    fun getShareLinkList(hostId: String): Observable<HttpResult<List<ShareLinkEntity>>> {
        // One-key body, for example {host_id=h1}, with the result typed as a list of
        // ShareLinkEntity.
        return applySchedulers(userServices.getHistoryShareUrls(convertRequestBody(hashMapOf("host_id" to hostId))))
    }
}
