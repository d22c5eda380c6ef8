/*
 * Builds server requests for profile edits, follows, live-stream lists, searches and media uploads
 * through three injected API interfaces. Most methods put their fields into a map and convert it
 * with NetworkHelper's convertRequestBody. Search, follow-list and upload calls instead pass their
 * entity or multipart parts straight to the service. Every method hands the service's Observable
 * through applySchedulers and returns it to the caller. The only state is the injected services
 * plus an UploadApi built through ApiServiceFactory on its first access.
 */
package app.moderation

import app.api.FollowApi
import app.api.LiveStreamApi
import app.api.UploadApi
import app.api.UserApi2
import io.reactivex.Observable
import constants.IntentExtras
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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import network.ApiServiceFactory

class SocialApiRepository constructor(
    private val userServices: UserApi2,
    private val friendsServices: FollowApi,
    private val liveServices: LiveStreamApi
) : NetworkHelper() {

    /**
     * Kotlin's default lazy is synchronized, so ApiServiceProvider runs at most once, when value
     * is first read.
     */
    private val lazyService: Lazy<UploadApi> = lazy(ApiServiceProvider)

    /**
     * Sends both name fields together in a single changeUserInfo request.
     */
    fun updateName(
        firstName: String,
        lastName: String
    ): Observable<HttpResult<UserInfoEntity>> {
        val params = HashMap<String, Any>()
        params["first_name"] = firstName
        params["last_name"] = lastName
        return applySchedulers(userServices.changeUserInfo(convertRequestBody(params)))
    }

    fun updateUserInfo(
        key: String,
        value: String
    ): Observable<HttpResult<UserInfoEntity>> {
        // Sends one arbitrary field under the given key. For example, ("avatar", url) produces the
        // same body as updateAvatar(url).
        return applySchedulers(userServices.changeUserInfo(convertRequestBody(hashMapOf(key to value))))
    }

    fun updateAvatar(avatar: String): Observable<HttpResult<UserInfoEntity>> {
        val params = HashMap<String, Any>()
        params["avatar"] = avatar
        return applySchedulers(userServices.changeUserInfo(convertRequestBody(params)))
    }

    /**
     * The int is sent as-is under "notify_type".
     */
    fun updatePushToggle(notifyType: Int): Observable<HttpResult<Any>> =
        applySchedulers(userServices.setNotifyType(convertRequestBody(hashMapOf("notify_type" to notifyType))))

    fun getUserInfo(userId: String): Observable<HttpResult<UserInfoEntity>> {
        val params = HashMap<String, Any>()
        params["query_id"] = userId
        // The profile to read is identified by "query_id", not by the caller's own session.
        return applySchedulers(userServices.peekUserInfo(convertRequestBody(params)))
    }

    fun followHost(
        id: String,
        type: Int
    ): Observable<HttpResult<ContactEntity>> {
        // Initial capacity 2 fits the two entries added below.
        val params = HashMap<String, Any>(2).apply{
            put("influencer_id", id)
            put("action", type)
        }
        val body = convertRequestBody(params)
        return applySchedulers(friendsServices.followOperation(body))
    }

    fun followLive(
        channel_id: String,
        type: Int
    ): Observable<HttpResult<Any>> {
        val params = HashMap<String, Any>()
        params["channel_id"] = channel_id
        params["action"] = type
        // Follow state for a live channel goes through the live-stream service, not the follow
        // service.
        return applySchedulers(liveServices.notifyLivestream(convertRequestBody(params)))
    }

    fun getRtmpInfo(): Observable<HttpResult<RtmpEntity>> {
        return applySchedulers(userServices.getRtmpInfo())
    }

    fun sendRtmpInfoToEmail(): Observable<HttpResult<Any>> {
        return applySchedulers(userServices.sendRtmpEmail())
    }

    /**
     * The search entity is sent unconverted, like getFollowList.
     */
    fun searchUsers(requestBody: RequestSearchUserEntity): Observable<HttpResult<LiveAudienceList>> =
        applySchedulers(friendsServices.searchUser(requestBody))


    /**
     * The request entity is sent as-is, not wrapped by convertRequestBody.
     */
    fun getFollowList(requestBody: GetFollowListEntity): Observable<HttpResult<LiveAudienceList>> =
        applySchedulers(friendsServices.getFollowList(requestBody))


    fun uploadImages(
        maps: Map<String, RequestBody>,
        file: MultipartBody.Part
    ): Observable<HttpResult<List<ImageEntity>>> =
        applySchedulers(userServices.uploadMedia(maps, file))

    fun getLives(query_id: String): Observable<HttpResult<BroadCastListEntity>> {
        val params = HashMap<String, Any>()
        params["query_id"] = query_id
        // Unlike getSubscribeLives, this sends no paging fields.
        return applySchedulers(liveServices.getBroadcastList(convertRequestBody(params)))
    }

    fun getSubscribeLives(query_id: String): Observable<HttpResult<BroadCastListEntity>> {
        val params = HashMap<String, Any>()
        params["query_id"] = query_id
        // Always requests the first page, with the page size taken from IntentExtras.PAGE_SIZE.
        params["page"] = 1
        params["page_size"] = IntentExtras.PAGE_SIZE
        return applySchedulers(liveServices.getSubscriptionList(convertRequestBody(params)))
    }

    /**
     * Implemented as Function0 so that it can be handed directly to lazy as the initializer.
     */
    private object ApiServiceProvider : Function0<UploadApi> {
        override fun invoke(): UploadApi =
            ApiServiceFactory.create(UploadApi::class.java)
    }
}
