/*
 * Holds the live room's screen state as LiveData for the UI to observe, with one setter per event.
 * Most events go into one of two streams: `state` carries a fresh `UiState` per event, and
 * `updates` carries a fresh `RoomUpdate` with one non-null field. Setters that call `setValue`
 * must run on the main thread. The `post` helper and the `postValue` setters can be called from
 * other threads. The separate Boolean LiveData fields are written directly, and `ready`,
 * `moderation` and `coHostStatus` start empty.
 */
package app.live.room

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Loggable
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.ChatTxtEntity
import net.prilevel.app.entry.FootHost
import net.prilevel.app.entry.ShareLinkEntity

class LiveRoomViewModel :
    ViewModel(), Loggable {
    /**
     * `moderation`, `coHostStatus` and `ready` have no initial value, so an observer that attaches
     * early receives nothing until the first set.
     */
    val moderation = MutableLiveData<Boolean>()
    val coHostStatus = MutableLiveData<Boolean>()
    val ready = MutableLiveData<Boolean>()
    /**
     * `initialized` starts false, and `sendLike` only sets it to true; nothing in this class sets
     * it back.
     */
    val initialized = MutableLiveData(false)
    /**
     * An observer attaching before any event gets a `RoomUpdate` with every field null, so
     * handlers must skip null fields rather than treat them as values.
     */
    val updates = MutableLiveData(RoomUpdate())
    /**
     * Each event replaces the whole `UiState`, so flags from an earlier event are not kept:
     * calling `showPoll` then `showQuiz` emits a second state where `paused` is back to false.
     */
    val state = MutableLiveData(UiState())
    val switchFlag = MutableLiveData(false)

    /**
     * `extraFlag` is nullable, so `setChatPageSelected(false)` emits `extraFlag = false`, which an
     * observer can tell apart from the null that every other event leaves.
     */
    fun setChatPageSelected(extraFlag: Boolean) {
        state.setValue(UiState(extraFlag = extraFlag))
    }

    /**
     * The direct setters use `setValue`, which LiveData only allows on the main thread; callers on
     * other threads must use the `post`-based methods instead.
     */
    fun setTimerValue(timerValue: Int) =
        updates.setValue(RoomUpdate(liveMode = timerValue))


    fun setJoinEntity(joinEntity: BroadCastJoinEntity) =
        updates.setValue(RoomUpdate(triviaEntity = joinEntity))


    fun setViewerCount(viewerCount: Int) =
        updates.setValue(RoomUpdate(requestNum = viewerCount))


    /**
     * post may be called from any thread, and delivery happens later on the main thread. Each
     * posted update is delivered in turn, so several posts before then are not collapsed.
     */
    private fun post(update: RoomUpdate) {
        Handler(Looper.getMainLooper()).post { updates.setValue(update) }
    }

    fun pinChat() =
        post(RoomUpdate(showJoin = true))


    fun manageCoHost() =
        state.setValue(UiState(recording = true))


    /**
     * This sets the standalone ready LiveData. showPaidBattle below emits UiState(ready = true) on state
     * instead, and the two are independent.
     */
    fun showGift() = ready.setValue(true)
    fun postChatMessage(msg: ChatTxtEntity) {
        post(RoomUpdate(chatMsg = msg))
    }

    fun setCoHosts(coHosts: List<FootHost>) {
        updates.setValue(RoomUpdate(coHosts = coHosts))
    }

    fun setFootHost(coHost: FootHost) {
        updates.setValue(RoomUpdate(moderatorChange = coHost))
    }

    fun postPendingCoHosts(coHosts: List<FootHost>) {
        post(RoomUpdate(muteHosts = coHosts))
    }

    fun postShareLink(link: ShareLinkEntity) {
        post(RoomUpdate(shareLink = link))
    }

    fun setRequestFlag(requestFlag: Boolean) {
        updates.setValue(RoomUpdate(chatEnabled = requestFlag))
    }

    fun postRank(rank: Int) {
        post(RoomUpdate(muteChat = rank))
    }

    fun showLinkPreview(link: ShareLinkEntity) {
        post(RoomUpdate(closeLink = link))
    }

    fun showPaidBattle() {
        state.setValue(UiState(ready = true))
    }

    fun showPoll() {
        state.setValue(UiState(paused = true))
    }

    fun showQuiz() {
        state.setValue(UiState(finished = true))
    }

    fun showTriviaQuiz() {
        state.setValue(UiState(kicked = true))
    }

    fun showVote() {
        state.setValue(UiState(reconnecting = true))
    }

    /**
     * `postValue` may be called from any thread, but unlike `post` above, several values posted
     * before the main thread runs collapse into the last one.
     */
    fun setSwitchFlag(switchFlag: Boolean) {
        this.switchFlag.postValue(switchFlag)
    }

    fun postPickDurationEnd(dismissed: Boolean) {
        post(RoomUpdate(linkShouldShow = dismissed))
    }

    fun postActionFlag(actionFlag: Boolean) {
        post(RoomUpdate(giftEnabled = actionFlag))
    }

    fun leaveCoHost() {
        state.setValue(UiState(chatOpen = true))
    }

    fun switchCamera() {
        state.setValue(UiState(loading = true))
    }

    fun joinCoHost() {
        state.setValue(UiState(handRaised = true))
    }


    fun switchMirror() {
        state.setValue(UiState(screenShared = true))
    }

    /**
     * The affected `FootHost` travels in the `state` stream here, while `setFootHost` sends one
     * through `updates` as `moderatorChange`.
     */
    fun changeMuteStatus(coHost: FootHost) {
        state.setValue(UiState(coHost = coHost))
    }

    /**
     * Like `extraFlag`, `errorFlag` is nullable, so false passed here stays distinct from the
     * default null.
     */
    fun setLinkDragging(errorFlag: Boolean) {
        state.setValue(UiState(errorFlag = errorFlag))
    }

    fun changeVideoLayout() {
        state.setValue(UiState(ended = true))
    }

    fun sendLike() {
        // LiveData notifies observers on every `setValue` even when the value is unchanged, so
        // each call re-delivers true.
        initialized.setValue(true)
    }

    fun setMicEnabled(micEnabled: Boolean) {
        // These two use `postValue` for the same reason as `setSwitchFlag`, so rapid calls from a
        // background thread may deliver only the final value.
        this.moderation.postValue(micEnabled)
    }

    fun setHostingMode(cameraEnabled: Boolean) {
        this.coHostStatus.postValue(cameraEnabled)
    }

    // Each emitted state carries a single event; all other fields keep their defaults.
    inner class UiState(
        val loading: Boolean = false,
        val screenShared: Boolean = false,
        val ended: Boolean = false,
        val coHost: FootHost? = null,
        val handRaised: Boolean = false,
        val errorFlag: Boolean? = null,
        val extraFlag: Boolean? = null,
        val chatOpen: Boolean = false,
        val recording: Boolean = false,
        val reconnecting: Boolean = false,
        val paused: Boolean = false,
        val finished: Boolean = false,
        val ready: Boolean = false,
        val kicked: Boolean =false
        )
    // Each emitted update carries a single changed value; all other fields stay null.
    inner class RoomUpdate(
        val chatMsg: ChatTxtEntity? = null,
        val liveMode: Int? = null,
        val reportNum: Int? = null,
        val requestNum: Int? = null,
        val showJoin: Boolean? = null,
        val triviaEntity: BroadCastJoinEntity? = null,
        val moderatorChange: FootHost? = null,
        val coHosts: List<FootHost>? = null,
        val muteHosts: List<FootHost>? = null,
        val muteChat: Int? = null,
        val shareLink: ShareLinkEntity? = null,
        val closeLink: ShareLinkEntity? = null,
        val chatEnabled: Boolean? = null,
        val giftEnabled: Boolean? = null,
        val linkShouldShow: Boolean? = null
    )
}
