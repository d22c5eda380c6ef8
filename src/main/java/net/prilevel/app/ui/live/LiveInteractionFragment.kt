/*
 * Runs the overlay of a live room: a two-page pager where page 1 shows the chat list, side bar,
 * foot bar and link card, and page 0 is a clear mode that the page transformer slides those views
 * away for. Input arrives from three places: LiveData on the shared LiveRoomViewModel (updates,
 * coHostStatus, moderation, switchFlag), RTM messages parsed by handleRtmMessage, and user actions
 * routed through the inner handler classes. Most paths end in appendChatMessage, which adds the
 * entry and then either auto-scrolls or marks the badge as new. liveMode, the co-host mute and
 * mirror flags, coHosts and mutedHosts are shared by all of these paths. RTM listening and gesture
 * page switching start only once applyLiveMode runs, and the listener is removed again in
 * onDestroy.
 */
package net.prilevel.app.ui.live

import android.annotation.SuppressLint
import android.media.SoundPool
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.adapter.ChatTxtAdapter
import com.google.gson.Gson
import app.address.CheckoutViewModel
import app.util.hide
import app.util.setVisibleOrGone
import app.util.hideKeyboard
import app.util.isVisible
import app.util.show
import io.agora.rtm.RtmChannelAttribute
import kotlinx.android.synthetic.main.fragment_live_interaction.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import keyboard.KeyboardWatcher
import listener.PeerMessageListener
import net.prilevel.app.R
import net.prilevel.app.agora.AgoraService
import net.prilevel.app.agora.RtmManager
import net.prilevel.app.app.App
import net.prilevel.app.base.BaseFragment
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.ChatRoomMsgEntity
import net.prilevel.app.entry.ChatTxtEntity
import net.prilevel.app.entry.FootHost
import net.prilevel.app.entry.ReportNumEntity
import net.prilevel.app.entry.ShareLinkEntity
import net.prilevel.app.entry.ShareLinkLogEntity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.entry.commerce.CommerceRtmMsg
import net.prilevel.app.entry.paidbattle.BattleVoteMsg
import net.prilevel.app.widget.LiveFootBar
import net.prilevel.app.widget.LiveLinkView
import net.prilevel.app.widget.LiveRightSideBar
import net.prilevel.app.widget.LiveViewPager
import net.prilevel.app.widget.MessageUtils
import net.prilevel.app.widget.MyCustomLayoutManager
import net.prilevel.app.widget.dialog.ReportUserDialog
import net.prilevel.app.widget.dialog.UserManagerDialog
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.live.room.LiveRoomViewModel
import app.live.room.LiveRoomViewModel2
import app.common.KeyboardUtils2
import app.common.Navigator
import app.common.ScreenUtils
import app.common.UserSession
import kotlin.math.abs

/**
 * The lint suppression covers the touch listeners set on the pager and the chat list, which return
 * false and never call performClick.
 */
@SuppressLint("ClickableViewAccessibility")
class LiveInteractionFragment : BaseFragment() {

    companion object {
        /**
         * The flag is stored under "isHostKey" and read back in onViewCreated, where missing
         * arguments fall back to false.
         */
        fun newInstance(isHost: Boolean) = LiveInteractionFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isHostKey", isHost)
            }
        }
    }

    /**
     * Decides whether a camera switch goes through roomStateViewModel or straight to AgoraService.
     */
    private var isHost: Boolean = false
    /**
     * Written by the isAtBottom getter and set to false by appendChatMessage when a message
     * arrives while the list is not followed.
     */
    private var atBottom = true

    /**
     * isCoHost and isMuted are reset by the coHostStatus observer; isMuted is the last known state
     * of this user's own mic, so muteHosts updates act only when it changes.
     */
    private var isCoHost = false
    private var isMuted = false
    /**
     * The mirror state last sent to AgoraService; setMirrorMode2 changes it without touching
     * localMirror, so the two can differ.
     */
    private var mirrorMode = true

    /**
     * Scroll distances summed since the last onDown, used by PagerGestureListener to pick a page
     * switch direction.
     */
    private var dragDeltaX = 0f
    private var dragDeltaY = 0f
    /**
     * Resting horizontal offset of the link card, saved after updates and drags and added as the
     * base offset while pages transform.
     */
    private var linkTranslationX = 0f

    /**
     * Set by applyLiveMode and toggled between 1 and 4 by onModerationChanged; while it is 4,
     * report messages, link chat entries and mute notices about other hosts are skipped.
     */
    private var liveMode: Int = 4

    /**
     * The SoundPool is created on the first boosted vote, and soundId stays -1 until its sample is
     * loaded.
     */
    private var soundPool: SoundPool? = null
    private var soundId: Int = -1

    /**
     * Keeps the welcome message to a single showing per fragment.
     */
    private var joinShown: Boolean = false
    /**
     * PagerGestureListener ignores scrolls until a live mode has been applied.
     */
    private var liveModeApplied: Boolean = false
    /**
     * Flipped only after a successful non-host camera switch, then copied into mirrorMode.
     */
    private var localMirror: Boolean = true

    /**
     * 44dp in pixels; the two clear-mode toggles move by up to this distance during a page
     * transform.
     */
    private val elementSize: Int by lazy {
        ScreenUtils.dp2px(
            App.instance,
            44f
        )
    }

    /**
     * 40% of the screen height plus 60dp, e.g. a 2000 px screen at density 3 gives 800 + 180 = 980
     * px, the distance the chat frame slides down at a page offset of 1.
     */
    private val chatPanelHeight: Float by lazy {
        ScreenUtils.getScreenHeight(App.instance) * 0.4f + ScreenUtils.dp2px(App.instance, 60f)
    }

    private val gson: Gson by lazy { Gson() }
    /**
     * coHosts is the latest list from updates, and mutedHosts is the previous muteHosts snapshot
     * that new mute states are compared against.
     */
    private var coHosts: List<FootHost> = emptyList()
    private val mutedHosts = mutableListOf<FootHost>()

    private val agoraService: AgoraService by lazy { App.getInstance().liveService }
    private val myUserInfo: UserInfoEntity by lazy { UserSession.getUserInfo(App.instance) }

    /**
     * All three view models are scoped to the activity, so other fragments of the same activity
     * see the same instances.
     */
    private val interactionViewModel: CheckoutViewModel by sharedViewModel(
        owner = { ViewModelOwner.from(requireActivity()) })

    private val roomViewModel: LiveRoomViewModel2 by sharedViewModel(
        owner = { ViewModelOwner.from(requireActivity()) })

    private val roomStateViewModel: LiveRoomViewModel by sharedViewModel(
        owner = { ViewModelOwner.from(requireActivity()) })

    /**
     * Both stay null until setupChatList runs; isScrolledToBottom returns false while either is
     * missing.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var chatAdapter: ChatTxtAdapter? = null

    /**
     * The listeners are lazy, so each is created once; rtmListener must be one instance so
     * onDestroy removes the same object applyLiveMode added.
     */
    private val chatListener: ChatListListener by lazy { ChatListListener() }
    private val gestureDetector: GestureDetectorCompat by lazy {
        GestureDetectorCompat(requireContext(), PagerGestureListener())
    }
    private val rightBarHandler: RightBarActionHandler by lazy { RightBarActionHandler() }
    private val footBarHandler: FootBarActionHandler by lazy { FootBarActionHandler() }
    private val rtmListener: RtmChannelListener by lazy { RtmChannelListener() }
    private val linkActionHandler: LinkActionHandler by lazy { LinkActionHandler() }

    // Re-checks whether the chat list shows its last item and remembers the result
    private val isAtBottom: Boolean
        get() {
            atBottom = isScrolledToBottom()
            return atBottom
        }

    /**
     * True only when the last fully visible position equals the adapter's final index, which is
     * size minus one and so -1 for an empty adapter.
     */
    private fun isScrolledToBottom(): Boolean {
        if (layoutManager == null || chatAdapter == null) return false
        val lastCompletelyVisibleItemPosition =
            layoutManager!!.findLastCompletelyVisibleItemPosition()
        return lastCompletelyVisibleItemPosition == chatAdapter!!.mData.size - 1
    }

    /**
     * Sizes the list to 35% of the screen height (700 px on a 2000 px screen); the cast requires
     * the list's parent to be a RelativeLayout.
     */
    private fun setupChatList() {
        live_chat_list?.apply {
            val newLayoutParams = layoutParams as RelativeLayout.LayoutParams
            newLayoutParams.height = (ScreenUtils.getScreenHeight(requireContext()) * 0.35).toInt()
            chatAdapter = ChatTxtAdapter(requireContext(), chatListener)
            layoutParams = newLayoutParams
            setHasFixedSize(true)
            // Inside apply, layoutManager means the RecyclerView's property, so the qualified name
            // is needed to also keep the manager in the fragment's field.
            layoutManager = MyCustomLayoutManager(requireContext()).also {
                this@LiveInteractionFragment.layoutManager = it
            }
            adapter = chatAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Settling frames are skipped; on drag and idle states the badge visibility is
                    // recomputed from isAtBottom, and at idle at the bottom its text returns to
                    // the default label.
                    if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                        live_chat_more.setVisibleOrGone(isAtBottom)
                        if (isAtBottom && newState == RecyclerView.SCROLL_STATE_IDLE)
                            live_chat_more.setText(R.string.live_chat_more)
                    }
                }
            })
            // Touching the list hides the keyboard and collapses the foot bar, and returning false
            // lets the list still scroll.
            setOnTouchListener { _, _ ->
                activity?.hideKeyboard()
                live_foot_bar?.resetFootBar()
                false
            }
        }
        live_foot_bar.actionHandler = footBarHandler
        // Tapping the badge scrolls smoothly to the last entry and restores its default text.
        live_chat_more.setOnClickListener {
            it.setVisibleOrGone(true)
            if (live_chat_list != null && chatAdapter != null) {
                live_chat_list.smoothScrollToPosition(chatAdapter!!.mData.size - 1)
            }
            live_chat_more.setText(R.string.live_chat_more)
        }

    }

    /**
     * Blank input is dropped; the payload built from the text and liveMode is sent, then parsed
     * back into a ChatTxtEntity so the local echo goes through the same empty-username rule as
     * incoming op 300 messages.
     */
    private fun sendChatText(content: String) {
        if (content.isBlank()) return
        val sendMsgStr = MessageUtils.getSendMsg(content, liveMode)
        agoraService.sendText(sendMsgStr)
        val entity: ChatTxtEntity = gson.fromJson(sendMsgStr, ChatTxtEntity::class.java)
        if (TextUtils.isEmpty(entity.username)) {
            entity.type = 7
        }
        appendChatMessage(entity)
    }

    /**
     * Auto-scrolls only when the badge is hidden and the chat page (item 1) is current; otherwise
     * the badge switches to the new-message label and atBottom is cleared.
     */
    private fun appendChatMessage(msg: ChatTxtEntity) {
        live_chat_list?.let {
            chatAdapter?.add(msg)
            if ((!live_chat_more.isVisible() && live_root_vp.currentItem == 1)) {
                it.smoothScrollToPosition(chatAdapter?.itemCount ?: 0)
            } else {
                live_chat_more.setText(R.string.live_chat_new)
                atBottom = false
            }
            // On the clear page, type 0 messages also reveal the button that leads back to chat
            // and scroll the hidden list.
            if (live_root_vp.currentItem == 0 && msg.type == 0) {
                live_clear_mode_chat_show.show()
                it.smoothScrollToPosition(chatAdapter?.itemCount ?: 0)
            }

        }
    }

    /**
     * Only is_trivia_game equal to 1 enables the trivia button; 0 or any other value disables it.
     */
    private fun updateTriviaButton(entity: BroadCastJoinEntity) {
        if (entity.is_trivia_game != 1) {
            live_action_frame?.updateTriviaBtn(false)
        } else {
            live_action_frame?.updateTriviaBtn(true)
        }
    }

    /**
     * Returns null without showing anything when the fragment is not attached to an activity.
     */
    private fun showUserManagerDialog() = activity?.let {
        UserManagerDialog(
            it,
            roomViewModel.channelId
        ).show()
    }

    /**
     * The host id list has the broadcast owner's guid first, followed by the co-hosts in list
     * order; the owner is left out while broadcast is null.
     */
    private fun showReportUserDialog() = activity?.let {
        val hostIds = coHosts.map { host -> host.guid }.toMutableList()
        roomViewModel.broadcast?.let { entity -> hostIds.add(0, entity.user_info.guid) }
        ReportUserDialog(
            it,
            roomViewModel.channelId,
            hostIds
        ).show()
    }

    /**
     * Hosts delegate to the view model; other users switch directly, and only a successful switch
     * flips the mirror state locally at once and remotely after a 500 ms delay.
     */
    private fun switchCamera2() {
        if (isHost) {
            roomStateViewModel.switchCamera()
        } else {
            if (agoraService.switchCamera()) {
                localMirror = !localMirror
                mirrorMode = localMirror
                agoraService.changeLocalMirrorMode(mirrorMode)
                mHandler.postDelayed(
                    { agoraService.setMirrorMode(myUserInfo.id, mirrorMode) }, 500L
                )
            }
        }
    }

    /**
     * Sends the mirror flag for this user's id and applies it to the local preview, leaving
     * localMirror unchanged.
     */
    private fun setMirrorMode2(mirror: Boolean) {
        mirrorMode = mirror
        agoraService.setMirrorMode(myUserInfo.id, mirrorMode)
        agoraService.changeLocalMirrorMode(mirrorMode)
    }

    /**
     * The first call wires the handler and clamps the card above the chat list; the actionHandler
     * null check keeps that setup to a single run.
     */
    private fun showLinkCard(countdownEntity: ShareLinkEntity) {
        live_link_view?.let {
            with(it) {
                showExtraText = liveMode != 4
                if (actionHandler == null) {
                    bottomClamp = live_chat_list.top
                    actionHandler = linkActionHandler
                }

                // A link posted by the current user is not shown again
                if (countdownEntity.type == 4 && countdownEntity.user_id == myUserInfo.guid) {
                    return
                }
                countdownEntity.let { link ->
                    updateLink(link)
                    // Outside mode 4, a type 2 link is also posted to chat as a link-clicked
                    // entry.
                    if (liveMode != 4 && link.type == 2) {
                        val msgShare: ChatTxtEntity = MessageUtils.getLinkClicked(link)
                        appendChatMessage(msgShare)
                    }
                }
                linkTranslationX = translationX
            }
        }
    }

    /**
     * The tag lookup keeps a second sheet from stacking, and showNow commits synchronously, so a
     * quick repeat call already finds the first one.
     */
    private fun showShareLinkSheet(shareLinkEntity: ShareLinkEntity?) {
        activity?.let { activity ->
            val tag = ShareLinkDialogFragment::class.java.simpleName
            if (activity.supportFragmentManager.findFragmentByTag(tag)?.isAdded != true) {
                ShareLinkDialogFragment.newInstance(shareLinkEntity)
                    .showNow(activity.supportFragmentManager, tag)
            }
        }
    }

    /**
     * Needs both a goods title and a username; it posts a type 5005 entry carrying the goods info
     * as extendData and uses an empty avatar when none is given.
     */
    private fun showGoodsMessage(msg: CommerceRtmMsg) {
        val goodsInfo = msg.goodsInfo
        val shoppingMsg = goodsInfo?.title
        val username = msg.username
        if (shoppingMsg == null || username == null) return
        val entity = ChatTxtEntity().apply {
            avatar = msg.avatarSmall ?: ""
            type = 5005
            content = getString(R.string.commerce_someone_bought, username, shoppingMsg)
            extendData = msg.goodsInfo
        }
        appendChatMessage(entity)
    }

    /**
     * If broadcast is not loaded yet, it returns before setting joinShown, so a later showJoin
     * update tries again.
     */
    private fun showJoinBroadcast() {
        if (joinShown) return
        val entity =
            roomViewModel.broadcast ?: return
        joinShown = true
        val userInfo = myUserInfo
        val welcomeMsg = ChatTxtEntity().apply {
            type = 7
            // Broadcast type 1 gets the joined text; any other type gets the preview text, using
            // the description in bold when it is non-empty.
            if (entity.type == 1) {
                content = getString(R.string.joined_msg, entity.title)
            } else {
                if (TextUtils.isEmpty(entity.description)) {
                    content =
                        getString(R.string.welcome_preview, entity.title)
                } else {
                    boldText = entity.description
                    content = getString(
                        R.string.welcome_preview_with_des,
                        entity.title,
                        boldText
                    )
                }

            }
        }
        appendChatMessage(welcomeMsg)
        // The broadcast owner sees only the welcome; other users also send a join tip to the
        // channel and echo it locally with the empty-username rule.
        if (entity.user_id == userInfo.guid) return
        val joinRoom =
            MessageUtils.getSendTipMsg(requireContext(), userInfo.username + " " + getString(
                R.string.live_chat_join
            ))
        agoraService.sendJoinText(joinRoom)
        gson.fromJson(
            joinRoom.toString(),
            ChatTxtEntity::class.java
        ).apply {
            if (TextUtils.isEmpty(username)) {
                type = 7
            }
            appendChatMessage(this)
        }
    }

    /**
     * Stores the mode, enables gesture page switching, starts both bars with the mode, shows the
     * overlay and registers rtmListener for channel and peer messages; each liveMode update
     * repeats all of this.
     */
    private fun applyLiveMode(model: Int) {
        liveMode = model
        liveModeApplied = true
        live_element_hidden.show()
        live_foot_bar?.start(model)
        live_action_frame?.run {
            actionHandler = rightBarHandler
            start(model)
            show()
        }
        live_foot_bar?.show()
        live_chat_frame?.show()
        AgoraService.getInstance().addRtmChannelListener(rtmListener)
        RtmManager.peerMessageListener = rtmListener
    }

    // Replaces the pager's scroller to slow down page switches
    private fun setupPagerScroller() {
        try {
            val viewPager = ViewPager::class.java
            // Uses reflection to replace ViewPager's private mScroller field with a
            // LiveViewPager.MyPagerScroller built with 1200; any failure is printed and the
            // default scroller stays.
            val scroller = viewPager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            val pagerScroller = LiveViewPager.MyPagerScroller(context, 1200)
            scroller.set(live_root_vp, pagerScroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The envelope carries an op code and a body; the body is serialized back to JSON and parsed
     * into the type for that op, and unlisted ops or a null envelope are ignored.
     */
    private fun handleRtmMessage(message: String) {
        val msg = gson.fromJson(
            message,
            ChatRoomMsgEntity::class.java
        ) ?: return
        val chatMsg = gson.toJson(msg.body)
        val op = msg.op
        when (op) {
            100 -> {
                // Report counts are ignored in mode 4; otherwise the side bar count is updated and
                // a report text entry is posted.
                if (liveMode == 4) return
                val reportNumEntity: ReportNumEntity = gson.fromJson(
                    chatMsg,
                    ReportNumEntity::class.java
                )
                live_action_frame?.updateReportNum(reportNumEntity.report_num)
                val msgContent: ChatTxtEntity =
                    MessageUtils.getReportTextMsg(reportNumEntity)
                appendChatMessage(msgContent)
            }

            550 -> {
                val voteMsg = gson.fromJson(
                    chatMsg,
                    BattleVoteMsg::class.java
                ) ?: return
                val voteType = voteMsg.type
                // Vote type 7 posts a type 5006 chat entry and plays a sound for 10 or more votes
                // (12 plays, 9 does not); types 1, 3 and 8 toggle the battle button, and other
                // types are ignored.
                if (7 == voteType) {
                    if (10 <= voteMsg.votes) {
                        // SoundPool.load is asynchronous, so the first play is posted 100 ms later
                        // to give the sample time to load; later votes play at once.
                        if (soundPool == null) {
                            soundPool = SoundPool.Builder().setMaxStreams(8).build()
                            soundId = soundPool?.load(requireContext(), R.raw.vote_boost, 1) ?: -1
                            mHandler.postDelayed({ playSoundEffect() }, 100L)
                        } else playSoundEffect()
                    }
                    val entity = ChatTxtEntity().apply {
                        type = 5006
                        extendData = voteMsg
                        content =
                            getString(R.string.pb_chat_vote_msg, voteMsg.user.username, voteMsg.votes, voteMsg.toUser.username)
                        avatar = voteMsg.user.avatar_small
                    }
                    appendChatMessage(entity)
                } else if (1 == voteType) {
                    live_foot_bar?.updateBattleEnable(true)
                } else if (3 == voteType) {
                    live_foot_bar?.updateBattleEnable(false)
                } else if (8 == voteType) {
                    live_foot_bar?.updateBattleEnable(false)
                }
            }

            300 -> {
                // Plain chat; an entry with an empty username becomes type 7, the same rule
                // sendChatText applies.
                val chatTxtEntity: ChatTxtEntity = gson.fromJson(
                    chatMsg, ChatTxtEntity::class.java
                )
                if (TextUtils.isEmpty(chatTxtEntity.username)) {
                    chatTxtEntity.type = 7
                }
                appendChatMessage(chatTxtEntity)
            }

            560 -> {
                val commerceRtmMsg = gson.fromJson(
                    chatMsg,
                    CommerceRtmMsg::class.java
                ) ?: return
                // Commerce type 1 reloads the goods list with argument 1, and type 2 posts a
                // purchase entry and forwards the message to interactionViewModel; other types do
                // nothing.
                when (commerceRtmMsg.type) {
                    1 -> interactionViewModel.loadGoodsList(1)

                    2 -> {
                        showGoodsMessage(commerceRtmMsg)
                        interactionViewModel.postRtmMessage(commerceRtmMsg)
                    }
                }
            }

            1001 -> {
                val chatTxtEntity: ChatTxtEntity = gson.fromJson(
                    chatMsg, ChatTxtEntity::class.java
                )
                // Forces type 1001 whatever type the body carried, so the adapter treats it as
                // this op's entry.
                chatTxtEntity.type = 1001
                appendChatMessage(chatTxtEntity)
            }
        }
    }

    private fun playSoundEffect() {
        // Left and right volume 0.5, priority 1, no loop, normal rate; it does nothing while
        // soundPool is null.
        soundPool?.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f)
    }

    /**
     * Fields are checked in a fixed order and only the first non-null one is handled, so an update
     * carrying both liveMode and chatMsg only applies the mode.
     */
    private fun onInteractionEvent(fragment: LiveInteractionFragment, update: LiveRoomViewModel.RoomUpdate) {
        if (update.liveMode != null) {
            fragment.applyLiveMode(update.liveMode)
        } else if (update.showJoin == true) {
            fragment.showJoinBroadcast()
        } else if (update.requestNum != null) {
            fragment.requireView().findViewById<LiveRightSideBar>(R.id.live_action_frame)?.updateRequestNum(update.requestNum)
        } else if (update.reportNum != null) {
            fragment.requireView().findViewById<LiveRightSideBar>(R.id.live_action_frame)?.updateReportNum(update.reportNum)
        } else if (update.giftEnabled != null) {
            fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.enableGiftButton(update.giftEnabled)
        } else if (update.chatEnabled != null) {
            fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.enableChat(update.chatEnabled)
        } else if (update.chatMsg != null) {
            fragment.appendChatMessage(update.chatMsg)
        } else if (update.coHosts != null) {
            // coHosts is replaced before pruning, so hosts missing from the new list lose their
            // remembered mute state.
            fragment.coHosts = update.coHosts
            fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.updateCoHost(update.coHosts)
            // Drop remembered mute states of hosts that left
            val iterator: MutableIterator<FootHost> =
                fragment.mutedHosts.iterator()
            while (iterator.hasNext()) {
                val h: FootHost = iterator.next()
                if (fragment.coHosts.firstOrNull { it.shortId == h.shortId } == null) {
                    iterator.remove()
                }
            }
        } else if (update.shareLink != null) {
            fragment.showLinkCard(update.shareLink)
        } else if (update.closeLink != null) {
            fragment.requireView().findViewById<LiveLinkView>(R.id.live_link_view)?.close()
        } else if (update.linkShouldShow != null) {
            fragment.requireView().findViewById<LiveLinkView>(R.id.live_link_view)?.shouldShow = update.linkShouldShow
        } else if (update.moderatorChange != null) {
            val host = update.moderatorChange
            fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.updateCoHostIsModerator(host.shortId, host.isModerator)
        } else if (update.muteChat != null) {
            fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.updateMuteChatStatus(update.muteChat)
        } else if (update.muteHosts != null) {
            // Before each loop the current mutedHosts still holds the previous snapshot, which is
            // what changes are detected against; it is replaced only after the loop.
            for (host2 in update.muteHosts.sortedWith { s1: FootHost, s2: FootHost -> if (s1.shortId == s2.shortId) 0 else 1 }) {
                // This user's own entry acts only while co-hosting, when the state differs from
                // isMuted and another user made the change; it then mutes or unmutes local audio,
                // posts a notice and records the state.
                if (fragment.isCoHost && host2.shortId == fragment.myUserInfo.id && fragment.isMuted != host2.isMuted && host2.muteStatueChangedBy != fragment.myUserInfo.guid) {
                    fragment.agoraService.muteLocalAudioStream(host2.isMuted)
                    val entity = ChatTxtEntity()
                    entity.isMutedMic = host2.isMuted
                    entity.type = 5003
                    entity.content = fragment.getString(if (entity.isMutedMic) R.string.live_chat_my_mic_muted else R.string.live_chat_my_mic_un_muted)
                    fragment.appendChatMessage(entity)
                    fragment.isMuted = host2.isMuted
                } else if (fragment.liveMode != 4 && host2.shortId != fragment.myUserInfo.id) {
                    // Other hosts get a notice outside mode 4 only if they are current co-hosts
                    // and their state differs from the snapshot, where an absent host counts as
                    // unmuted: absent then muted posts, muted then muted does not.
                    if (fragment.coHosts.firstOrNull { it.shortId == host2.shortId } != null && host2.isMuted != (fragment.mutedHosts.firstOrNull { it.shortId == host2.shortId }?.isMuted == true)) {
                        val entity2 = ChatTxtEntity()
                        entity2.isMutedMic = host2.isMuted
                        entity2.type = 5003
                        entity2.content = fragment.getString(if (entity2.isMutedMic) R.string.live_chat_others_mic_muted else R.string.live_chat_mic_onthers_un_muted, host2.userName)
                        fragment.appendChatMessage(entity2)
                    }
                }
            }
            fragment.mutedHosts.clear()
            fragment.mutedHosts.addAll(update.muteHosts)
            fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.updateMuteStatus(update.muteHosts)
        } else if (update.triviaEntity != null) {
            fragment.updateTriviaButton(update.triviaEntity)
        }

    }

    private fun onSecondPageClick(fragment: LiveInteractionFragment, it: View) {
        live_root_vp.currentItem = 1
    }

    /**
     * Hiding the keyboard collapses the foot bar; showing it and the reported height are ignored.
     */
    private fun onKeyboardVisibilityChanged(fragment: LiveInteractionFragment, visibility: Boolean, v: Int) {
        when (visibility) {
            false -> {
                fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.resetFootBar()
            }
            true -> {}
        }
    }

    /**
     * Null values are ignored, and nothing changes while liveMode is 2; otherwise true sets mode 1
     * and false sets mode 4 after updating both bars and the link card.
     */
    private fun onModerationChanged(fragment: LiveInteractionFragment, it: Boolean?) {
        it?.let {
            if (fragment.liveMode != 2) {
                fragment.requireView().findViewById<LiveRightSideBar>(R.id.live_action_frame)?.updateModeration(it)
                fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.updateModeration(it)
                fragment.requireView().findViewById<LiveLinkView>(R.id.live_link_view)?.showExtraText = it
                fragment.liveMode = if (it) 1 else 4
            }
        }
    }

    /**
     * Every status change resets the mic to unmuted and the mirror to on before updating both
     * bars.
     */
    private fun onCoHostStatusChanged(fragment: LiveInteractionFragment, it: Boolean?) {
        it?.let {
            fragment.isCoHost = it
            fragment.isMuted = false
            fragment.mirrorMode = true
            fragment.requireView().findViewById<LiveRightSideBar>(R.id.live_action_frame)?.updateCoHostStatue(it)
            fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.updateCoHostStatue(it)
        }
    }

    private fun onFirstPageClick(fragment: LiveInteractionFragment, it: View) {
        fragment.requireView().findViewById<LiveViewPager>(R.id.live_root_vp).setCurrentItem(0)
    }

    /**
     * Feeds the gesture detector and returns false, so the ViewPager still handles the same
     * touches itself.
     */
    private fun onPagerTouch(fragment: LiveInteractionFragment, v: View, event: MotionEvent): Boolean {
        fragment.gestureDetector.onTouchEvent(event)
        return false
    }

    private fun onPageTransform(fragment: LiveInteractionFragment, vp: LiveViewPager, page: View, position: Float) {
        // Only offsets strictly between 0 and 1 move views; at 0.5 the chat frame drops half of
        // chatPanelHeight and fades to 0.5, the side bar moves 250 px right, and each toggle
        // shifts by half of elementSize.
        if (position > 0 && position < 1) {
            fragment.requireView().findViewById<RelativeLayout>(R.id.live_chat_frame).translationY = fragment.chatPanelHeight * position
            fragment.requireView().findViewById<RelativeLayout>(R.id.live_chat_frame).alpha = 1 - position
            fragment.requireView().findViewById<LiveRightSideBar>(R.id.live_action_frame).translationX = 500 * position
            fragment.requireView().findViewById<LiveRightSideBar>(R.id.live_action_frame).alpha = 1 - position
            fragment.requireView().findViewById<ImageView>(R.id.live_element_hidden).translationX = -fragment.elementSize * position
            fragment.requireView().findViewById<ImageView>(R.id.live_element_show).translationX = fragment.elementSize - fragment.elementSize * position
            if (fragment.liveMode != 4) {
                // The card slides from its saved offset by up to one screen width; in mode 4 it is
                // left in place.
                fragment.requireView().findViewById<LiveLinkView>(R.id.live_link_view).translationX = fragment.linkTranslationX + vp.getResources().getDisplayMetrics().widthPixels * position
                fragment.requireView().findViewById<LiveLinkView>(R.id.live_link_view).alpha = 1 - position
            }
        }
    }

    private fun onBattleEnabledChanged(fragment: LiveInteractionFragment, it: Boolean) {
        fragment.requireView().findViewById<LiveFootBar>(R.id.live_foot_bar)?.updateBattleEnable(it)
    }

    private fun onChatPageClick(fragment: LiveInteractionFragment, it: View) {
        fragment.requireView().findViewById<LiveViewPager>(R.id.live_root_vp).setCurrentItem(1)
    }

    /**
     * Removes the same listener instance applyLiveMode registered and releases the SoundPool
     * before the base teardown.
     */
    override fun onDestroy() {
        RtmManager.peerMessageListener = null
        AgoraService.getInstance().removeRtmChannelListener(rtmListener)
        soundPool?.release()
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.fragment_live_interaction

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isHost = arguments?.getBoolean("isHostKey", false) ?: false
        // The chat list is set up before the observers are attached, so the adapter exists when
        // observed chat messages arrive.
        setupChatList()
        roomStateViewModel.switchFlag.observe(
            viewLifecycleOwner
        ) { enable -> onBattleEnabledChanged(this, enable) }
        roomStateViewModel.updates.observe(
            viewLifecycleOwner
        ) { event -> onInteractionEvent(this, event) }
        roomStateViewModel.coHostStatus.observe(
            viewLifecycleOwner
        ) { coHost -> onCoHostStatusChanged(this, coHost) }
        roomStateViewModel.moderation.observe(
            viewLifecycleOwner
        ) { moderation -> onModerationChanged(this, moderation) }
        KeyboardWatcher(requireActivity(), view).observe { visible, height -> onKeyboardVisibilityChanged(this, visible, height) }
        live_root_vp.adapter = ChatPagerAdapter(live_root_vp)
        // Starts on the chat page without animation.
        live_root_vp.setCurrentItem(1, false)
        live_root_vp.setPageTransformer(false) { p, v -> onPageTransform(this, live_root_vp, p, v) }
        live_root_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                when (position) {
                    // The chat page hides the return button and shows the badge when not at
                    // bottom; the clear page shows the return button only when the badge has the
                    // new-message label.
                    1 -> {
                        live_clear_mode_chat_show.hide()
                        if (!isAtBottom) live_chat_more.show()
                    }

                    0 -> {
                        if (live_chat_more.isVisible()) {
                            if (getString(R.string.live_chat_new) == live_chat_more.text) {
                                live_clear_mode_chat_show.show()
                            }
                        }
                    }
                }
                // Every page change is reported to the view model, closes the keyboard and
                // collapses the foot bar.
                roomStateViewModel.setChatPageSelected(position == 1)
                activity?.hideKeyboard()
                live_foot_bar?.resetFootBar()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        live_root_vp.setOnTouchListener { v, event -> onPagerTouch(this, v, event) }
        setupPagerScroller()
        // The hidden toggle opens the clear page, and both the return button and the show toggle
        // go back to chat.
        live_element_hidden.setOnClickListener { onFirstPageClick(this, it) }
        live_clear_mode_chat_show.setOnClickListener { onChatPageClick(this, it) }
        live_element_show.setOnClickListener { onSecondPageClick(this, it) }
    }

    inner class ChatListListener : ChatTxtAdapter.ChatListener {
        override fun onGoodsSelected(goodsId: String) {
            interactionViewModel.selectGoods(goodsId)
        }

        override fun onShowReportList() {
            // The report list opens only for moderators of the current broadcast.
            if (roomViewModel.broadcast?.isModerator() == true) {
                showUserManagerDialog()
            }
        }
    }

    inner class FootBarActionHandler : LiveFootBar.ActionHandler {
        override fun onMuteStatus(coHost: FootHost) {
            // A change to this user's own mic is applied locally and posted at once; in mode 3 it
            // is also sent as a mute event, and the view model is skipped.
            if (coHost.shortId == myUserInfo.id) {
                isMuted = coHost.isMuted
                agoraService.muteLocalAudioStream(coHost.isMuted)
                val entity = ChatTxtEntity()
                entity.isMutedMic = coHost.isMuted
                entity.type = 5003
                entity.content = getString(if (entity.isMutedMic) R.string.live_chat_my_mic_muted else R.string.live_chat_my_mic_un_muted)
                appendChatMessage(entity)
                if (liveMode == 3) {
                    agoraService.sendMuteEvenMsg(coHost.userName, coHost.isMuted)
                    return
                }
            }
            roomStateViewModel.changeMuteStatus(coHost)
        }

        override fun onRequestCamera() {
            switchCamera2()
        }

        override fun onRequestChangeVideoLayout() {
            roomStateViewModel.changeVideoLayout()
        }

        override fun onRequestGift() {
            activity?.hideKeyboard()
            roomStateViewModel.showGift()
        }

        override fun onRequestKeyBoard(text: EditText) {
            KeyboardUtils2.showKeyboard(requireContext(), text)
        }

        override fun onRequestLike() {
            activity?.hideKeyboard()
            roomStateViewModel.sendLike()
        }

        override fun onRequestMirror() {
            // Mode 3 routes the mirror toggle through the view model; other modes flip it locally.
            if (liveMode != 3) {
                setMirrorMode2(!mirrorMode)
            } else {
                roomStateViewModel.switchMirror()
            }
        }

        override fun onSendMsg(what: String) {
            activity?.hideKeyboard()
            sendChatText(what)
        }

        override fun onUnmuteRejected(coHost: FootHost) {
            // A rejected unmute shows the same muted-mic text as a toast.
            showToast(R.string.live_chat_my_mic_muted)
        }
    }

    inner class PagerGestureListener : GestureDetector.OnGestureListener {
        /**
         * Resets the accumulated drag at the start of each gesture.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            dragDeltaX = 0f
            dragDeltaY = 0f
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            if (!liveModeApplied) return false
            // GestureDetector reports distance as previous minus current position, so an upward
            // drag gives positive Y and a leftward drag gives positive X.
            dragDeltaX += distanceX
            dragDeltaY += distanceY
            // A mainly upward drag on the clear page opens chat; otherwise more than 100 px
            // horizontally switches pages, e.g. 120 px left with 30 px up goes from 0 to 1.
            if (abs(dragDeltaX) < abs(dragDeltaY) && dragDeltaY > 0f) {
                val pager: ViewPager? = live_root_vp
                if (pager != null && pager.currentItem == 0) {
                    pager.currentItem = 1
                }
            } else if (abs(dragDeltaX) > 100f) {
                val pager: ViewPager? = live_root_vp
                if (pager != null) {
                    if (dragDeltaX > 0f && pager.currentItem == 0) {
                        pager.currentItem = 1
                    } else if (dragDeltaX < 0f && pager.currentItem == 1) {
                        pager.currentItem = 0
                    }
                }
            }
            // Returning false leaves the events unconsumed.
            return false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean = false

        override fun onLongPress(e: MotionEvent?) {}

        override fun onShowPress(e: MotionEvent?) {}

        override fun onSingleTapUp(e: MotionEvent?): Boolean = false
    }

    inner class LinkActionHandler : LiveLinkView.ActionHandler {
        override fun onClickLink(link: ShareLinkEntity) {
            // Links without a guid are ignored; modes 1 and 3 open the share sheet, and other
            // modes log the click and open the URL.
            if (link.guid.isNullOrEmpty()) return
            if (liveMode != 1 && liveMode != 3) {
                roomViewModel.logLinkClick(ShareLinkLogEntity(myUserInfo.guid, link.guid, roomViewModel.channelId))
                Navigator.openUrl(requireContext(), link.url)
            } else {
                showShareLinkSheet(link)
            }
        }

        override fun onEdit(link: ShareLinkEntity) {
            onClickLink(link)
        }

        /**
         * Outside mode 4, dropping the card onto the remove area closes the link and any other
         * drop saves its new position; the resting offset is recorded in all cases.
         */
        override fun onEndDrag(removed: Boolean, link: ShareLinkEntity) {
            roomStateViewModel.setLinkDragging(false)
            if (liveMode != 4) {
                if (removed) {
                    roomViewModel.closeLink()
                } else {
                    roomViewModel.moveLink(link)
                }
            }
            linkTranslationX = live_link_view?.translationX ?: 0f
        }

        override fun onStartDrag() {
            roomStateViewModel.setLinkDragging(true)
        }
    }

    inner class RtmChannelListener : PeerMessageListener {
        override fun onMessageReceived(account: String, msg: String) {
            // Messages are moved to the main thread, since parsing leads to view updates; the work
            // is cancelled once the fragment's lifecycle is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                handleRtmMessage(msg)
            }
        }

        override fun onAttributesUpdated(list: List<RtmChannelAttribute>?) {}
    }

    inner class RightBarActionHandler : LiveRightSideBar.ActionHandler {
        override fun onJoinCoHost() {
            roomStateViewModel.joinCoHost()
        }

        override fun onLeaveCoHost() {
            roomStateViewModel.leaveCoHost()
        }

        override fun onLinkTool() {
            // Opens the share sheet with the card's current link, which may be null.
            showShareLinkSheet(live_link_view?.currentLink)
        }

        override fun onManageCoHost() {
            roomStateViewModel.manageCoHost()
        }

        override fun onPaidBattle() {
            roomStateViewModel.showPaidBattle()
        }

        override fun onPoll() {
            roomStateViewModel.showPoll()
        }

        override fun onQuiz() {
            roomStateViewModel.showQuiz()
        }

        override fun onReport() {
            showReportUserDialog()
        }

        override fun onShowReportList() {
            showUserManagerDialog()
        }

        override fun onTriviaQuiz() {
            roomStateViewModel.showTriviaQuiz()
        }

        override fun onVote() {
            roomStateViewModel.showVote()
        }
    }

    // Two empty pages: the clear mode page and the chat page
    class ChatPagerAdapter(val vp: ViewPager) : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun getCount() = 2

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View(vp.context)
            container.addView(view, -1, -1)
            return view
        }
    }

}
