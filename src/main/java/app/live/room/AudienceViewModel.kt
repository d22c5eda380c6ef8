/*
 * Pages through a live channel's audience list, searches it by keyword, loads its moderators and
 * adds or removes one, and publishes every outcome as a new AudienceState on the state LiveData.
 * bindLiveEntity must run before any request, because each request reads ids from liveEntity.
 * loadAudiences sets the shared page counter and passes keyword searches to searchAudiences. Each
 * public call first posts a loading state, then replaces it when the observer reports success or
 * failure; if the API returns no observable, the call returns and the loading state stays posted.
 */
package app.live.room

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api2.ModeratorApi
import app.util.Loggable
import constants.IntentExtras
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.GetAudiencesEntity
import net.prilevel.app.entry.GetModeratorsEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.ModeratorOpEntity
import net.prilevel.app.entry.SearchAudienceEntity
import net.prilevel.app.entry.live.LiveAudienceList
import kotlin.properties.Delegates

/**
 * @Description Live audience VM
 */
class AudienceViewModel : ViewModel(), Loggable {

    private val audienceService by lazy { ModeratorApi() }

    /**
     * Shared by the full listing and keyword search; 1 is the first page.
     */
    private var page: Int = 1

    /**
     * Delegates.notNull throws IllegalStateException if this is read before bindLiveEntity assigns
     * it.
     */
    private var liveEntity: BroadCastJoinEntity by Delegates.notNull()

    /**
     * Starts with a default state, so observers receive a value as soon as they subscribe.
     */
    val state: MutableLiveData<AudienceState> = MutableLiveData(AudienceState())

    /**
     * Called only from loadAudiences, which has already set page.
     */
    private fun searchAudiences(keyword: String) {
        var httpObservable = audienceService.searchAudience(
                SearchAudienceEntity(liveEntity.channel_id, keyword, page))
                ?: return
        httpObservable.subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
            override fun onFail(s: String?) {
                // Undoes the increment made by a load-more so a retry asks for the same page; page
                // 1 is never lowered.
                if (page > 1) page--
                state.value = AudienceState(errorMessage = s, hasMore = true)
            }

            override fun onSuccess(result: HttpResult<LiveAudienceList>?) {
                result?.let { httpResult->
                    httpResult.data?.also {
                        // A page holding at least PAGE_SIZE rows implies another page may follow;
                        // a shorter page ends paging.
                        val hasMore = it.list.size >= IntentExtras.PAGE_SIZE
                        // refresh is true only for page 2 onward, which tells observers this
                        // result follows earlier pages.
                        state.value = AudienceState(audiences = it.list,
                                refresh = page > 1, hasMore = hasMore)
                    }
                }?:let {
                    // Runs when result is null or its data is null, because the let block then
                    // yields null.
                    state.value = AudienceState(hasMore = false)
                }
            }
        })
    }

    /**
     * loadMore advances page, otherwise paging restarts at 1; a non-empty keyword switches to
     * search.
     */
    fun loadAudiences(keyword: String? = null, loadMore: Boolean = false) {
        state.value = AudienceState(loading = true)
        if(loadMore) page++ else page = 1 // refresh data
        if (!keyword.isNullOrEmpty()){
            searchAudiences(keyword)
            return
        }
        var httpObservable = audienceService.getAudiences(
                GetAudiencesEntity(liveEntity.channel_id, page))
                ?: return
        httpObservable.subscribe(object : HttpObserver<HttpResult<LiveAudienceList>>() {
            override fun onFail(s: String?) {
                if (page > 1) page--
                state.value = AudienceState(errorMessage = s, hasMore = true)
            }

            override fun onSuccess(result: HttpResult<LiveAudienceList>?) {
                result?.let { httpResult->
                    httpResult.data?.also {
                        val hasMore = it.list.size >= IntentExtras.PAGE_SIZE
                        // Only the full listing fills moderatorNum; search results leave it at the
                        // default of -1.
                        state.value = AudienceState(audiences = it.list, refresh = page > 1, moderatorNum = it.moderator_num, hasMore = hasMore)
                    }
                }?:let {
                    state.value = AudienceState(hasMore = false)
                }
            }
        })
    }

    /**
     * Load moderators
     */
    fun loadModerators() {
        state.value = AudienceState(loading = true)
        // Moderators come in one unpaged request keyed by the bound user and channel ids, so page
        // is not touched.
        var httpObservable = audienceService.getModerators(
                GetModeratorsEntity(liveEntity.user_id, liveEntity.channel_id))
                ?: return
        httpObservable.subscribe(object : HttpObserver<HttpResult<List<AudienceEntity>>>() {
            override fun onFail(s: String?) {
                // The error text is passed on so a failed load is reported to the user.
                state.value = AudienceState(errorMessage = s)
            }

            override fun onSuccess(result: HttpResult<List<AudienceEntity>>?) {
                // hasMore is false because the list is not paged; moderators is null when result
                // or its data is null.
                state.value = AudienceState(moderators = result?.data, hasMore = false)
            }
        })
    }

    /**
     * add selects addModerator, otherwise removeModerator; success passes the same entity back so
     * observers can update that row.
     */
    fun updateModerator(audienceEntity: AudienceEntity, add: Boolean) {
        state.value = AudienceState(loading = true)
        if (add) {
            val httpObservable = audienceService.addModerator(ModeratorOpEntity(audienceEntity.guid, liveEntity.channel_id))
                    ?: return
            httpObservable.subscribe(object : HttpObserver<HttpResult<Any>>() {
                override fun onFail(s: String?) {
                    // hasMore stays true on both outcomes so audience paging remains enabled after
                    // a moderator change.
                    state.value = AudienceState(hasMore = true, errorMessage = s)
                }

                override fun onSuccess(result: HttpResult<Any>?) {
                    state.value = AudienceState(hasMore = true, moderatorAdded = audienceEntity)
                }
            })
        } else {
            val httpObservable = audienceService.removeModerator(ModeratorOpEntity(audienceEntity.guid, liveEntity.channel_id))
                    ?: return
            httpObservable.subscribe(object : HttpObserver<HttpResult<Any>>() {
                override fun onFail(s: String?) {
                    state.value = AudienceState(hasMore = true, errorMessage = s)
                }

                override fun onSuccess(result: HttpResult<Any>?) {
                    state.value = AudienceState(hasMore = true, moderatorRemoved = audienceEntity)
                }
            })
        }
    }

    /**
     * Must be called before any load or moderator call.
     */
    fun bindLiveEntity(liveEntity: BroadCastJoinEntity) {
        this.liveEntity = liveEntity
    }

    // the loading flag is only a constructor argument and is not kept
    inner class AudienceState(loading: Boolean = false,
                              val errorMessage: String? = null,
                              val refresh: Boolean = false,
                              val audiences: List<AudienceEntity>? = null,
                              val moderators: List<AudienceEntity>? = null,
                              val moderatorNum: Int = -1,
                              val hasMore: Boolean = true,
                              val moderatorAdded: AudienceEntity? = null,
                              val moderatorRemoved: AudienceEntity? = null)
}
