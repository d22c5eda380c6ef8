/*
 * Side bar for a live room that inflates its own icon layout, forwards button taps to an
 * ActionHandler and keeps at most one pop-out panel open at a time. Each panel change goes through
 * setExpandedView, which also stretches the bar over its parent so that a tap outside the panel
 * lands on the bar's own click listener and closes it. Callers set the role with start first;
 * updateCoHostStatue, updateModeration, updateReportNum and updateRequestNum then keep button
 * visibility, labels and badges in line with the role and co-host state.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.Loggable
import app.util.hide
import app.util.show
import net.prilevel.app.R

/**
 * The bar is built from XML only, since the constructor requires an AttributeSet, and it always
 * uses default style 0.
 */
class LiveRightSideBar(
    val mContext: Context, attrs: AttributeSet
) : FrameLayout(mContext, attrs, 0), Loggable {

    // Roles: 1 and 2 moderate the room, 3 manages co-hosts directly, 4 is a plain viewer.
    private var myRole: Int = 4

    /**
     * The one panel that is open now, or null when none is; opening another panel hides this one
     * first.
     */
    private var expandedView: View? = null
    /**
     * True while the game frame is shown in place of the action frame.
     */
    private var expandedGame = false
    /**
     * Starts false, so a first updateCoHostStatue(false) changes nothing.
     */
    private var inCoHost = false

    /**
     * Both counts are kept even while they are hidden, so updateModeration can show them again
     * when a viewer becomes a moderator.
     */
    private var coHostRequestCount: Int = 0
    private var reportCount: Int = 0

    /**
     * While this is null, buttons that call the handler do nothing, but panels still open and
     * close.
     */
    var actionHandler: ActionHandler? = null

    init {
        // Attaching to this view puts the inflated children straight under the bar.
        LayoutInflater.from(mContext).inflate(R.layout.dy_live_right_side_bar, this, true)

        // Tapping the bar's background collapses any open panel.
        setOnClickListener {
            expandedView?.also {
                it.hide()
            }
            setExpandedView(null)
        }
        // setOnClickListener makes a view clickable, so this is turned off again; touches then
        // pass through the bar until openBackground(true) turns it back on.
        isClickable = false
        findViewById<SideBarIconButton>(R.id.live_request_co_host)?.setOnClickListener {
            actionHandler?.onJoinCoHost()
        }
        findViewById<SideBarIconButton>(R.id.live_leave_co_host)?.setOnClickListener {
            actionHandler?.onLeaveCoHost()
        }
        findViewById<SideBarIconButton>(R.id.live_game_expand)?.setOnClickListener {
            toggleGameFrame(true)
        }
        findViewById<ImageView>(R.id.live_game_unexpanded)?.setOnClickListener {
            toggleGameFrame(false)
        }

        // Role 3 goes straight to co-host management; every other role toggles the partner panel,
        // and a second tap on the same button closes it.
        findViewById<ConstraintLayout>(R.id.live_manager_co_host)?.setOnClickListener {
            if (myRole == 3) {
                actionHandler?.onManageCoHost()
                return@setOnClickListener
            }
            findViewById<LinearLayout>(R.id.live_partner_expand)?.also {
                if (it == expandedView) {
                    it.hide()
                    setExpandedView(null)
                } else {
                    expandedView?.also { ev ->
                        ev.hide()
                    }
                    it.show()
                    setExpandedView(it)
                }
            }
        }
        // The same label joins or leaves depending on inCoHost, and the panel closes after either
        // action.
        findViewById<TextView>(R.id.live_partner_co_host_operation)?.setOnClickListener {
            actionHandler?.run {
                if (inCoHost) {
                    onLeaveCoHost()
                } else {
                    onJoinCoHost()
                }
            }
            expandedView?.also {
                it.hide()
            }
            setExpandedView(null)
        }
        findViewById<TextView>(R.id.live_partner_manager).setOnClickListener {
            actionHandler?.onManageCoHost()
            expandedView?.also {
                it.hide()
            }
            setExpandedView(null)
        }
        // A plain viewer reports at once, while the other roles get a panel with two choices:
        // report, or open the report list.
        findViewById<SideBarIconButton>(R.id.live_report)?.setOnClickListener {
            if (myRole == 4) {
                actionHandler?.onReport()
            } else {
                findViewById<LinearLayout>(R.id.live_report_expand)?.also {
                    if (it == expandedView) {
                        it.hide()
                        setExpandedView(null)
                    } else {
                        expandedView?.also { ev ->
                            ev.hide()
                        }
                        it.show()
                        setExpandedView(it)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.live_report_do)?.setOnClickListener {
            actionHandler?.onReport()
            expandedView?.also {
                it.hide()
            }
            setExpandedView(null)
        }
        findViewById<TextView>(R.id.live_report_show)?.setOnClickListener {
            actionHandler?.onShowReportList()
            expandedView?.also {
                it.hide()
            }
            setExpandedView(null)
        }
        findViewById<SideBarIconButton>(R.id.live_link_tool).setOnClickListener {
            actionHandler?.onLinkTool()
        }
        findViewById<SideBarIconButton>(R.id.live_game_vote)?.setOnClickListener {
            actionHandler?.onVote()
        }
        findViewById<SideBarIconButton>(R.id.live_game_paid_battle)?.setOnClickListener {
            actionHandler?.onPaidBattle()
        }
        findViewById<SideBarIconButton>(R.id.live_game_quiz)?.setOnClickListener {
            actionHandler?.onQuiz()
        }
        findViewById<SideBarIconButton>(R.id.live_game_poll)?.setOnClickListener {
            actionHandler?.onPoll()
        }
        findViewById<SideBarIconButton>(R.id.live_trivia_quiz)?.setOnClickListener {
            actionHandler?.onTriviaQuiz()
        }
    }

    /**
     * When open, MATCH_PARENT width makes the bar's background cover the parent and elevation 100
     * lifts it above its siblings, so taps outside the panel are caught; when closed, it shrinks
     * back to its content and lets touches through.
     */
    private fun openBackground(open: Boolean) {
        layoutParams = layoutParams.also {
            it.width = if (open) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        elevation = if (open) {
            100f
        } else {
            0f
        }
        isClickable = open
        isFocusable = open
    }

    /**
     * Keeps expandedView and the background state in step; every open and close path calls this
     * instead of writing the field directly.
     */
    private fun setExpandedView(view: View?) {
        expandedView = view
        openBackground(expandedView != null)
    }

    /**
     * Any count below 1 hides both the manager icon and the badge; for example, 0 hides them and 3
     * shows the badge text "3".
     */
    private fun showCoHostRequestCount(count: Int) {
        if (count < 1) {
            findViewById<AppCompatImageView>(R.id.live_manager_icon)?.also { it.hide() }
            findViewById<SemiBoldTextView>(R.id.live_co_host_request_count)?.also { it.hide() }
        } else {
            findViewById<AppCompatImageView>(R.id.live_manager_icon)?.also { it.show() }
            findViewById<SemiBoldTextView>(R.id.live_co_host_request_count)?.also {
                it.text = count.toString()
                it.show()
            }
        }
    }

    private fun showReportCount(count: Int) {
        if (count < 1) {
            findViewById<SemiBoldTextView>(R.id.live_report_count)?.also { it.hide() }
        } else {
            findViewById<SemiBoldTextView>(R.id.live_report_count)?.also {
                it.text = count.toString()
                it.show()
            }
        }
    }

    /**
     * Opening the game frame also closes any open panel, but closing it leaves panels alone.
     */
    private fun toggleGameFrame(open: Boolean) {
        expandedGame = open
        if (open) {
            findViewById<LinearLayout>(R.id.live_bar_action_frame)?.also { it.hide() }
            findViewById<LinearLayout>(R.id.live_bar_game_frame)?.also { it.show() }
            expandedView?.also {
                it.hide()
            }
            setExpandedView(null)
        } else {
            findViewById<LinearLayout>(R.id.live_bar_action_frame)?.also { it.show() }
            findViewById<LinearLayout>(R.id.live_bar_game_frame)?.also { it.hide() }
        }
    }

    /**
     * Returns the bar to its idle look: no panel open and the action frame shown.
     */
    fun resetBar() {
        expandedView?.also {
            it.hide()
        }
        setExpandedView(null)
        if (expandedGame) {
            toggleGameFrame(false)
        }
    }

    /**
     * Roles 1, 2 and 3 get the same visibility set, and role 4 only shows the request button. Any
     * other value is stored without changing buttons, but the report frame is shown for every
     * role.
     */
    fun start(role: Int) {
        myRole = role
        when (myRole) {
            1, 2 -> {
                findViewById<SideBarIconButton>(R.id.live_request_co_host)?.also { it.hide() }
                findViewById<SideBarIconButton>(R.id.live_game_expand)?.also { it.show() }
                findViewById<ConstraintLayout>(R.id.live_manager_co_host)?.also { it.show() }
                findViewById<SideBarIconButton>(R.id.live_report)?.also {
                    it.setIconName(R.string.txt_live_report_2)
                }
            }
            3 -> {
                findViewById<SideBarIconButton>(R.id.live_request_co_host)?.also { it.hide() }
                findViewById<SideBarIconButton>(R.id.live_game_expand)?.also { it.show() }
                findViewById<ConstraintLayout>(R.id.live_manager_co_host)?.also { it.show() }
                findViewById<SideBarIconButton>(R.id.live_report)?.also {
                    it.setIconName(R.string.txt_live_report_2)
                }
            }
            4 -> {
                findViewById<SideBarIconButton>(R.id.live_request_co_host)?.also { it.show() }
                findViewById<SideBarIconButton>(R.id.live_report)?.also {
                    it.setIconName(R.string.txt_live_report_3)
                }
            }
        }

        findViewById<FrameLayout>(R.id.live_report_frame)?.also { it.show() }
    }

    /**
     * Returns early when the state has not changed. For role 4 it swaps the request and leave
     * buttons; other roles only have the panel's join or leave label changed.
     */
    fun updateCoHostStatue(co: Boolean) {

        if (inCoHost == co) {
            return
        }
        inCoHost = co
        if (myRole == 4) {
            if (co) {
                findViewById<SideBarIconButton>(R.id.live_request_co_host)?.also { it.hide() }
                findViewById<SideBarIconButton>(R.id.live_leave_co_host)?.also { it.show() }
            } else {
                findViewById<SideBarIconButton>(R.id.live_request_co_host)?.also { it.show() }
                findViewById<SideBarIconButton>(R.id.live_leave_co_host)?.also { it.hide() }
            }
        } else {
            findViewById<TextView>(R.id.live_partner_co_host_operation)?.also {
                it.setText(
                    if (inCoHost) {
                        R.string.txt_live_co_host_partner_leave
                    } else {
                        R.string.txt_live_co_host_partner_join
                    }
                )
            }

        }
    }

    /**
     * Only roles 1 and 2 count as moderated. So with role 3, updateModeration(false) returns here,
     * while updateModeration(true) changes the role to 1. Promotion always sets role 1 and
     * demotion always sets role 4.
     */
    fun updateModeration(moderated: Boolean) {

        if (moderated == (myRole == 1 || myRole == 2)) {
            return
        }
        myRole = if (moderated) {
            1
        } else {
            4
        }
        if (moderated) {
            findViewById<SideBarIconButton>(R.id.live_game_expand)?.also { it.show() }
            findViewById<ConstraintLayout>(R.id.live_manager_co_host)?.also { it.show() }
            findViewById<SideBarIconButton>(R.id.live_report)?.also {
                it.setIconName(R.string.txt_live_report_2)
            }
            // A moderator uses the partner panel instead, so whichever viewer co-host button is
            // showing is hidden.
            if (inCoHost) {
                findViewById<SideBarIconButton>(R.id.live_leave_co_host)?.also { it.hide() }
            } else {
                findViewById<SideBarIconButton>(R.id.live_request_co_host)?.also { it.hide() }
            }
            findViewById<TextView>(R.id.live_partner_co_host_operation)?.also {
                it.setText(
                    if (inCoHost) {
                        R.string.txt_live_co_host_partner_leave
                    } else {
                        R.string.txt_live_co_host_partner_join
                    }
                )
            }
            // Shows the counts stored while the user was a viewer.
            showCoHostRequestCount(coHostRequestCount)
            showReportCount(reportCount)

        } else {
            findViewById<SideBarIconButton>(R.id.live_game_expand)?.also { it.hide() }
            findViewById<ConstraintLayout>(R.id.live_manager_co_host)?.also { it.hide() }
            findViewById<SideBarIconButton>(R.id.live_report)?.also {
                it.setIconName(R.string.txt_live_report_3)
            }
            // A viewer cannot open the game frame or panels, so any that are open are closed.
            if (expandedGame) {
                toggleGameFrame(false)
            }
            expandedView?.also {
                it.hide()
            }
            setExpandedView(null)
            // Only the badges are hidden; the stored counts stay for a later promotion.
            showCoHostRequestCount(0)
            showReportCount(0)

            if (inCoHost) {
                findViewById<SideBarIconButton>(R.id.live_leave_co_host)?.also { it.show() }
            } else {
                findViewById<SideBarIconButton>(R.id.live_request_co_host)?.also { it.show() }
            }
        }
    }

    /**
     * The count is stored for every role but is only shown to non-viewers.
     */
    fun updateReportNum(count: Int) {
        reportCount = count
        if (myRole != 4) {
            showReportCount(reportCount)
        }
    }

    /**
     * As with reports, a viewer keeps the count without a badge, and it appears if they are
     * promoted.
     */
    fun updateRequestNum(count: Int) {
        coHostRequestCount = count
        if (myRole == 4) {
            // 只有管理员显示
            return
        }
        showCoHostRequestCount(coHostRequestCount)
    }

    fun updateTriviaBtn(visible: Boolean) {
        if (visible) {
            findViewById<SideBarIconButton>(R.id.live_trivia_quiz)?.also { it.show() }
        } else {
            findViewById<SideBarIconButton>(R.id.live_trivia_quiz)?.also { it.hide() }
        }
    }

    /**
     * Carries every action the bar cannot handle by itself; panel toggling stays inside the bar.
     */
    interface ActionHandler {
        fun onJoinCoHost()
        fun onLeaveCoHost()
        fun onManageCoHost()
        fun onReport()
        fun onShowReportList()
        fun onLinkTool()
        fun onVote()
        fun onPaidBattle()
        fun onQuiz()
        fun onPoll()
        fun onTriviaQuiz()
    }
}
