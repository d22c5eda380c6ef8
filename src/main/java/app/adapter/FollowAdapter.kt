/*
 * Shows users with avatar, short name, handle and a follow toggle, and passes follow taps to an
 * outside OnItemClickListener. A tap builds a BaseUser holding the row's guid, relation_status and
 * bound position. updateFollowStatus uses a BaseUser's adapterIndex to patch that row's
 * relation_status and redraw it. The signed-in user's guid is read once at construction and hides
 * the follow button on that user's own row.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.common.UserSession
import app.listener.OnItemClickListener
import app.util.loadAvatar
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.app.App
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.user.BaseUser
import net.prilevel.app.widget.MessageUtils

class FollowAdapter(mContext: Context) : BaseAdapter<AudienceEntity>(mContext, R.layout.item_profile_follow) {
    private val selfGuid = UserSession.getGuid(App.instance)
    /**
     * While this is null, follow taps do nothing.
     */
    private var followListener: OnItemClickListener<BaseUser>? = null

    fun setOnFollowListener(b: OnItemClickListener<BaseUser>?) {
        followListener = b
    }

    fun updateFollowStatus(followStatus: BaseUser) {
        // Negative or too-large indexes are ignored instead of throwing.
        if (followStatus.adapterIndex > -1 && followStatus.adapterIndex < mData.size) {
            mData[followStatus.adapterIndex].relation_status = followStatus.relation_status
            notifyItemChanged(followStatus.adapterIndex)
        }
    }

    override fun onUpdate(helper: BaseViewHolder2, item: AudienceEntity, position: Int) {
        helper.setVisibleOrGone(R.id.btn_follow, item.guid != selfGuid)
        val img = helper.getView<ImageView>(R.id.img_avatar)
        img.loadAvatar(mContext, item.avatar_small)
        helper.setOnClick(R.id.llyt_content) { onProfileClick(item, it) }
        val lastName = item.last_name
        // For last_name "smith" the suffix is " S.", so first_name "Ann" shows as "Ann S."; an
        // empty last name adds nothing.
        val suffix = if (lastName.isEmpty()) "" else " " + Character.toUpperCase(lastName[0]) + "."
        helper.setText2(R.id.txv_name, item.first_name + suffix)
        helper.setText2(R.id.txv_username, "@" + item.username)

        // The button's selected state and its label both follow isFollowed.
        if (item.isFollowed) {
            helper.setSelectedState(R.id.btn_follow, true)
            helper.setText2(R.id.btn_follow, mContext.getString(R.string.followed))
        } else {
            helper.setSelectedState(R.id.btn_follow, false)
            helper.setText2(R.id.btn_follow, mContext.getString(R.string.follow))
        }
        // The position bound here is later sent as adapterIndex for updateFollowStatus.
        helper.setOnClick(R.id.btn_follow) { onFollowStatusClick(item, position, it) }
    }

    private fun onProfileClick(item: AudienceEntity, v: View?) {
        MessageUtils.jumpProfile(mContext, item.guid)
    }

    private fun onFollowStatusClick(item: AudienceEntity, adapterIndex: Int, v: View?) {
        val b = followListener
        if (b != null) {
            val baseUser = BaseUser()
            baseUser.guid = item.guid
            baseUser.relation_status = item.relation_status
            baseUser.adapterIndex = adapterIndex
            b.onItemClicked(adapterIndex, baseUser)
        }
    }
}
