/*
 * Shows a paid battle's vote panel as a full grid or a minimized list and passes user taps to an
 * ActionHandler. initPaidBattle must run first: it inflates the layout, creates both adapters,
 * stores the handler and replays the battle's phase after a one-second delay. Later calls such as
 * updateVoting, publishVoteResult, startTiebreaker and updateMyRole change currentBattle's fields
 * in place, so the click handlers check the newest phase without a new entity. The background
 * moves among normal, tiebreaker and publish drawables as the battle goes from voting to a timed
 * tiebreaker to a published result, and release clears the battle and handler and hides the view.
 */
package net.prilevel.app.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import android.annotation.SuppressLint
import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anim.EmptyAnimatorListener
import app.battle.BattleUserAdapter
import app.battle.BattleVoteAdapter
import app.common.MessageIdGenerator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.chad.library.adapter.base.listener.OnItemClickListener
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.paidbattle.BattleEntity
import net.prilevel.app.entry.paidbattle.BattleUser
import net.prilevel.app.widget.decoration.VotingDataDiffUtil
import net.prilevel.app.widget.gift.CustomLottieView
import app.util.Loggable
import app.util.dp
import app.util.hide
import app.util.isVisible
import app.util.makeInvisible
import app.util.setVisibleOrGone
import app.util.show

@SuppressLint("ViewConstructor")
class PaidBattleMonitor(
    val mContext: Context, attrs: AttributeSet
) : FrameLayout(mContext, attrs, 0), Loggable {

    /**
     * Its publishResult, closeTime and showVote are changed in place by the methods below, so the
     * click listeners read the phase set by the latest call.
     */
    private var currentBattle: BattleEntity? = null
    /**
     * Starts false, and only updateMyRole changes it, and only once a battle and voteAdapter
     * exist.
     */
    private var asModerator: Boolean = false
    private var actionHandler: ActionHandler? = null
    /**
     * The size last applied by setMiniSize, used to skip repeat calls; isMiniSize instead reads
     * the real visibility of the minimized layout.
     */
    private var miniSize: Boolean = false
    /**
     * Is 0 until the first initPaidBattle schedules the tooltip and 1 after, so the tooltip is
     * shown once per instance.
     */
    private var showTips: Int = 0
    private var voteAdapter: BattleVoteAdapter? = null
    private var miniVoteAdapter: BattleUserAdapter? = null
    private var tooltips : LocatedBottomPopupWindow? = null
    private var pbAudienceCountdown : PBAudienceTiebreakerCountdown? = null

    /**
     * Coroutines follow the activity's lifecycleScope when the context is a BaseActivity;
     * otherwise a MainScope is used, and onDetachedFromWindow cancels it.
     */
    private val uiScope by lazy {
        if (mContext is BaseActivity) mContext.lifecycleScope
        else MainScope()
    }

    /**
     * True from the first initPaidBattle until release sets actionHandler back to null.
     */
    val hasInit get() = actionHandler != null

    /**
     * Returns false before the layout is inflated, because findViewById then returns null.
     */
    private fun isMiniSize() = findViewById<ConstraintLayout>(R.id.pb_minimum_size)?.isVisible() == true

    /**
     * Inflates the layout into this view and wires every listener; initPaidBattle calls it only
     * while the view has no children.
     */
    private fun loadView() {
        LayoutInflater.from(mContext).inflate(R.layout.paidbattle_monitor_layout, this, true)

        findViewById<ImageView>(R.id.pb_minimum).setOnClickListener {
            // While a tooltip is showing, a tap only dismisses it and a second tap changes the
            // size; the expand icon below does the same.
            if (tooltips != null) {
                tooltips?.dismiss()
                tooltips = null
                return@setOnClickListener
            }
            setMiniSize(true)
        }

        findViewById<AppCompatImageView>(R.id.pb_minimum_expand).setOnClickListener {
            if (tooltips != null) {
                tooltips?.dismiss()
                tooltips = null
                return@setOnClickListener
            }
            setMiniSize(false)
        }

        // The checked-change listener also fires when updateVotingVisible sets isChecked, so it
        // only updates the hint; the click listener fires on user taps alone and reports to the
        // handler.
        findViewById<SwitchCompat>(R.id.pb_score_switch).setOnCheckedChangeListener { _, isChecked ->
            findViewById<SemiBoldTextView>(R.id.pb_score_hidden_hint)?.setVisibleOrGone(asModerator.not() || isChecked)
        }
        findViewById<SwitchCompat>(R.id.pb_score_switch).setOnClickListener {
            actionHandler?.onChangeShowScore(findViewById<SwitchCompat>(R.id.pb_score_switch).isChecked)
        }

        // Four columns per row, so more than four players need a second row, which is why
        // initPaidBattle gives the grid more height above four.
        findViewById<RecyclerView>(R.id.pb_player_list).layoutManager = GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.pb_player_list).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.pb_minimum_player_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.pb_minimum_player_list).itemAnimator = DefaultItemAnimator()

        findViewById<PBTiebreakerCountdown>(R.id.pb_end).apply {
            setOnClickListener {
                // Audience taps only open the player list; the actions below are for the
                // moderator.
                if (asModerator.not()) {
                    actionHandler?.onShowPlayerList()
                    return@setOnClickListener
                }
                // Disabled so the moderator cannot send the same request twice; enableClose,
                // initPaidBattle, startTiebreaker or the tiebreaker end listener enable it again.
                this.isEnabled = false
                // The action depends on the phase: after the result is published it closes and
                // releases, with no tiebreaker yet (closeTime 0) it starts one, and once a
                // tiebreaker was set it asks to publish the result.
                if (currentBattle?.publishResult == 1) {
                    actionHandler?.onCloseWanted()
                    release()
                } else if (currentBattle?.closeTime == 0L) {
                    actionHandler?.onTiebreakerStart()
                } else {
                    actionHandler?.onPublishResultWanted()
                }
            }

            onEndListener = onTiebreakerEndListener
        }
    }

    // drawable resource ids of the monitor backgrounds
    private val normalBg = R.drawable.bg_battle_monitor_normal
    private val tiebreakerBg = R.drawable.bg_battle_monitor_tiebreaker
    private val publishBg = R.drawable.bg_battle_monitor_publish

    private fun setMiniSize(isMiniSize: Boolean) {
        // Does nothing if the size is already applied or the minimized layout is missing.
        if (this.miniSize == isMiniSize) {
            return
        }
        if (findViewById<ConstraintLayout>(R.id.pb_minimum_size) == null) {
            return
        }
        if (isMiniSize) {
            findViewById<ConstraintLayout>(R.id.pb_root).makeInvisible()
            findViewById<ConstraintLayout>(R.id.pb_minimum_size).show()
        } else {
            findViewById<ConstraintLayout>(R.id.pb_root).show()
            findViewById<ConstraintLayout>(R.id.pb_minimum_size).makeInvisible()
        }
        this.miniSize = isMiniSize
    }

    /**
     * One listener shared by pb_end and the audience countdown; it runs when a tiebreaker
     * countdown animation ends.
     */
    private val onTiebreakerEndListener by lazy {
        object : EmptyAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                if (asModerator) {
                    // The moderator's button comes back only after 10000 ms, then updateBtStatus
                    // refreshes its state.
                    findViewById<PBTiebreakerCountdown>(R.id.pb_end)?.postDelayed({
                        findViewById<PBTiebreakerCountdown>(R.id.pb_end)?.apply {
                            this.isEnabled = true
                            updateBtStatus()
                        }
                    }, 10000)
                } else {
                    // The audience sees the waiting-for-moderator title again, which
                    // startTiebreakerForAudience hid.
                    findViewById<NormalTextView>(R.id.pb_title)?.setText(R.string.pb_waiting_mod)
                    findViewById<Group>(R.id.pb_title_row)?.show()
                    findViewById<PBTiebreakerCountdown>(R.id.pb_end)?.apply {
                        this.isEnabled = true
                    }
                }

                // For both roles, the fire animation stops, the background goes back to normal and
                // the handler is told.
                findViewById<CustomLottieView>(R.id.pb_fire)?.apply{
                    pauseAnimation()
                    hide()
                }

                findViewById<ConstraintLayout>(R.id.pb_root)?.setBackgroundResource(normalBg)

                actionHandler?.onTiebreakerEnd()
            }
        }
    }

    private val onVoteClickListener by lazy {
        object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Votes are ignored when there is no battle or the result is published.
                val battle = currentBattle ?: return
                if (battle.publishResult == 1) {
                    return
                }
                val now = MessageIdGenerator.now()
                // closeTime 0 means no tiebreaker, so voting stays open; a closeTime at or before
                // now means the tiebreaker ran out. For example, closeTime 5000 with now 6000
                // blocks the vote, while now 4000 lets it through.
                if (battle.closeTime in 1..now) {
                    return
                }

                // Items that are not BattleUser are ignored.
                val player = adapter.getItem(position) as? BattleUser ?: return
                actionHandler?.onVoteWanted(player.guid)
            }
        }
    }

    fun enableClose() {
        findViewById<PBTiebreakerCountdown>(R.id.pb_end)?.isEnabled = true
    }

    @SuppressLint("SetTextI18n")
    fun initPaidBattle(asModerator: Boolean, battleEntity: BattleEntity, actionHandler: ActionHandler) {
        // No children means loadView has not run yet.
        if (childCount < 1) {
            loadView()
        }
        // Published wins over a tiebreaker still running (closeTime in the future), which wins
        // over normal.
        findViewById<ConstraintLayout>(R.id.pb_root).setBackgroundResource(if (battleEntity.publishResult == 1) publishBg else if (battleEntity.closeTime > MessageIdGenerator.now()) tiebreakerBg else normalBg)

        this.actionHandler = actionHandler
        // Sizing and title are redone only for a new battle id; with the same id the stored entity
        // is kept and the passed one is not saved.
        if (battleEntity.battleId != currentBattle?.battleId) {
            this.currentBattle = battleEntity
            val votes = battleEntity.userList
            val size = votes?.size ?: 0
            findViewById<RecyclerView>(R.id.pb_player_list).layoutParams.apply {
                // For example 5 players give 137dp (two grid rows), and 4 or fewer give 100dp.
                height = (if (size > 4) 137 else 100).dp
            }
            findViewById<RecyclerView>(R.id.pb_minimum_player_list).layoutParams.apply {
                // Minimized list height: 0 to 2 players get 124dp, 3 get 186dp, 4 or more get
                // 205dp.
                this.height = when {
                    size < 3 -> {
                        124.dp
                    }
                    size < 4 -> {
                        186.dp
                    }
                    else -> {
                        205.dp
                    }
                }
            }
            findViewById<NormalTextView>(R.id.pb_title).text = battleEntity.title
        }

        // Both adapters are made once per view and use the same vote listener; release empties
        // them but keeps them.
        if (voteAdapter == null) {
            voteAdapter = BattleVoteAdapter(mContext).apply {
                this.setDiffCallback(VotingDataDiffUtil())
                findViewById<RecyclerView>(R.id.pb_player_list)?.adapter = this
                this.setOnItemClickListener(onVoteClickListener)
            }
            miniVoteAdapter = BattleUserAdapter(mContext).apply {
                this.setDiffCallback(VotingDataDiffUtil())
                findViewById<RecyclerView>(R.id.pb_minimum_player_list)?.adapter = this
                this.setOnItemClickListener(onVoteClickListener)
            }
        }

        findViewById<GroupEx>(R.id.pb_score_manager)?.setEnableAndAlpha(true, 1f)
        findViewById<PBTiebreakerCountdown>(R.id.pb_end).isEnabled = true
        findViewById<PBTiebreakerCountdown>(R.id.pb_end).updateMyRole(asModerator, battleEntity)

        // updateMyRole returns early when the role has not changed, so a first audience init
        // leaves role-based views as the layout set them.
        this.updateMyRole(asModerator)
        updateVotingVisible(battleEntity.showVote)

        // Audience members always start minimized; a moderator keeps the current size.
        if (!asModerator) {
            setMiniSize(true)
        }

        show()

        if (showTips == 0) {
            // After one second the tooltip points at the expand icon when minimized, otherwise at
            // the minimize icon.
            uiScope.launch {
                delay(1000)
                tooltips = LocatedBottomPopupWindow(mContext).apply{
                    show(if (isMiniSize()) findViewById<AppCompatImageView>(R.id.pb_minimum_expand) else findViewById<ImageView>(R.id.pb_minimum), if (isMiniSize()) mContext.getString(R.string.expand_pb_monitor) else mContext.getString(R.string.pb_monitor_minimum_tip), 0, 10.dp)
                }
            }
            showTips = 1
        }

        // After one second the phase is replayed: a published battle shows its result, and a
        // future closeTime resumes the tiebreaker with the time left.
        uiScope.launch {
            delay(1000)

            when {
                battleEntity.publishResult == 1 -> {
                    publishVoteResult()
                }

                battleEntity.closeTime > MessageIdGenerator.now() -> {
                    startTiebreaker(battleEntity.closeTime)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Only the MainScope is cancelled here, since the activity's lifecycleScope ends with the
        // activity.
        if (mContext !is BaseActivity && uiScope.isActive) {
            uiScope.cancel()
        }
        super.onDetachedFromWindow()
    }

    fun publishVoteResult() {
        // Sets the cached entity to published with votes shown, so vote taps are ignored and
        // percentages stay visible.
        currentBattle?.publishResult = 1
        currentBattle?.showVote = 1

        findViewById<ConstraintLayout>(R.id.pb_root)?.setBackgroundResource(publishBg)

        // Score controls are disabled and shown at half alpha once results are out.
        findViewById<GroupEx>(R.id.pb_score_manager)?.setEnableAndAlpha(false, 0.5f)

        findViewById<PBTiebreakerCountdown>(R.id.pb_end)?.setPublicResultStart()

        updateVotingVisible(1)

        // Only the list that is showing is scrolled.
        if (isMiniSize()) {
            miniVoteAdapter?.scrollToTop()
        } else {
            voteAdapter?.scrollToTop()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showPaidBattle(battleEntity: BattleEntity) {
        voteAdapter?.setBattleEntity(battleEntity)
        miniVoteAdapter?.setBattleEntity(battleEntity)
    }

    /**
     * After this, hasInit is false and currentBattle is null, so the next initPaidBattle counts as
     * a new battle.
     */
    fun release() {
        currentBattle = null
        actionHandler = null

        voteAdapter?.setList(emptyList())
        miniVoteAdapter?.setList(emptyList())

        hide()
    }

    @SuppressLint("SetTextI18n")
    fun updateVoting(battleEntity: BattleEntity) {
        voteAdapter?.setBattleEntity(battleEntity)
        miniVoteAdapter?.setBattleEntity(battleEntity)
    }

    fun animateVotesIncreased(playerId: String) {
        isMiniSize().let {
            // Only the list that is showing scrolls to the player whose votes went up.
            if (it) miniVoteAdapter?.scrollToPlayer(playerId) else voteAdapter?.scrollToPlayer(playerId)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateVotingVisible(showVote: Int) {
        // Percentages show if votes are public, the viewer is the moderator, or the result is
        // published; for an audience member with showVote 0 and no result they stay hidden, while
        // the switch follows showVote alone.
        val visible = showVote == 1 || asModerator || currentBattle?.publishResult == 1
        voteAdapter?.setShowPercent(visible)
        miniVoteAdapter?.setShowPercent(visible)
        currentBattle?.showVote = showVote
        findViewById<SwitchCompat>(R.id.pb_score_switch)?.isChecked = showVote == 1
    }

    fun startTiebreaker(closeTime: Long) {
        // remainTime is closeTime minus now; closeTime is saved on the entity so the end button
        // and vote taps see the tiebreaker.
        val remainTime = closeTime - MessageIdGenerator.now()
        currentBattle?.closeTime = closeTime
        findViewById<PBTiebreakerCountdown>(R.id.pb_end)?.isEnabled = true
        findViewById<PBTiebreakerCountdown>(R.id.pb_end)?.startCountdown(remainTime)

        if (asModerator.not()) {
            startTiebreakerForAudience(remainTime)
        }

        findViewById<CustomLottieView>(R.id.pb_fire)?.apply{
            show()
            playAnimation()
        }

        findViewById<ConstraintLayout>(R.id.pb_root)?.setBackgroundResource(tiebreakerBg)
    }
    private fun startTiebreakerForAudience(remainTime: Long) {
        // The ViewStub is inflated once and the countdown view is kept for later tiebreakers.
        if (pbAudienceCountdown == null) {
            pbAudienceCountdown = findViewById<ViewStub>(R.id.pb_audience_count_down)?.inflate() as? PBAudienceTiebreakerCountdown?
        }
        pbAudienceCountdown?.apply {
            this.show()
            this.startCountdown(remainTime)
            onEndListener = onTiebreakerEndListener

            // The title row is hidden while the audience countdown runs; the end listener shows it
            // again.
            this@PaidBattleMonitor.findViewById<Group>(R.id.pb_title_row)?.hide()
        }
    }

    fun updateMyRole(asModerator: Boolean = this.asModerator) {
        // Called with no argument, the role is unchanged and this always returns early.
        if (currentBattle == null || voteAdapter == null || this.asModerator == asModerator) {
            return
        }
        this.asModerator = asModerator

        // The guard above rules out a null currentBattle here and in the later uses.
        findViewById<PBTiebreakerCountdown>(R.id.pb_end).updateMyRole(asModerator, currentBattle!!)
        findViewById<SwitchCompat>(R.id.pb_score_switch).setVisibleOrGone(asModerator.not())

        // only for moderator
        if (asModerator) {
            findViewById<GroupEx>(R.id.pb_score_manager).show()
            findViewById<SemiBoldTextView>(R.id.pb_score_hidden_hint).setVisibleOrGone(asModerator.not() || currentBattle?.showVote == 1)
        } else {
            findViewById<GroupEx>(R.id.pb_score_manager).hide()
            findViewById<SemiBoldTextView>(R.id.pb_score_hidden_hint).hide()
        }

        // While a tiebreaker runs, the moderator loses the title row and the audience countdown,
        // and an audience member gets the countdown restarted with the time left, which hides the
        // title row again.
        if (currentBattle!!.closeTime > MessageIdGenerator.now()) {
            findViewById<Group>(R.id.pb_title_row).setVisibleOrGone(asModerator.not())

            if(asModerator) {
                pbAudienceCountdown?.apply {
                    hide()
                }
            }
            else {
                startTiebreakerForAudience(currentBattle!!.closeTime - MessageIdGenerator.now())
            }
        }

        // Unlike updateVotingVisible, this does not check publishResult when setting percentages.
        voteAdapter?.setShowPercent(asModerator || currentBattle?.showVote == 1)
        miniVoteAdapter?.setShowPercent(asModerator || currentBattle?.showVote == 1)
    }

    /**
     * Calls go out to the host; apart from the close path, which also calls release, the monitor
     * does not change its own state after calling these.
     */
    interface ActionHandler {
        fun onTiebreakerStart()
        fun onVoteWanted(userGuid: String)
        fun onPublishResultWanted()
        fun onCloseWanted()
        fun onChangeShowScore(newShow: Boolean)
        fun onTiebreakerEnd()
        fun onShowPlayerList()
    }
}
