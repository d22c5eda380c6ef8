/*
 * Binds battle users as avatar-and-handle rows where the user can pick one and raise that user's
 * wanted vote count by tapping again. A tap records the selection and notifies the click listener.
 * The previously selected row is redrawn through a partial update with payload 1. The selection
 * can also be set from outside. That path and the tap path both repaint through updateSelection.
 */
package app.battle

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.listener.OnItemClickListener
import app.util.loadAvatar
import app.util.setVisibleOrGone
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.paidbattle.BattleUser

class BattleUserSelectAdapter(context: Context, private val clickListener: OnItemClickListener<BattleUser>) :
    BaseAdapter<BattleUser>(context, R.layout.view_battle_user_select) {

    /**
     * Matched against rows by guid when drawing the check mark, and by list position when finding
     * which row to redraw.
     */
    private var selectedUser: BattleUser? = null

    override fun onUpdate(helper: BaseViewHolder2, item: BattleUser, i: Int) {
        helper.getView<ImageView>(R.id.iv_select_avatar)?.apply {
            loadAvatar(mContext, item.avatar_small)
        }
        helper.setText2(R.id.tv_select_name, "@" + item.username)
        helper.setItemOnClick(View.OnClickListener { view ->
            handleItemClick(item, i, helper, view)
        })
        updateSelection(helper, item)
    }

    private fun handleItemClick(item: BattleUser, i: Int, helper: BaseViewHolder2, view: View) {
        val previous = selectedUser
        val previousIndex = mData.indexOf(previous)
        selectedUser = item
        // Tapping a new row starts its wanted votes at 1, and each further tap on the same row
        // adds one. For example, two taps on row 2 give 1 and then 2.
        if (previousIndex != i) {
            item.currentVoteWanted = 1
        } else {
            item.currentVoteWanted++
        }
        // The old row is redrawn with the selection payload so its check mark clears. If the same
        // row was tapped, it gets this payload too.
        if (previousIndex != -1) {
            notifyItemChanged(previousIndex, 1)
        }
        clickListener.onItemClicked(i, item)
        updateSelection(helper, item)
    }

    /**
     * Redraws only the selection-dependent views. The check mark and the vote count label are
     * driven by opposite conditions on whether this row matches the current selection.
     */
    private fun updateSelection(helper: BaseViewHolder2, user: BattleUser) {
        helper.setVisibleState(R.id.iv_select_checked, user.guid == selectedUser?.guid)
        helper.getView<TextView>(R.id.tv_select_votes)?.apply {
            setVisibleOrGone(user.guid != selectedUser?.guid)
            text = user.currentVoteWanted.toString()
        }
    }

    /**
     * Redraws the old row, unless it is the same as the new one, and then the new row. Rows that
     * are not in the list, and a null user, are skipped.
     */
    fun setSelectedUser(user: BattleUser?) {
        val lastIndex = selectedUser?.let {
            mData.indexOf(it)
        } ?: -1
        val currentIndex = user?.let { mData.indexOf(user) } ?: -1
        selectedUser = user
        if (lastIndex != -1 && lastIndex != currentIndex) {
            notifyItemChanged(lastIndex, 1)
        }
        if (currentIndex != -1) {
            notifyItemChanged(currentIndex, 1)
        }
    }

    /**
     * Only payload 1 is handled here. Any other payload, or an empty payload list, leaves the row
     * unchanged.
     */
    override fun onItemContentChanged(helper: BaseViewHolder2, i: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            return
        }
        val payload = payloads.first()
        if (payload is Int && 1 == payload) {
            updateSelection(helper, mData[i])
        }
    }
}
