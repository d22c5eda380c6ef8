package app.live.room

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Loggable
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.ChatTxtEntity
import net.prilevel.app.entry.FootHost
import net.prilevel.app.entry.ShareLinkEntity

/**
 * Holds live room state for observers. Every setter replaces the whole value of its LiveData
 * rather than merging it into the previous one.
 */
class LiveRoomViewModel :
    ViewModel(), Loggable {
    /**
     * These three start with no value, so observers receive nothing until the first setter runs.
     * By contrast, initialized starts at false.
     */
    val micEnabled = MutableLiveData<Boolean>()
    val cameraEnabled = MutableLiveData<Boolean>()
    val ready = MutableLiveData<Boolean>()
    val initialized = MutableLiveData(false)
    /**
     * Observers attached before any event first receive these all-default instances, so they
     * should act only on a field that is non-null or true.
     */
    val updates = MutableLiveData(RoomUpdate())
    val state = MutableLiveData(UiState())
    val switchFlag = MutableLiveData(false)

    fun setExtraFlag(extraFlag: Boolean) {
        state.setValue(UiState(extraFlag = extraFlag))
    }

    /**
     * setValue must run on the main thread and delivers at once. It throws when called from a
     * background thread.
     */
    fun setTimerValue(timerValue: Int) =
        updates.setValue(RoomUpdate(timerValue = timerValue))


    fun setJoinEntity(joinEntity: BroadCastJoinEntity) =
        updates.setValue(RoomUpdate(joinEntity = joinEntity))


    fun setViewerCount(viewerCount: Int) =
        updates.setValue(RoomUpdate(viewerCount = viewerCount))


    /**
     * postValue may be called from any thread, but delivery happens later on the main thread.
     * Several posts before then collapse into the last one, so earlier single-field updates can be
     * lost.
     */
    fun pinChat() =
        updates.postValue(RoomUpdate(pinned = true))


    fun startRecording() =
        state.setValue(UiState(recording = true))


    /**
     * This sets the standalone ready LiveData. setReady below emits UiState(ready = true) on state
     * instead, and the two are independent.
     */
    fun markReady() = ready.setValue(true)
    fun postChatMessage(msg: ChatTxtEntity) {
        updates.postValue(RoomUpdate(chatMessage = msg))
    }

    fun setCoHosts(coHosts: List<FootHost>) {
        updates.setValue(RoomUpdate(coHosts = coHosts))
    }

    fun setFocusedHost(coHost: FootHost) {
        updates.setValue(RoomUpdate(focusedHost = coHost))
    }

    fun postPendingCoHosts(coHosts: List<FootHost>) {
        updates.postValue(RoomUpdate(pendingCoHosts = coHosts))
    }

    fun postShareLink(link: ShareLinkEntity) {
        updates.postValue(RoomUpdate(shareLink = link))
    }

    fun setRequestFlag(requestFlag: Boolean) {
        updates.setValue(RoomUpdate(requestFlag = requestFlag))
    }

    fun postRank(rank: Int) {
        updates.postValue(RoomUpdate(rank = rank))
    }

    fun showLinkPreview(link: ShareLinkEntity) {
        updates.postValue(RoomUpdate(linkPreview = link))
    }

    fun setReady() {
        state.setValue(UiState(ready = true))
    }

    fun setPaused() {
        state.setValue(UiState(paused = true))
    }

    fun setFinished() {
        state.setValue(UiState(finished = true))
    }

    fun setKicked() {
        state.setValue(UiState(kicked = true))
    }

    fun setReconnecting() {
        state.setValue(UiState(reconnecting = true))
    }

    /**
     * Posted, so two quick calls keep only the later value.
     */
    fun setSwitchFlag(switchFlag: Boolean) {
        this.switchFlag.postValue(switchFlag)
    }

    fun dismiss(dismissed: Boolean) {
        updates.postValue(RoomUpdate(dismissed = dismissed))
    }

    fun postActionFlag(actionFlag: Boolean) {
        updates.postValue(RoomUpdate(actionFlag = actionFlag))
    }

    fun openChat() {
        state.setValue(UiState(chatOpen = true))
    }

    fun startLoading() {
        state.setValue(UiState(loading = true))
    }

    fun raiseHand() {
        state.setValue(UiState(handRaised = true))
    }


    fun startScreenShare() {
        state.setValue(UiState(screenShared = true))
    }

    fun setCoHost(coHost: FootHost) {
        state.setValue(UiState(coHost = coHost))
    }

    fun setErrorFlag(errorFlag: Boolean) {
        state.setValue(UiState(errorFlag = errorFlag))
    }

    fun markEnded() {
        state.setValue(UiState(ended = true))
    }

    fun markInitialized() {
        initialized.setValue(true)
    }

    fun setMicEnabled(micEnabled: Boolean) {
        this.micEnabled.postValue(micEnabled)
    }

    fun setCameraEnabled(cameraEnabled: Boolean) {
        this.cameraEnabled.postValue(cameraEnabled)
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
        val chatMessage: ChatTxtEntity? = null,
        val timerValue: Int? = null,
        val position: Int? = null,
        val viewerCount: Int? = null,
        val pinned: Boolean? = null,
        val joinEntity: BroadCastJoinEntity? = null,
        val focusedHost: FootHost? = null,
        val coHosts: List<FootHost>? = null,
        val pendingCoHosts: List<FootHost>? = null,
        val rank: Int? = null,
        val shareLink: ShareLinkEntity? = null,
        val linkPreview: ShareLinkEntity? = null,
        val requestFlag: Boolean? = null,
        val actionFlag: Boolean? = null,
        val dismissed: Boolean? = null
    )
}
