/*
 * Shows battle participants with avatar, handle and a colored vote bar. The rows switch between
 * entry order and a percent mode sorted by votes. setBattleEntity stores the users and vote total,
 * and setShowPercent swaps the displayed list using that stored data. Callers then trigger effects
 * through partial updates: payload 11 plays the vote animation, 12 plays a long pulse, and 2
 * rebinds only the bar. The scroll helpers send payloads 11 and 12 after scrolling.
 */
package app.battle

import android.animation.Animator
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import anim.EmptyAnimatorListener
import app.util.Loggable
import app.util.loadAvatar
import app.util.show
import app.util.setVisibleOrGone
import app.util.setVisibleOrInvisible
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.prilevel.app.R
import net.prilevel.app.entry.paidbattle.BattleEntity
import net.prilevel.app.entry.paidbattle.BattleUser
import net.prilevel.app.widget.VotePercentView

internal open class BattleVoteAdapter(context: Context, layoutResId: Int = R.layout.view_battle_user) : BaseQuickAdapter<BattleUser, BaseViewHolder>(layoutResId), Loggable {

    /**
     * Holds the users in their original order, so percent mode can be turned off again. The sorted
     * list holds the same user objects.
     */
    private var battleUsers: List<BattleUser> = emptyList()
    private var showPercent: Boolean = false
    private var totalVotes: Int = 0

    private fun bindVotePercent(user: BattleUser, holder: BaseViewHolder) {
        // The color cycles through the 18 entries by position. For example, position 20 uses index
        // 2.
        val color = rankColors[holder.adapterPosition % rankColors.size].toInt()
        holder.getView<VotePercentView>(R.id.v_percent).run {
            enablePercent = showPercent
            setVotePercent(user.votePercent, color)
        }
        // The vote count label is optional in the layout and is shown, with the count, only in
        // percent mode (setVisibleOrGone's argument says whether to hide it).
        holder.getViewOrNull<TextView>(R.id.tv_votes)?.apply {
            setVisibleOrGone(!showPercent)
            if (showPercent) {
                backgroundTintList = ColorStateList.valueOf(color)
                text = user.votes.toString()
            }
        }
    }

    private fun startVoteAnimation(holder: BaseViewHolder, adapter: BattleVoteAdapter) {
        holder.getView<LottieAnimationView>(R.id.lottie_vote).apply {
            show()
            playAnimation()
        }
        holder.getView<View>(R.id.v_percent).run {
            val ivAvatar = holder.getView<View>(R.id.iv_avatar)
            clearAnimation()
            ivAvatar.clearAnimation()
            startAnimation(adapter.shortPulseAnimation)
            ivAvatar.startAnimation(adapter.shortPulseAnimation)
        }
    }

    private fun startRankAnimation(holder: BaseViewHolder, adapter: BattleVoteAdapter) {
        holder.getView<View>(R.id.v_percent).run {
            val ivAvatar = holder.getView<View>(R.id.iv_avatar)
            val tvName = holder.getView<View>(R.id.tv_name)
            clearAnimation()
            ivAvatar.clearAnimation()
            tvName.clearAnimation()
            startAnimation(adapter.longPulseAnimation)
            ivAvatar.startAnimation(adapter.longPulseAnimation)
            tvName.startAnimation(adapter.longPulseAnimation)
        }
    }

    /**
     * A null user list returns early and keeps the previous state. Outside percent mode the list
     * is set only when empty, so later calls there update just the stored users and total.
     */
    fun setBattleEntity(battle: BattleEntity) {
        val users = battle.userList ?: return
        battleUsers = users
        totalVotes = battle.totalVotes
        if (showPercent) {
            val sortedUsers = users.sortedByDescending { it.votes }
            for (voteUser in sortedUsers) {
                // Uses float division, so 30 of 120 votes gives 0.25. A zero total gives NaN or
                // infinity rather than throwing. This writes into the shared user objects.
                voteUser.votePercent = voteUser.votes.toFloat() / totalVotes
            }
            setDiffNewData(sortedUsers.toMutableList())
        } else if (data.isEmpty()) {
            setList(battleUsers)
        }
    }

    /**
     * The flag is stored even while the list is empty, so the next setBattleEntity call follows
     * it.
     */
    fun setShowPercent(enablePercent: Boolean) {
        if (enablePercent == showPercent) return
        showPercent = enablePercent
        if (data.isEmpty()) return

        if (enablePercent) {
            val finalUsers = battleUsers.sortedByDescending { it.votes }
            for (voteUser in finalUsers) {
                voteUser.votePercent = voteUser.votes.toFloat() / totalVotes
            }
            setList(finalUsers)
        } else {
            setList(battleUsers)
        }
    }

    /**
     * Works only in percent mode. The scroll uses the data index, while the notify adds the header
     * count to reach the adapter position.
     */
    fun scrollToPlayer(playerId: String) {
        if (!showPercent) {
            return
        }
        val user = data.firstOrNull { it.guid == playerId } ?: return
        val loadingIndex = getItemPosition(user).takeIf { it != -1 } ?: return
        recyclerViewOrNull?.smoothScrollToPosition(loadingIndex)
        notifyItemChanged(loadingIndex + headerLayoutCount, lottiePayload)
    }

    /**
     * Sorting does not change the size, so this checks that there are at least two users. It then
     * pulses the first adapter position.
     */
    fun scrollToTop() {
        if (battleUsers.sortedByDescending { it.votes }.size > 1) {
            recyclerViewOrNull?.smoothScrollToPosition(0)
            notifyItemChanged(0, pulsePayload)
        }
    }

    override fun convert(holder: BaseViewHolder, item: BattleUser) {
        holder.getView<ImageView>(R.id.iv_avatar).loadAvatar(context, item.avatar_small)
        holder.getView<TextView>(R.id.tv_name).text = "@" + item.username
        val view = holder.getView<LottieAnimationView>(R.id.lottie_vote)
        // Rows are recycled, so old listeners are cleared first. Otherwise each rebind would stack
        // another end listener on the same view.
        view.removeAllAnimatorListeners()
        view.addAnimatorListener(object : EmptyAnimatorListener() {
            override fun onAnimationEnd(animation: Animator?) {
                view.setVisibleOrInvisible(true)
            }
        })
        bindVotePercent(item, holder)
    }

    /**
     * The library routes binds here only with non-empty payloads, so the first entry is read
     * directly. The animations are posted so they start after the current bind pass.
     */
    override fun convert(holder: BaseViewHolder, item: BattleUser, payloads: List<Any>) {
        if (payloads[0] == lottiePayload) {
            holder.itemView.post {
                startVoteAnimation(holder, this)
            }
        } else if (payloads[0] == 2) {
            bindVotePercent(item, holder)
        } else if (payloads[0] == pulsePayload) {
            holder.itemView.post {
                startRankAnimation(holder, this)
            }
        }
    }

    companion object {
        private const val lottiePayload = 11
        private const val pulsePayload = 12

        /**
         * Row colors, picked by adapter position.
         */
        private val rankColors = arrayOf(
                0xFF00CEAC, 0xFFFFA900, 0xFF8333F4, 0xFFF1044B, 0xFF34A654,
                0xFF3D5AFE, 0xFF4E342E, 0xFF00B8D4, 0xFFAEEA00, 0xFF455A64,
                0xFFFF70B4, 0xFF8E1717, 0xFFB76924, 0xFF4E1795, 0xFF0E6125,
                0xFF007B8D, 0xFFAE2E6B, 0xFF739A00
        )
    }

    /**
     * Scales views to 125% about their center for 200 ms and then reverses, for 400 ms in total.
     * One instance is shared by every row and view it runs on.
     */
    private val shortPulseAnimation: ScaleAnimation by lazy {
        ScaleAnimation(1f, 1.25f, 1f, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 200
            repeatCount = 1
            repeatMode = Animation.REVERSE
        }
    }

    /**
     * Runs 24 passes of 400 ms, about 9.6 s. The count is even, so the reverse mode finishes back
     * at normal scale.
     */
    private val longPulseAnimation: ScaleAnimation by lazy {
        ScaleAnimation(1f, 1.25f, 1f, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 400
            repeatCount = 23
            repeatMode = Animation.REVERSE
        }
    }
}
