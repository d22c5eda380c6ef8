/*
 * Lists players with a selected mark for anyone whose guid appears in the selection list passed
 * in. That list is read on every bind, so changing it and then calling notifySelectionChanged
 * redraws just that row's mark. Paging comes from the library's load-more module.
 */
package app.battle

import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.util.Loggable
import app.util.loadSmallAvatarFromFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.prilevel.app.R
import net.prilevel.app.entry.user.BaseUserInfo

internal open class SelectablePlayerAdapter(private val fragment: Fragment, private val selectedPlayers: List<BaseUserInfo>) :
        BaseQuickAdapter<BaseUserInfo, BaseViewHolder>(R.layout.view_battle_player), LoadMoreModule, Loggable {

    override fun convert(holder: BaseViewHolder, item: BaseUserInfo) {
        holder.setText(R.id.tv_player_name, item.first_name + " " + item.last_name)
        holder.setText(R.id.tv_username, "@" + item.username)
        holder.getView<ImageView>(R.id.iv_player_avatar).loadSmallAvatarFromFragment(fragment, item.avatar_small)
        refreshSelection(holder, item)
    }

    /**
     * Partial updates redraw only the selection mark and skip the name and avatar.
     */
    override fun convert(holder: BaseViewHolder, item: BaseUserInfo, payloads: List<Any>) {
        refreshSelection(holder, item)
    }

    protected open fun refreshSelection(holder: BaseViewHolder, item: BaseUserInfo) {
        // Selection is matched by guid rather than by object identity, so a different copy of the
        // same player still counts as selected.
        val selectedIndex = selectedPlayers.indexOfFirst { it.guid == item.guid }

        holder.setVisible(R.id.iv_selected, selectedIndex != -1)
        holder.itemView.isSelected = selectedIndex != -1
    }

    /**
     * Players not in the list are ignored. Adding the header count turns the data index into the
     * adapter position.
     */
    fun notifySelectionChanged(player: BaseUserInfo) {
        val index = data.indexOfFirst { it.guid == player.guid }.takeIf { it != -1 }
                ?: return
        notifyItemChanged(index + headerLayoutCount, selectionPayload)
    }

    companion object {
        private const val selectionPayload = 1
    }
}
