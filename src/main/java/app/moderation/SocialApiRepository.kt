package app.moderation

import app.api.FollowApi
import app.api.LiveStreamApi
import app.api.UploadApi
import app.api.UserApi2
import io.reactivex.o_2
import le.IntentExtras
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.BroadCastListEntity
import net.prilevel.app.entry.ContactEntity
import net.prilevel.app.entry.GetFollowListEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.ImageEntity
import net.prilevel.app.entry.RequestSearchUserEntity
import net.prilevel.app.entry.RtmpEntity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.entry.live.LiveAudienceList
import nf.c0_2
import nf.h0_2
import ve.ApiServiceFactory

/**
 * Every call builds its request, then passes the service result through applySchedulers from
 * NetworkHelper.
 */
class SocialApiRepository constructor(
    private val userServices: UserApi2,
    private val friendsServices: FollowApi,
    private val liveServices: LiveStreamApi
) : NetworkHelper() {

    /**
     * Created on first access through ApiServiceProvider. Default lazy synchronizes that first
     * creation.
     */
    private val lazyService: Lazy<UploadApi> = lazy(ApiServiceProvider)

    fun updateName(
        firstName: String,
        lastName: String
    ): o_2<HttpResult<UserInfoEntity>> {
        val params = HashMap<String, Any>()
        params["first_name"] = firstName
        params["last_name"] = lastName
        return applySchedulers(userServices.changeUserInfo(createBody(params)))
    }

    fun updateUserInfo(
        key: String,
        value: String
    ): o_2<HttpResult<UserInfoEntity>> {
        // Sends a single field, for example key "first_name" with its new value, instead of a full
        // profile.
        return applySchedulers(userServices.changeUserInfo(createBody(hashMapOf(key to value))))
    }

    fun updateAvatar(avatar: String): o_2<HttpResult<UserInfoEntity>> {
        val params = HashMap<String, Any>()
        params["avatar"] = avatar
        return applySchedulers(userServices.updateAvatar(createBody(params)))
    }

    /**
     * notify_type is sent as an Int, not a String.
     */
    fun updatePushToggle(notifyType: Int): o_2<HttpResult<Any>> =
        applySchedulers(userServices.setNotifyType(createBody(hashMapOf("notify_type" to notifyType))))

    fun getUserInfo(userId: String): o_2<HttpResult<UserInfoEntity>> {
        val params = HashMap<String, Any>()
        params["query_id"] = userId
        return applySchedulers(userServices.getUserInfo(createBody(params)))
    }

    fun followHost(
        id: String,
        type: Int
    ): o_2<HttpResult<ContactEntity>> {
        // Both keys are required by followHost, and action carries the caller's type unchanged.
        val params = HashMap<String, Any>(2).apply{
            put("influencer_id", id)
            put("action", type)
        }
        val body = createBody(params)
        return applySchedulers(friendsServices.followHost(body))
    }

    fun followLive(
        channel_id: String,
        type: Int
    ): o_2<HttpResult<Any>> {
        val params = HashMap<String, Any>()
        params["channel_id"] = channel_id
        params["action"] = type
        return applySchedulers(liveServices.followLive(createBody(params)))
    }

    fun getRtmpInfo(): o_2<HttpResult<RtmpEntity>> {
        return applySchedulers(userServices.getRtmpInfo())
    }

    fun sendRtmpInfoToEmail(): o_2<HttpResult<Any>> {
        return applySchedulers(userServices.sendRtmpInfoToEmail())
    }

    fun searchUsers(requestBody: RequestSearchUserEntity): o_2<HttpResult<LiveAudienceList>> =
        applySchedulers(friendsServices.searchUsers(requestBody))


    /**
     * The request entity is sent as-is, not wrapped by createBody.
     */
    fun getFollowList(requestBody: GetFollowListEntity): o_2<HttpResult<LiveAudienceList>> =
        applySchedulers(friendsServices.getFollowList2(requestBody))


    /**
     * Multipart parts and the file are passed straight through without a built body.
     */
    fun uploadImages(
        maps: Map<String, h0_2>,
        file: c0_2.b_2
    ): o_2<HttpResult<List<ImageEntity>>> =
        applySchedulers(userServices.updateImage(maps, file))

    fun getLives(query_id: String): o_2<HttpResult<BroadCastListEntity>> {
        val params = HashMap<String, Any>()
        params["query_id"] = query_id
        return applySchedulers(liveServices.getLives(createBody(params)))
    }

    fun getSubscribeLives(query_id: String): o_2<HttpResult<BroadCastListEntity>> {
        val params = HashMap<String, Any>()
        params["query_id"] = query_id
        // Always requests the first page, with the page size taken from IntentExtras.d.
        params["page"] = 1
        params["page_size"] = IntentExtras.d
        return applySchedulers(liveServices.getSubscribeLives(createBody(params)))
    }

    /**
     * A single shared instance, invoked only once by the lazy above.
     */
    private object ApiServiceProvider : Function0<UploadApi> {
        override fun invoke(): UploadApi =
            ApiServiceFactory.a(UploadApi::class.java)
    }
}
