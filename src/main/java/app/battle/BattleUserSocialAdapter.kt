/*
 * Binds social profile rows for battle users: the name, avatar, handle, bio, follow state, and
 * icons for the linked social accounts.
 */
package app.battle

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.util.loadAvatarFromFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.prilevel.app.R
import net.prilevel.app.entry.paidbattle.BattleUserSocial

internal class BattleUserSocialAdapter(private val fragment: Fragment) :
    BaseQuickAdapter<BattleUserSocial, BaseViewHolder>(R.layout.view_battle_user_detail) {

    override fun convert(holder: BaseViewHolder, item: BattleUserSocial) {
        val name = item.first_name
        val last = item.last_name
        // Shortens the last name to an initial. "Ann" and "Lee" become "Ann L.". An empty last
        // name leaves "Ann " with a trailing space.
        holder.setText(R.id.tv_user_name, name + " " + (if (last.isEmpty()) "" else "${item.last_name.first()}."))
        holder.getView<ImageView>(R.id.iv_user_avatar).loadAvatarFromFragment(fragment, item.avatar_small)
        holder.setText(R.id.tv_user_name_short, "@" + item.username)
        holder.setText(R.id.tv_bio, item.intro)
        holder.getView<View>(R.id.v_follow).isSelected = item.isFollowed
        // Each social icon is removed from the layout when its link is an empty string.
        holder.setGone(R.id.iv_instagram, item.instagram.isEmpty())
        holder.setGone(R.id.iv_youtube, item.youtube.isEmpty())
        holder.setGone(R.id.iv_spotify, item.spotify.isEmpty())
    }
}
