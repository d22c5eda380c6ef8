/*
 * Shows players in the selectable player layout, but every fully bound row gets the check icon and
 * the selected state, whatever the shared selection list holds.
 */
package app.battle

import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.prilevel.app.R
import net.prilevel.app.entry.user.BaseUserInfo

internal class AlwaysSelectedPlayerAdapter(
        fragment: Fragment, selectedPlayerList: List<BaseUserInfo>) : SelectablePlayerAdapter(fragment, selectedPlayerList) {

    override fun convert(holder: BaseViewHolder, item: BaseUserInfo) {
        super.convert(holder, item)
        holder.setVisible(R.id.iv_selected, true)
        holder.itemView.isSelected = true
    }
}
