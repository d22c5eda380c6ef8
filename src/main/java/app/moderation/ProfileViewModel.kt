/*
 * Backs the profile and moderation screens by sending requests through the repository and two
 * lazily created API clients, then publishing each outcome to MutableLiveData fields that the UI
 * observes. Most results go out through uiStateLiveData as a newly built UiState that sets only
 * the field for that event, so every other field falls back to its default. Separate LiveData
 * fields carry loading, error, toast, user info and list results. The moderator counters
 * myModeratorNum and beusedModeratorNum are shared state: UiState copies them into pageCount and
 * moderatorCount when it is constructed, so they must be updated before a state is built. The page
 * cursor is shared between the follow-list and search loaders.
 */
package app.moderation

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.onesignal.OneSignal
import java.io.File
import app.common.UserSession
import constants.IntentExtras
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.BroadCastListEntity
import net.prilevel.app.entry.CashOutResultEntity
import net.prilevel.app.entry.ContactEntity
import net.prilevel.app.entry.ContactListEntity
import net.prilevel.app.entry.GetFollowListEntity
import net.prilevel.app.entry.GetHostsEntity
import net.prilevel.app.entry.GetModeratorsEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.ImageEntity
import net.prilevel.app.entry.ModeratorOpEntity
import net.prilevel.app.entry.RequestSearchUserEntity
import net.prilevel.app.entry.RtmpEntity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.entry.live.LiveAudienceList
import net.prilevel.app.entry.user.BaseUser
import net.prilevel.app.utils.ImageDownloader
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import app.api2.LiveApi
import app.api2.ModeratorApi

class ProfileViewModel(
    private val repository: SocialApiRepository
) : ViewModel(), Loggable {
    /**
     * True when the shown profile belongs to the signed-in user, as set by checkCurrentUser.
     */
    val currentUserLiveData = MutableLiveData<Boolean>()
    /**
     * Several methods set this to true before a request and rely on their callbacks to set it back
     * to false.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    val userInfoLiveData = MutableLiveData<UserInfoEntity>()
    /**
     * Receives the message passed to onFail, which may be null.
     */
    val errorLiveData = MutableLiveData<String>()
    val cashOutLiveData = MutableLiveData<CashOutResultEntity>()
    /**
     * Carries both the immediate value and the reverted value from updateChannelMode.
     */
    val channelStateLiveData = MutableLiveData<ChannelState>()
    val toastLiveData = MutableLiveData<String>()
    /**
     * Holds 5 while a contact is followed and 0 otherwise, as set by updateContactRelation.
     */
    val notifyTypeLiveData = MutableLiveData<Int>()
    /**
     * Filled by loadBroadcastList with the list from the response, or null when the response has
     * no data.
     */
    val broadcastJoinListLiveData = MutableLiveData<List<BroadCastJoinEntity>>()
    /**
     * Filled by loadBroadcast with the subscribed-lives list, or null when the response has no
     * data.
     */
    val broadcastListLiveData = MutableLiveData<List<BroadCastJoinEntity>>()
    val contactListLiveData = MutableLiveData<ContactListEntity>()

    private val moderatorApi by lazy { ModeratorApi() }
    /**
     * Starts with a default UiState so its value is never null; promoteModerator and addModerator
     * read the value with a non-null assertion and rely on this.
     */
    val uiStateLiveData = MutableLiveData(UiState())
    /**
     * Seeded from the cached session user info when the view model is created. It is then
     * overwritten by loadUserInfo, loadModerators, promoteModerator and addModerator, and UiState
     * uses it as the default pageCount.
     */
    var myModeratorNum = UserSession.getUserInfo(App.instance).my_moderator_num
        private set
    /**
     * Stays 0 until loadUserInfo or loadHosts sets it; UiState uses it as the default
     * moderatorCount.
     */
    var beusedModeratorNum = 0
        private set
    /**
     * Last list from loadModerators, or empty when that response had no data.
     */
    var audiences: List<AudienceEntity> = emptyList()
        private set
    /**
     * Last list from loadHosts, or empty when that response had no data.
     */
    var hosts: List<AudienceEntity> = emptyList()
        private set

    /**
     * Page cursor shared by loadFollowList and searchAudience. It starts at 1, and failures step
     * it back so that a retry asks for the same page.
     */
    private var page = 1
    private val broadcastApi by lazy { LiveApi() }


    /**
     * Snapshot of screen state that replaces the whole previous one. Because it is inner, its
     * pageCount and moderatorCount defaults read the outer counters at construction time: if
     * myModeratorNum is 3 when UiState() runs, pageCount stays 3 even if the counter changes
     * later.
     */
    inner class UiState(
        val isDialogVisible: Boolean = false,
        val toastMessage: String? = null,
        val audiences: List<AudienceEntity>? = null,
        val hostList: List<AudienceEntity>? = null,
        val selectedUser: AudienceEntity? = null,
        val user: BaseUser? = null,
        val rtmp: RtmpEntity? = null,
        val hostUser: AudienceEntity? = null,
        val isUploading: Boolean = false,
        val selectedAudience: AudienceEntity? = null,
        val audienceList: List<AudienceEntity>? = null,
        val isLaterPage: Boolean = false,
        val canLoadMore: Boolean = false,
        val pageCount: Int = myModeratorNum,
        val moderatorCount: Int = beusedModeratorNum,
        val isLoading: Boolean = false,
        val broadCastJoin: BroadCastJoinEntity? = null,

        )






    /**
     * channelId is a plain constructor parameter and is not kept as a property, so observers
     * receive only the flags and the mode.
     */
    inner class ChannelState(
        channelId: String,
        val isUpcoming: Boolean,
        val isSubscribed: Boolean,
        val mode: Int
    )


    /**
     * On success it first copies both moderator counts from the response and then publishes an
     * empty UiState, so pageCount and moderatorCount pick up the new values. Only after that is
     * the entity posted to userInfoLiveData.
     */
    fun loadUserInfo(userId: String) {

        repository.getUserInfo(userId)?.subscribe(object : HttpObserver<HttpResult<UserInfoEntity>>() {
            override fun onSuccess(response: HttpResult<UserInfoEntity>?) {
                loadingLiveData.setValue(false)

                response?.data?.let {
                    beusedModeratorNum = it.beused_moderator_num
                    myModeratorNum = it.my_moderator_num
                    uiStateLiveData.setValue(UiState())
                }
                // Posted even when data is null, so observers must handle a null entity.
                userInfoLiveData.setValue(response?.data)
            }

            override fun onFail(message: String?) {
                loadingLiveData.setValue(false)
                errorLiveData.setValue(message)
            }
        })
    }

    /**
     * Compares against the guid stored in the session, publishes the result and also returns it
     * for immediate use.
     */
    fun checkCurrentUser(userId: String, context: Context): Boolean {
        val isSelf = userId == UserSession.getGuid(context)
        currentUserLiveData.setValue(isSelf)
        return isSelf
    }


    /**
     * On success the server message is shown as a toast, or the literal "success" when the
     * response has none.
     */
    fun sendRtmpInfoToEmail() {
        loadingLiveData.setValue(true)

        repository.sendRtmpInfoToEmail()?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onSuccess(response: HttpResult<Any>?) {
                loadingLiveData.setValue(false)
                toastLiveData.setValue(response?.message ?: "success")
            }

            override fun onFail(message: String?) {
                loadingLiveData.setValue(false)
                errorLiveData.setValue(message)
            }
        })
    }

    /**
     * Sends one key and value; on success the returned user info is cached in the session before
     * it is published.
     */
    fun updateProfileField(key: String, value: String) {
        loadingLiveData.setValue(true)
        repository.updateUserInfo(key, value)?.subscribe(object : HttpObserver<HttpResult<UserInfoEntity>>() {
            override fun onSuccess(response: HttpResult<UserInfoEntity>?) {
                UserSession.saveUserInfo(App.instance, response?.data)
                loadingLiveData.setValue(false)
                userInfoLiveData.setValue(response?.data)
            }

            override fun onFail(message: String?) {
                loadingLiveData.setValue(false)
                errorLiveData.setValue(message ?: App.instance.getString(R.string.updated))
            }
        })
    }



    /**
     * Avatar change in two steps: the file is uploaded as form part image_file[] along with a type
     * part, then the first returned image URL is sent to updateAvatar. The large and small URLs
     * are saved to the session only after that second call succeeds, and loading is cleared by
     * whichever step ends the chain.
     */
    private fun uploadAvatarFile(context: Context, file: File) {
        val imagePart = createImagePart(file, "image_file[]")
        val params = HashMap<String, RequestBody>()
        params["type"] = RequestBody.create(MediaType.parse("multipart/form-data"), "avatar")


        repository.uploadImages(params, imagePart)?.subscribe(object : HttpObserver<HttpResult<List<ImageEntity>>>() {
            override fun onSuccess(response: HttpResult<List<ImageEntity>>?) {
                response?.let { res ->
                    val imageUrl = res.data[0].image
                    repository.updateAvatar(imageUrl)?.subscribe(object : HttpObserver<HttpResult<*>>() {
                        override fun onSuccess(response: HttpResult<*>?) {
                            loadingLiveData.setValue(false)
                            toastLiveData.setValue(context.getString(R.string.set_success))
                            UserSession.saveAvatar(context, res.data[0].image, res.data[0].image_small)
                        }

                        override fun onFail(message: String?) {
                            loadingLiveData.setValue(false)
                            errorLiveData.setValue(message)
                        }
                    })
                }
            }

            override fun onFail(message: String?) {
                loadingLiveData.setValue(false)
                errorLiveData.setValue(message)
            }
        })
    }

    /**
     * Wraps the file as a form-data part named formName and keeps the file's own name as the
     * filename.
     */
    private fun createImagePart(file: File, formName: String): MultipartBody.Part {
        return MultipartBody.Part.createFormData(
            formName,
            file.name,
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        )
    }

    /**
     * Stores the hosts and sets beusedModeratorNum to their count before building the state, so
     * moderatorCount equals the host count; 4 hosts give moderatorCount 4. Failures are ignored
     * and leave the previous values.
     */
    fun loadHosts(guid: String) {
        moderatorApi.getHosts(GetHostsEntity(guid))?.subscribe(object : HttpObserver<HttpResult<List<AudienceEntity>>>() {
            override fun onSuccess(response: HttpResult<List<AudienceEntity>>?) {
                hosts = response?.data ?: emptyList()
                beusedModeratorNum = response?.data?.size ?: 0
                uiStateLiveData.setValue(UiState(hostList = response?.data))
            }

            override fun onFail(message: String?) {}
        })
    }

    /**
     * Loads subscribed lives through getSubscribeLives into broadcastListLiveData.
     */
    fun loadBroadcast( id: String) {
        repository.getSubscribeLives(id)?.subscribe(object : HttpObserver<HttpResult<BroadCastListEntity>>() {
            override fun onFail(message: String?) {
                errorLiveData.setValue(message)
            }

            override fun onSuccess( response: HttpResult<BroadCastListEntity>? ) {
                broadcastListLiveData.setValue(response?.data?.list)
            }
        })
    }

    /**
     * Stores the moderators and sets myModeratorNum to their count before building the state, so
     * pageCount equals that count. canLoadMore is true when beusedModeratorNum, last set by
     * loadUserInfo or loadHosts, reaches IntentExtras.PAGE_SIZE.
     */
    fun loadModerators(guid: String, channelId: String = "") {
        moderatorApi.getModerators( GetModeratorsEntity(guid, channelId))?.subscribe(object : HttpObserver<HttpResult<List<AudienceEntity>>>() {
            override fun onSuccess(response: HttpResult<List<AudienceEntity>>?) {
                audiences = response?.data ?: emptyList()
                myModeratorNum = response?.data?.size ?: 0
                uiStateLiveData.setValue(UiState(
                    audiences = response?.data,
                    canLoadMore = beusedModeratorNum >= IntentExtras.PAGE_SIZE
                ))
            }

            override fun onFail(message: String?) {}
        })
    }

    /**
     * On success the counter is computed from the pageCount of the current state, not read from
     * myModeratorNum, and the moderator is published as hostUser. For example, pageCount 2 becomes
     * myModeratorNum 3, which the new state then carries as pageCount 3.
     */
    fun promoteModerator(moderator: AudienceEntity) {
        moderatorApi.addModerator(ModeratorOpEntity(moderator.guid, ""))?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onSuccess(response: HttpResult<Any>?) {
                myModeratorNum = uiStateLiveData.value!!.pageCount + 1
                uiStateLiveData.setValue(UiState(hostUser = moderator))
            }

            override fun onFail(message: String?) {
                errorLiveData.setValue(message)
            }
        })
    }

    /**
     * Sends a removeModerator request for the given user. On success the counter becomes the
     * current pageCount minus one, for example 3 becomes 2, and the user is published as
     * selectedUser.
     */
    fun addModerator(moderator: AudienceEntity) {
        loadingLiveData.setValue(true)
        moderatorApi.removeModerator(ModeratorOpEntity(moderator.guid, ""))?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onSuccess(response: HttpResult<Any>?) {
                myModeratorNum = uiStateLiveData.value!!.pageCount - 1
                uiStateLiveData.setValue(UiState(selectedUser = moderator))
                loadingLiveData.setValue(false)
            }

            override fun onFail(message: String?) {
                loadingLiveData.setValue(false)
            }
        })
    }

    /**
     * Shows a dialog state first and then requests to join. A response whose code equals
     * IntentExtras.SPECIAL_ERROR_CODE is turned into an isLoading state, and any other code is
     * handed to the base handler.
     */
    fun joinBroadcast(channelId: String) {
        uiStateLiveData.setValue(UiState(isDialogVisible = true))
        broadcastApi.joinBroadcast(channelId)?.subscribe(object : HttpObserver<HttpResult<BroadCastJoinEntity>>() {
            override fun onEspecialErrorAndIntercept(response: HttpResult<Any>?): Boolean {
                response?.let {
                    if (IntentExtras.SPECIAL_ERROR_CODE == it.code) {
                        uiStateLiveData.setValue(UiState(isLoading = true))
                        return true
                    }
                }
                return super.onEspecialErrorAndIntercept(response)
            }

            override fun onSuccess(response: HttpResult<BroadCastJoinEntity>?) {
                // Each outcome replaces the dialog state, so isDialogVisible falls back to false.
                uiStateLiveData.setValue(UiState(broadCastJoin = response?.data))
            }

            override fun onFail(message: String?) {
                uiStateLiveData.setValue(UiState(toastMessage = message))
            }
        })
    }

    /**
     * Loads lives through getLives into broadcastJoinListLiveData.
     */
    fun loadBroadcastList(id: String) {
        repository.getLives(id)?.subscribe(object : HttpObserver<HttpResult<BroadCastListEntity>>() {
            override fun onFail(message: String?) {
                errorLiveData.setValue(message)
            }

            override fun onSuccess( response: HttpResult<BroadCastListEntity>? ) {
                broadcastJoinListLiveData.setValue(response?.data?.list)
            }
        })
    }

    /**
     * Publishes the RTMP details as a state; failures are ignored.
     */
    fun loadRtmp() {
        repository.getRtmpInfo()?.subscribe(object : HttpObserver<HttpResult<RtmpEntity>>() {
            override fun onSuccess(response: HttpResult<RtmpEntity>?) {
                uiStateLiveData.setValue(UiState(rtmp = response?.data))
            }

            override fun onFail(message: String?) {}
        })
    }

    /**
     * When isFollowers is true the cursor resets to page 1, otherwise it moves to the next page,
     * so after pages 1 and 2 a false call requests page 3. isHost is sent as 1 or 0.
     */
    fun loadFollowList(guid: String, isFollowers: Boolean, isHost: Boolean, searchKey: String) {
        page = if (isFollowers) 1 else page + 1


        repository.getFollowList(GetFollowListEntity(page, guid, if (isHost) 1 else 0, search_name = searchKey))
            ?.subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
                override fun onSuccess(response: HttpResult<LiveAudienceList>?) {
                    // canLoadMore is true only when a full page of IntentExtras.PAGE_SIZE items
                    // came back, so a shorter page ends paging.
                    uiStateLiveData.setValue(UiState(
                        audienceList = response?.data?.list,
                        isLaterPage = page > 1,
                        canLoadMore = (response?.data?.list?.size ?: 0) >= IntentExtras.PAGE_SIZE))
                }

                override fun onFail(message: String?) {
                    // Undoes the advance so the failed page is requested again; page 1 is never
                    // decremented, which keeps the cursor at 1 or above. A default state is then
                    // published.
                    if (page > 1) page--
                    uiStateLiveData.setValue(UiState())
                    errorLiveData.setValue(message)
                }
            })
    }


    /**
     * A non-empty key searches users, and a null or empty key falls back to the follow list.
     * isMore advances the cursor, otherwise it resets to 1. Both branches publish canLoadMore as
     * false, so this path never signals more pages by itself.
     */
    fun searchAudience(key: String? = null, isMore: Boolean = false) {
        loadingLiveData.setValue(true)
        page = if (isMore) page + 1 else 1
        if (! key.isNullOrEmpty()) {
            repository.searchUsers(RequestSearchUserEntity(key, page))?.subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
                override fun onSuccess(response: HttpResult<LiveAudienceList>?) {
                    val list = response?.data?.list
                    val isLaterPage = page > 1

                    uiStateLiveData.setValue(UiState(
                        audienceList = list,
                        isLaterPage = isLaterPage,
                        canLoadMore = false
                    ))
                    loadingLiveData.setValue(false)
                }

                override fun onFail(message: String?) {
                    // Same rollback as in loadFollowList, with loading cleared as well.
                    if (page > 1) page--
                    loadingLiveData.setValue(false)
                    errorLiveData.setValue(message)
                }
            })
        } else {
            repository.getFollowList(GetFollowListEntity(page))
                ?.subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
                    override fun onSuccess(response: HttpResult<LiveAudienceList>?) {
                        val list = response?.data?.list
                        val isLaterPage = page > 1
                        uiStateLiveData.setValue(UiState(
                            audienceList = list,
                            isLaterPage = isLaterPage
                        ))
                        loadingLiveData.setValue(false)

                    }

                    override fun onFail(message: String?) {
                        // Same rollback as the search branch.
                        if (page > 1) page--
                        loadingLiveData.setValue(false)
                        errorLiveData.setValue(message)
                    }
                })
        }
    }

    /*
     * Marks the UI state as uploading
     */
    fun showUploadProgress() {
        uiStateLiveData.setValue(UiState(isUploading = true))
    }

    /*
     * Publishes the selected audience to the UI state
     */
    fun showUserDialog(user: AudienceEntity) {
        uiStateLiveData.setValue(UiState(selectedAudience = user))
    }

    /**
     * Downloads the image at avatar to a local file and passes it to uploadAvatarFile. Loading
     * stays true through both the download and the upload and is cleared by the upload callbacks
     * or by onError.
     */
    fun pickAvatar(context: Context, avatar: String) {
        loadingLiveData.setValue(true)
        ImageDownloader.getInstance().setListener(object : ImageDownloader.DownloadListener {
            override fun onFileReady(file: File, duration: Int) {
                uploadAvatarFile(context, file)
            }

            override fun onError() {
                loadingLiveData.setValue(false)
                errorLiveData.setValue("Photo Error")
            }
        }).downloadAsync(context, avatar)
    }

    /**
     * Tags the push library with the new type before the server call. The session copy changes
     * only on success, so on failure the tag is reset from the unchanged session value.
     */
    fun setNotifyType(type: Int) {
        OneSignal.sendTag(IntentExtras.NOTIFY_TYPE_KEY, type.toString())
        repository.updatePushToggle(type)?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onSuccess(response: HttpResult<Any>?) {
                UserSession.getUserInfo(App.instance).notify_type = type
            }

            override fun onFail(message: String?) {
                OneSignal.sendTag(IntentExtras.NOTIFY_TYPE_KEY, UserSession.getUserInfo(App.instance).notify_type.toString())
                errorLiveData.setValue(message)
            }
        })
    }

    /**
     * Same flow as updateProfileField, but the session is cached through the given context.
     */
    fun updateName(context: Context, firstName: String, lastName: String) {
        loadingLiveData.setValue(true)
        repository.updateName(firstName, lastName)?.subscribe(object : HttpObserver<HttpResult<UserInfoEntity>>() {
            override fun onSuccess(response: HttpResult<UserInfoEntity>?) {
                UserSession.saveUserInfo(context, response?.data)
                loadingLiveData.setValue(false)
                userInfoLiveData.setValue(response?.data)
            }

            override fun onFail(message: String?) {
                loadingLiveData.setValue(false)
                errorLiveData.setValue(message)
            }
        })
    }

    /**
     * Publishes state == 1 as isUpcoming right away and publishes the inverse if the request
     * fails. For example, state 1 shows true at once and false on failure; isMuted and mode are
     * echoed unchanged.
     */
    fun updateChannelMode(channelId: String, state: Int, isMuted: Boolean, mode: Int) {
        // Update server follow state
        repository.followLive(channelId, state)?.subscribe(object : HttpObserver<HttpResult<Any>>() {
            override fun onSuccess(response: HttpResult<Any>?) {}

            override fun onFail(message: String?) {
                errorLiveData.setValue(message)
                channelStateLiveData.setValue(ChannelState(channelId, state != 1, isMuted, mode))
            }
        })

        // Publish the requested state locally without waiting for the server
        channelStateLiveData.setValue(ChannelState(channelId, state == 1, isMuted, mode))
    }

    /**
     * Status 1 shows 5, any other status shows 0, and a failure flips it back: status 1 shows 5
     * and then 0 if the request fails.
     */
    fun updateContactRelation(id: String, status: Int) {
        // Update local state before server response
        notifyTypeLiveData.setValue(if (status == 1) 5 else 0)

        repository.followHost(id, status)?.subscribe(object : HttpObserver<HttpResult<ContactEntity>>() {
            override fun onSuccess(response: HttpResult<ContactEntity>?) {
            }

            override fun onFail(message: String?) {
                notifyTypeLiveData.setValue(if (status == 1) 0 else 5)
                errorLiveData.setValue(message)
            }
        })
    }

    /**
     * Sends 0 to unfollow when isFollowed() is true and 1 otherwise. It changes relation_status on
     * the passed object itself, so every holder of that BaseUser sees the change. For example, a
     * followed user is sent 0 and gets relation_status 0, which is restored to 5 if the request
     * fails.
     */
    fun toggleFollow(srcStatus: BaseUser) {
        val status = if (srcStatus.isFollowed()) 0 else 1

        // Optimistically update UI
        srcStatus.relation_status = if (status != 0) 5 else 0
        uiStateLiveData.setValue(UiState(user = srcStatus))
        uiStateLiveData.setValue(UiState(user = srcStatus))

        repository.followHost(srcStatus.guid, status)?.subscribe(object : HttpObserver<HttpResult<ContactEntity>>() {
            override fun onSuccess(response: HttpResult<ContactEntity>?) {
            }

            override fun onFail(message: String?) {
                // Rollback UI on failure
                srcStatus.relation_status = if (status == 0) 5 else 0
                uiStateLiveData.setValue(UiState(user = srcStatus))
            }
        })
    }
}
