/*
 * Builds the bottom control bar of a live room: a chat input, gift and like buttons, and two
 * pop-up panels, one for the camera and video layout and one for the mic, which can list co-host
 * mute controls. Taps run through a chain of width, margin and height ValueAnimators that either
 * open the chat input or bring the bar back to rest, and each user action is passed out through
 * ActionHandler. The owning screen must call start(role) first. After that, updateCoHost,
 * updateMuteStatus, updateModeration and updateCoHostStatue feed in role and co-host state.
 * updateMicButton and updateVideoButton then recompute which buttons are visible from that shared
 * state.
 */
package net.prilevel.app.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children

import app.common.UserSession
import app.util.DensityUtil
import app.util.Loggable
import app.util.hide
import androidx.core.view.isVisible
import app.util.loadImageWithPlaceholder
import app.util.makeInvisible
import app.util.setVisibleOrGone
import app.util.show

import kotlinx.android.synthetic.main.widget_live_foot_bar.view.*

import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.entry.FootHost
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.widget.gift.CustomLottieView

/**
 * The layout is inflated into this view in init, so every synthetic view reference below is valid
 * from construction onward. Several of them are still read through ?. guards.
 */
class LiveFootBar(val mContext: Context, attrs : AttributeSet): FrameLayout(mContext, attrs, 0),
    Loggable {

    /**
     * Longest chat message that can be typed. It is applied as a LengthFilter here and applied
     * again whenever updateMuteChatStatus replaces the filters.
     */
    private val maxInputLength = 300

    /**
     * Receives every user action. While it is null, taps still animate the bar but nothing is
     * reported.
     */
    var actionHandler : ActionHandler? = null
    /**
     * True while the chat input is open. scaleView sets it from the video-layout shrink, and
     * resetFootBar clears it.
     */
    private var expandInput = false

    /**
     * Used as the horizontal distance the send button travels while it slides out or back in.
     */
    private val footHeight by lazy { DensityUtil.dp(42) }
    /**
     * Full height of a raised selection dot. A dot counts as open only when its height equals this
     * value exactly.
     */
    private val selectedButtonDotHeight by lazy { DensityUtil.dp(12) }
    private val likeWidth by lazy { DensityUtil.dp(30) }
    /**
     * Overwritten with the measured width of the input icons each time the input opens, so closing
     * slides back by that same width.
     */
    private var inputIconWidth = DensityUtil.dp(64)
    private var buttonWidth = DensityUtil.dp(50)
    private val footPadding by lazy { DensityUtil.dp(24) }
    /**
     * Chat mute level. 0 allows typing, 1 and anything above it block both typing and sending, and
     * the two blocked levels show different hints.
     */
    private var isMuteChat = 0

    // role codes: 1 moderator, 3 host, 4 viewer
    private var myRole = 4
    private val myInfo by lazy {
        UserSession.getUserInfo(App.instance)
    }
    /**
     * Stored co-host models. Their isMuted flags are carried over whenever updateCoHost rebuilds
     * the list.
     */
    private val coHostList = mutableListOf<FootHost>()
    /**
     * Row views in the mic panel, keyed by shortId. An empty map makes the mic button toggle your
     * own mute instead of opening the panel.
     */
    private val coHostViewList = mutableMapOf<Int, View>()

    /**
     * The dot whose panel is currently open. It is set only when a grow animation ends, so it
     * stays null while the panel is still opening.
     */
    private var growUpped : View? = null
    private var inCoHost = false
    /**
     * Your own entry when you take part as host or co-host. It is null for plain viewers.
     */
    private var meAsCoHost : FootHost? = null
    private var isMySelfMuted = false

    init {
        LayoutInflater.from(mContext).inflate(R.layout.widget_live_foot_bar, this, true)

        // 1. Trigger to show/hide input and show/hide ({exchange mirror, camera photo source, video layout type} buttons)
        foot_input_tap_area.setOnClickListener {
            // enableChat lowers the alpha to 0.4 to disable chat, so any alpha other than 1
            // ignores the tap.
            if(it.alpha != 1f) {
                return@setOnClickListener
            }
            foot_bg.show()
            closeUppedItems()
            // Opening the input slides the icons left by their own width, shrinks the video and
            // mic layouts from 130dp to 80dp, and collapses the like button to 0.
            slideInputIcon(true) // slide out the input icons
            // Only this call passes isScaleGifButton, so its shrink is what sets expandInput and
            // starts the ExpandInputAnimatorListener that focuses the input.
            scaleView(foot_video_layout, DensityUtil.dp(130), DensityUtil.dp(80), foot_video_button, true) // fade out change video layout button
            scaleView(foot_mic_layout, DensityUtil.dp(130), DensityUtil.dp(80), foot_mic_button) // fade out mic button
            scaleView(foot_like, likeWidth, 0) // shrink like button
        }

        // 2. action button to expand change video layout button
        foot_video_button.setOnClickListener {
            // A dot at full height means its panel is open, so the tap closes it. Any other height
            // opens it.
            if (foot_camera_dot.height == selectedButtonDotHeight) {
                growDown(foot_camera_dot)
            }else{
                growUp(foot_camera_dot)
            }
        }

        // 3. toggle the mic expand, or the own mute state
        foot_mic_button.setOnClickListener{
            // Hosts and moderators who have co-host rows get the panel of mute controls. Everyone
            // else toggles only their own mic.
            if(myRole != 4 && !coHostViewList.isEmpty()){
                if (foot_mic_dot.height == selectedButtonDotHeight) {
                    growDown(foot_mic_dot)
                }else{
                    growUp(foot_mic_dot)
                }
                return@setOnClickListener
            }
            // toggle the own mute state
            val footHost = meAsCoHost ?: FootHost(myInfo.id, myInfo.avatar_small, myInfo.username, 0)
            // The new mute state is the opposite of the current selected state. The flag is only
            // committed if the notification is accepted.
            footHost.isMuted = !foot_mic.isSelected
            if (notifyMuteStatus(footHost)) {
                isMySelfMuted = !foot_mic.isSelected
                foot_mic.isSelected = !foot_mic.isSelected
            }else{
                footHost.isMuted = foot_mic.isSelected
            }
        }

        foot_gift.setOnClickListener {
            resetFootBar()
            actionHandler?.onRequestGift()
        }

        foot_like.setOnClickListener {
            // The like animation plays before the bar resets, so it runs even though the input
            // closes at the same moment.
            foot_like.playAnimation()
            resetFootBar()
            actionHandler?.onRequestLike()
        }

        // foot input and send message
        foot_real_input.setFilters(arrayOf(InputFilter.LengthFilter(maxInputLength)))
        foot_real_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text wiped from the start, for example "hi" cleared to empty (start 0, before 2,
                // count 0), hides the send button. The first characters typed into an empty box
                // (start 0, before 0, count 1) bring it back. A replacement at the start with both
                // counts above zero changes nothing.
                if(count == 0 && before > 0 && start == 0){
                    slideSendButton(true)
                }else if(count > 0 && before == 0 && start == 0){
                    slideSendButton(false)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        foot_input_send.setOnClickListener{
            // When chat is muted, the draft is kept and nothing is sent.
            if (isMuteChat > 0) {
                return@setOnClickListener
            }
            actionHandler?.onSendMsg(foot_real_input.text.toString())
            // Both the real input and its cover copy are cleared, and the draft flag is reset, so
            // the closed bar shows no stale text.
            foot_real_input.setText("")
            foot_cover_input.setText("")
            foot_chat_flag.isSelected = false
            resetFootBar()
        }

        foot_change_mirror.setOnClickListener{
            closeUppedItems()
            actionHandler?.onRequestMirror()
        }

        foot_change_video_layout.setOnClickListener{
            closeUppedItems()
            actionHandler?.onRequestChangeVideoLayout()
        }

        foot_change_camera.setOnClickListener{
            closeUppedItems()
            actionHandler?.onRequestCamera()
        }

        foot_bg.setOnClickListener{
            resetFootBar()
        }
    }

    /**
     * Closes whichever panel is open. Both checks use the full-height test, so a dot that is still
     * animating is left alone.
     */
    private fun closeUppedItems(){
        if (foot_camera_dot.height == selectedButtonDotHeight) {
            growDown(foot_camera_dot)
        }
        if (foot_mic_dot.height == selectedButtonDotHeight) {
            growDown(foot_mic_dot)
        }
    }

    private fun animateKeyBoardMargin(keyboardAppeared: Boolean) {
        if (foot_main_content == null) return
        val dp24 = DensityUtil.dp(24)
        val dp12 = DensityUtil.dp(12)
        // Returns early if the margin is already at the target, which keeps repeated open or close
        // calls from replaying the animation. Opening moves the bottom margin from 12dp to 24dp,
        // and closing moves it back.
        if (keyboardAppeared && ((foot_main_content.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) == dp24) return
        if (!keyboardAppeared && ((foot_main_content.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) == dp12) return
        val anim = if (keyboardAppeared) {
            ValueAnimator.ofInt(dp12, dp24)
        } else {
            ValueAnimator.ofInt(dp24, dp12)
        }
        anim.addUpdateListener {
            foot_main_content?.let { view ->
                val layoutParams = view.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = it.animatedValue as Int
                view.layoutParams = layoutParams
            }
        }
        anim.duration = 300
        anim.start()
    }

    /**
     * Shrinks the dot from 12dp to 0 and slides the panel's items down. GrowAnimatorListener hides
     * the panel and clears growUpped when the shrink ends.
     */
    private fun growDown(childView: View) {

        // A dot that is gone has no panel to close.
        if (childView.visibility == View.GONE) {
            return
        }

        foot_bg?.hide()

        val anim = ValueAnimator.ofInt(selectedButtonDotHeight, 0)
        // update height
        anim.addUpdateListener { valueAnimator ->
            val layoutParams = childView.layoutParams

            layoutParams.height = valueAnimator.animatedValue as Int
            childView.layoutParams = layoutParams
        }
        anim.addListener(GrowAnimatorListener(childView, false))
        anim.duration = 300
        anim.start()
        // slide down expand
        val expandView = if(childView == foot_mic_dot) foot_mic_expand else foot_video_expand
        slideDown(expandView)
    }

    private fun slideDown(parent: ViewGroup) {
        // Only visible items animate. Each one starts 100ms after the previous one, so the third
        // item begins at 200ms.
        val viewList = parent.children.filter { it.visibility != GONE }.toList()
        viewList.forEachIndexed { index, view ->
            val slideAnim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_down)
            if (index == viewList.size - 1) {
                SlideAnimatorListener(parent, false)
            }
            slideAnim.startOffset = (100 * index).toLong()
            view.startAnimation(slideAnim)
        }
    }

    private fun growUp(childView: View) {
        if (childView.visibility == View.GONE) {
            return
        }

        // Closes the other panel first, so at most one panel is open at a time.
        growUpped?.let {
            growDown(it)
        }

        // show the background overlay
        foot_bg?.show()

        // The overshoot interpolator lets the height pass 12dp briefly before it settles. That is
        // why the open test only holds once the animation has ended.
        val anim = ValueAnimator.ofInt(0, selectedButtonDotHeight)
        // update height
        anim.addUpdateListener { valueAnimator ->
            val layoutParams = childView.layoutParams
            layoutParams.height = valueAnimator.animatedValue as Int
            childView.layoutParams = layoutParams
        }
        anim.addListener(GrowAnimatorListener(childView, true))
        anim.interpolator = OvershootInterpolator(4f)
        anim.duration = 300
        anim.start()

        // slide up expand view
        val expandView = if(childView == foot_mic_dot) foot_mic_expand else foot_video_expand
        slideUp(expandView)

    }

    private fun slideUp(parent: ViewGroup) {
        // Each visible item starts 100ms after the one before it. The listener shows each item as
        // its slide begins, which undoes the invisibility that addCoHostView gives rows added
        // while the panel is hidden.
        parent.children.filter { it.visibility != GONE }.toList().forEachIndexed { index, view ->
            val slideAnim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_up)
            slideAnim.setAnimationListener(SlideAnimatorListener(view, true))
            slideAnim.startOffset = (100 * index).toLong()
            view.startAnimation(slideAnim)
        }
        parent.show()
    }

    /**
     * With expand true, the fraction f takes leftMargin from 0 to -width and rightMargin from 0 to
     * 24dp, pushing the icons off the left edge. With expand false the same values run back to 0.
     */
    private fun slideInputIcon(expand: Boolean) {
        if (expand) {
            // The width is read before the margins change, so the collapse later slides back by
            // exactly this amount.
            inputIconWidth = foot_input_icons.width
        }
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.addUpdateListener {
            foot_input_icons?.let { view ->
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin = (0 - inputIconWidth * if (expand) it.animatedFraction else 1 - it.animatedFraction).toInt()
                layoutParams.rightMargin = (footPadding * if (expand) it.animatedFraction else 1 - it.animatedFraction).toInt()
                view.layoutParams = layoutParams
            }
        }
        anim.duration = 300
        anim.start()
    }

    /**
     * Here expand true hides the send button and expand false shows it. The name follows the input
     * box, which grows as the button leaves.
     */
    private fun slideSendButton(expand: Boolean) {
        foot_input_send?.let {
            // Stops any view animation still running on the button before the new one begins.
            it.clearAnimation()
        }

        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.addUpdateListener { animator ->
            foot_input_send?.let {
                // Hiding moves the button 42dp to the right while alpha and vertical scale fall
                // from 1 to 0. Showing runs the same values in reverse.
                it.translationX = footHeight * if (expand) animator.animatedFraction else 1 - animator.animatedFraction
                it.alpha = if (expand) 1 - animator.animatedFraction else animator.animatedFraction
                it.scaleY = if (expand) 1 - animator.animatedFraction else animator.animatedFraction
            }
        }
        if (expand) {
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }
                override fun onAnimationEnd(animation: Animator?) {
                    foot_input_send?.let {
                        // The button becomes invisible rather than gone, so the bar layout does
                        // not jump.
                        it.makeInvisible()
                    }
                }
                override fun onAnimationCancel(animation: Animator?) {
                }
                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
        }else{
            foot_input_send?.show()
        }
        anim.duration = 300
        anim.start()

        foot_input_send?.let {
            // The enabled state changes at once, so a hidden button cannot be tapped while it is
            // still fading out.
            it.isEnabled = !expand
        }

    }

    /**
     * Animates the target's width from fromWidth to toWidth, and fades the optional fade view out
     * when shrinking or in when growing.
     */
    private fun scaleView(target: View, fromWidth: Int, toWidth: Int, fade: View? = null, isScaleGifButton: Boolean = false) {
        // Returns early if the width is already at the target, which makes repeated open or reset
        // calls harmless. In that case expandInput is also left unchanged.
        if (target.width == toWidth) {
            return
        }
        val shrink = fromWidth > toWidth
        val anim = ValueAnimator.ofInt(fromWidth, toWidth)

        anim.addUpdateListener {
            val layoutParams = target.layoutParams
            layoutParams.width = it.animatedValue as Int
            target.layoutParams = layoutParams
            fade?.let { view ->
                view.alpha = if (shrink) 1 - it.animatedFraction else it.animatedFraction
            }
        }

        if (isScaleGifButton) {
            // A shrink means the input is opening, so expandInput becomes true and the bottom
            // margin rises to 24dp.
            expandInput = shrink
            anim.addListener(ExpandInputAnimatorListener(shrink))
            animateKeyBoardMargin(expandInput)
        }
        anim.duration = 300
        anim.start()
    }

    private fun updateVideoButton() {
        // The video panel appears for the host, while you are co-hosting, or for a moderator who
        // has co-host rows. Otherwise it is hidden and nothing else is checked.
        if (myRole == 3 ||
            inCoHost ||
            (myRole != 4 && coHostViewList.isNotEmpty())
        ) {
            foot_video_layout?.show()

        } else {
            foot_video_layout?.hide()
            return
        }

        // Mirror and camera controls apply only to someone who is sending video: the host or an
        // active co-host.
        if (inCoHost || myRole == 3) {
            foot_change_mirror?.show()
            foot_change_camera?.show()
        } else if (!inCoHost) {
            foot_change_mirror?.hide()
            foot_change_camera?.hide()
        }

        // Changing the layout is never offered to viewers. Other roles see it only when co-host
        // rows exist or when they are co-hosting themselves.
        if (myRole == 4 || coHostViewList.isNullOrEmpty() && !inCoHost) {
            foot_change_video_layout?.hide()
        } else {
            foot_change_video_layout?.show()
        }

        // Forces the panel to re-measure after its children's visibility changes.
        foot_video_expand?.requestLayout()
    }

    private fun updateMicButton(){
        // The selected state is cleared first, so the early return below leaves the button
        // unselected.
        foot_mic?.isSelected = false
        if (myRole == 3 ||
            inCoHost ||
            (myRole != 4 && coHostViewList.isNotEmpty())
        ) {
            foot_mic_layout?.show()
        } else {
            foot_mic_layout?.hide()
            return
        }

        // Counts muted co-hosts, plus the host's own mute. For example, a host who is muted with
        // one of two co-hosts muted gets a badge showing 2.
        var mutedNumber: Int = coHostList.filter { it.isMuted }.size
        if (myRole == 3 && isMySelfMuted) {
            mutedNumber++
        }
        if (myRole == 4 || coHostViewList.values.isNullOrEmpty() || mutedNumber < 1) {
            foot_mic_muted_num?.let { t ->
                t.hide()
            }
        } else {
            foot_mic_muted_num?.let { t ->
                t.text = "$mutedNumber"
                t.show()
            }
        }

        // The mic shows as selected when you are muted, or, for a non-viewer, when any co-host is
        // muted.
        foot_mic?.isSelected = isMySelfMuted || (myRole != 4 && mutedNumber > 0)
    }

    fun updateMuteChatStatus(status: Int) {
        isMuteChat = status
        foot_real_input?.let {
            // A status above 1 and a status of exactly 1 each get their own hint. A status of 0
            // gets the normal placeholder.
            it.setHint(if (status > 1) R.string.live_foot_placeholder_my_mute_chat else if (status == 1) R.string.live_foot_placeholder_mute_chat else R.string.live_foot_placeholder)
            it.setText("")
            it.isCursorVisible = status < 1
            // At level 1 or above, the first filter turns every insertion into an empty string, so
            // nothing can be typed. The length limit is added again because this call replaces the
            // whole filter array.
            it.filters = arrayOf(InputFilter { source: CharSequence, _: Int, _: Int, _: Spanned, _: Int, _: Int -> if (status >= 1) "" else source }, InputFilter.LengthFilter(maxInputLength))

        }
        foot_cover_input?.let {
            it.setText("")
        }
    }

    ///////////////////////////// Communicate With CoHost ///////////////////////////

    fun updateMuteStatus(muteStatus: List<FootHost>) {
        // Each entry updates up to three places: your own flag if its id matches your co-host
        // entry, the row's mute button, and the stored model. Ids that have no row or no stored
        // model simply skip that part.
        muteStatus.forEach { host ->
            val userId = host.shortId

            meAsCoHost?.let{
                if (userId == it.shortId) {
                    isMySelfMuted = host.isMuted
                }
            }

            // updateView
            val view = coHostViewList[userId]
            val v = view?.findViewById<View>(R.id.btn_cohost_mute)
            v?.let {
                it.isSelected = host.isMuted
            }

            // update the stored co-host state
            val cohost = coHostList.find { it.shortId == userId }
            cohost?.let {
                it.isMuted = host.isMuted
            }
        }
        // Recomputes the badge and the selected state once, after all entries are applied.
        updateMicButton()
    }

    /**
     * Rebuilds the mic panel from a new co-host list. The incoming FootHost objects are modified
     * in place, both for position and for mute flags.
     */
    fun updateCoHost(coHosts: List<FootHost>) {
        if(coHosts.size == 1){
            // A lone co-host is always given position 1.
            coHosts[0].position = 1
        }

        // Removes every panel child except the first. The loop counts down so the remaining
        // indices stay valid while views are removed.
        for (i in foot_mic_expand.childCount - 1 downTo 1) {
            foot_mic_expand.removeViewAt(i)
        }
        meAsCoHost = null
        coHostViewList.clear()
        // When you are the only co-host, you keep your previous mute state, the stored list
        // becomes just your entry, no rows are built, and only the mic button is refreshed.
        if (coHosts.size == 1 && coHosts[0].shortId == myInfo.id) {
            val meCoHost = FootHost(myInfo.id, myInfo.avatar_small, myInfo.username, 1)
            val cohost = coHostList.find { it.shortId == meCoHost.shortId }
            cohost?.let{
                meCoHost.isMuted  = it.isMuted
                isMySelfMuted = it.isMuted
            }
            coHostList.clear()
            coHostList.add(meCoHost)
            meAsCoHost = meCoHost
            if (growUpped == foot_mic_dot) {
                growDown(foot_mic_dot)
            }
            updateMicButton()
            return
        }else if(coHosts.isNullOrEmpty() && myRole == 3){
            if (growUpped == foot_mic_dot) {
                growDown(foot_mic_dot)
            }
            coHostList.clear()
            updateMicButton()
            updateVideoButton()
            return
        }

        // The host's own row comes first. It has a red ring, and isHost marks it so its mute
        // button also drives isMySelfMuted.
        if(myRole == 3){
            val footHost = FootHost(myInfo.id, myInfo.avatar_small, myInfo.username, 0, isMySelfMuted)
            footHost.isHost = true
            addCoHostView(footHost)
        }

        for (userId in coHosts) {
            // update mute icon
            val cohost = coHostList.find { it.shortId == userId.shortId }
            // The stored mute flag overwrites the incoming one, so a list update does not reset
            // mute state that was set locally.
            cohost?.let{
                userId.isMuted = it.isMuted
            }
            if(userId.shortId == myInfo.id){
                // Records your own entry at the position the server list gives it.
                val meCoHost = FootHost(myInfo.id, myInfo.avatar_small, myInfo.username, userId.position)
                meCoHost.isMuted  = userId.isMuted
                isMySelfMuted = userId.isMuted
                meAsCoHost = meCoHost
            }

            // add the co-host avatar to the mic expand unless we are a viewer
            if (myRole != 4) {
                addCoHostView(userId)
            }
        }

        // The stored list is replaced only after the loop, so the lookups above still see the
        // previous mute flags.
        coHostList.clear()
        coHostList.addAll(coHosts)

        updateMicButton()
        updateVideoButton()
    }

    private fun addCoHostView(footHost: FootHost) {

        val inflater = LayoutInflater.from(context)
        val childView = inflater.inflate(R.layout.view_cohost_mini_control, foot_mic_expand, false)

        val iconView = childView.findViewById<ImageView>(R.id.icon_cohost)
        // Ring colour: red for the host, green for a moderator, gray for everyone else.
        iconView.setBackgroundResource(if(footHost.isHost) R.drawable.bg_circle_stroke_red else if(footHost.isModerator) R.drawable.bg_circle_stroke_green else R.drawable.bg_circle_stroke_gray )
        iconView.loadImageWithPlaceholder(iconView.context, footHost.avatar)

        childView.findViewById<TextView>(R.id.text_cohost_name).text = footHost.userName

        val muteButton = childView.findViewById<View>(R.id.btn_cohost_mute)
        muteButton.isSelected = footHost.isMuted
        childView.findViewById<View>(R.id.layout_mute).setOnClickListener{
            // Sets the new state before notifying. The button and the model are flipped together
            // only when the notification is accepted.
            footHost.isMuted = !muteButton.isSelected
            if (notifyMuteStatus(footHost)) {
                val isMuted = !muteButton.isSelected
                // Muting the host row is your own mute, so the mic button is recomputed.
                if (footHost.isHost) {
                    isMySelfMuted = isMuted
                    updateMicButton()
                }
                footHost.isMuted = isMuted
                // Closes the panel after any accepted mute change.
                closeUppedItems()
                muteButton.isSelected = isMuted
            }else{
                footHost.isMuted = muteButton.isSelected
            }
        }


        // A later row with the same shortId replaces the earlier one in the map. The earlier view
        // stays in the panel.
        coHostViewList[footHost.shortId] = childView

        // keep the new view hidden while the mic expand is not visible
        if(!foot_mic_expand.isVisible){
            childView.makeInvisible()
        }
        foot_mic_expand.addView(childView)

    }

    /**
     * Reports the change to the handler, if one is set, and returns true. Every caller commits its
     * UI change only on a true result.
     */
    private fun notifyMuteStatus(footHost: FootHost): Boolean {
        actionHandler?.onMuteStatus(footHost)
        return true
    }

    //////////////////////////////////////// Public Methods ///////////////////////////////////

    fun start(role: Int) {
        // Must run before the other updates, because every visibility rule reads myRole.
        this.myRole = role
        if(myRole == 3){
            // The host always holds a co-host entry at position 0 and always sees the mic button.
            meAsCoHost = FootHost(myInfo.id, myInfo.avatar_small, myInfo.username, 0)
            foot_mic_layout.show()
            foot_gift.hide()
            // Made invisible rather than hidden, so the like button keeps its space in the bar.
            foot_like.makeInvisible()
        }else{
            foot_gift.show()
            foot_like.show()
        }
        updateVideoButton()
    }

    fun updateBattleEnable(enable: Boolean){
        // The battle marker shows only while enable is false.
        foot_gift_battle_marker.setVisibleOrGone(!enable)
    }

    fun updateModeration(isModerator: Boolean) {
        if(myRole == 3){ // the host's role is not changed by moderation
            return
        }

        foot_manager_flag.visibility = if (isModerator) View.VISIBLE else View.GONE
        // Moderation switches between moderator (1) and viewer (4) only.
        myRole = if(isModerator) 1 else 4
        if (isModerator) {
            // Rebuilds the rows from the stored list, skipping entries without a user name. The
            // stored list is then replaced by this filtered copy.
            val list = coHostList.filter { !it.userName.isNullOrEmpty() }
            updateCoHost(list)
        } else {
            // A demoted user loses the panel, so an open panel is closed.
            growUpped?.let {
                growDown(it)
            }
        }

        updateMicButton()
        updateVideoButton()
    }

    fun updateCoHostIsModerator(cohostId: Int, isModerator: Boolean) {
        val cohost = coHostList.find { it.shortId == cohostId }
        cohost?.let{
            it.isModerator = isModerator
        }
        // Updates the row's ring directly, because row views are not rebuilt here.
        val view = coHostViewList[cohostId]
        val imageView = view?.findViewById<ImageView>(R.id.icon_cohost)
        imageView?.let{
            imageView.setBackgroundResource(if(isModerator) R.drawable.bg_circle_stroke_green else R.drawable.bg_circle_stroke_gray)
        }
    }

    fun updateCoHostStatue(inCoHost: Boolean) {
        this.inCoHost = inCoHost
        // Joining as a co-host creates your entry at position -1, and leaving clears it. Either
        // way your mute flag starts over at false.
        meAsCoHost = if(inCoHost) FootHost(myInfo.id, myInfo.avatar_small, myInfo.username, -1) else null
        isMySelfMuted = false
        updateMicButton()
        updateVideoButton()
    }

    fun enableChat(enabled: Boolean) {
        // Only the alpha changes. The tap-area click handler reads that alpha to decide whether to
        // respond.
        foot_input_tap_area?.alpha = if (enabled) 1f else 0.4f
    }


    fun enableGiftButton(enabled: Boolean) {
        foot_gift?.let {
            it.isEnabled = enabled
            it.alpha = if (enabled) 1f else 0.4f
        }
        // Disabling gifts also disables chat, but enabling gifts leaves chat as it is.
        if(!enabled){
            enableChat(false)
        }
    }


    fun resetFootBar() {
        foot_bg?.hide()
        closeUppedItems()
        // Reverses the open animation: widths go back from 80dp to 130dp and the like button
        // regrows. The video-layout call sets expandInput to false and drops the margin back to
        // 12dp.
        if (expandInput) {
            slideInputIcon(false)
            scaleView(foot_video_layout, DensityUtil.dp(80), DensityUtil.dp(130), foot_video_button, true) // fade in change video layout button
            scaleView(foot_mic_layout, DensityUtil.dp(80), DensityUtil.dp(130), foot_mic_button) // fade in mic button
            scaleView(foot_like, 0, likeWidth) // expand like button
            expandInput = false
        }
        // Cleared here as well, since closeUppedItems only shrinks dots that are fully open.
        growUpped = null
    }

    interface ActionHandler {
        fun onRequestGift()
        fun onRequestCamera()
        fun onRequestChangeVideoLayout()
        fun onRequestMirror()
        fun onRequestLike()
        fun onRequestKeyBoard(editText: EditText)
        fun onSendMsg(msg: String)
        fun onMuteStatus(footHost: FootHost)
        fun onUnmuteRejected(footHost: FootHost)
    }

    /**
     * Drives the switch between the real input and its read-only cover copy, on either side of the
     * video-layout width animation.
     */
    inner class ExpandInputAnimatorListener(private val expandChatInput: Boolean) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator?) {
        }
        override fun onAnimationEnd(animation: Animator?) {
            // Once the input has opened, the cover is hidden and the real input is enabled,
            // focused and given the keyboard. If a draft remains, the send button comes back.
            if (expandChatInput) {
                foot_cover_input?.let {
                    it.makeInvisible()
                }
                foot_real_input?.let {
                    it.isEnabled = true
                    it.show()
                    it.requestFocus()
                    actionHandler?.onRequestKeyBoard(it)
                    if (it.text.toString().isNotEmpty()) {
                        slideSendButton(false)
                    }
                }
            } else {
                // Once closed, the tap area accepts taps again and the real input stays disabled
                // until it is next opened.
                foot_input_tap_area?.isEnabled = true
                foot_real_input?.isEnabled = false
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
            // When closing with a draft, the draft is copied into the cover, the send button is
            // hidden, and the chat flag is selected to mark the pending text.
            if (!expandChatInput) {
                foot_real_input?.let {
                    val str = it.text.toString()
                    if (str.isNotEmpty()) {
                        foot_cover_input?.let { t ->
                            t.text = str
                        }
                        slideSendButton(true)
                    }
                    foot_chat_flag.isSelected = str.isNotEmpty()
                }

                foot_cover_input?.let {
                    it.show()
                }
                foot_real_input?.let {
                    it.hide()
                }

            } else {
                foot_input_tap_area?.let {
                    // The tap area is disabled while the input is open, so a second tap cannot
                    // replay the opening animation.
                    it.isEnabled = false
                }
                foot_real_input?.let {
                    actionHandler?.onRequestKeyBoard(it)
                }
            }
        }
    }

    /**
     * Ties a dot's height animation to its button and panel. The button is disabled for the
     * duration, so taps cannot stack animations on top of each other.
     */
    inner class GrowAnimatorListener(val target: View, private val markedAsGrowUpView: Boolean) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            if (target == foot_mic_dot) {
                foot_mic_button.isEnabled = true
            } else {
                foot_video_button.isEnabled = true
            }
            if (markedAsGrowUpView) {
                // Growing records this dot as open only once it reaches full height.
                growUpped = target
            } else {
                val expandLayout = if (target == foot_mic_dot) foot_mic_expand else foot_video_expand
                // Shrinking hides the whole panel and clears the record of which dot is open.
                expandLayout.makeInvisible()
                growUpped = null
            }
            invalidate()
        }

        override fun onAnimationCancel(animation: Animator?) {
            target.isEnabled = true

            if (markedAsGrowUpView) {
                growUpped = target
            }
        }

        override fun onAnimationStart(animation: Animator?) {
            if (target == foot_mic_dot) {
                foot_mic_button.isEnabled = false
            } else {
                foot_video_button.isEnabled = false
            }
            if (markedAsGrowUpView) {
                // The panel is shown as growth begins, so its items are visible while they slide
                // up.
                val expandLayout = if (target == foot_mic_dot) foot_mic_expand else foot_video_expand
                expandLayout.show()
            }
        }
    }


    /**
     * Disables the view for the length of a slide. When sliding up, it shows the view at the
     * start. When sliding down with a parent given, it hides that parent at the end.
     */
    inner class SlideAnimatorListener(private val target: View, private val slideUp: Boolean, private val hideParent: View? = null) :
        Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            target.isEnabled = true
            if (!slideUp && hideParent != null) {
                hideParent.makeInvisible()
            }
        }

        override fun onAnimationStart(animation: Animation?) {
            target.isEnabled = false
            if (slideUp) {
                target.show()
            }
        }

    }
}
