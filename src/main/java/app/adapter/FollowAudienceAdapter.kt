/*
 * Binds audience rows with an avatar, a short name, a handle, and a follow button whose selected
 * state and label follow isFollowed. The follow and message buttons report through listeners set
 * by the two setters. updateRelationStatus refreshes one row after a relation change made
 * elsewhere.
 */
package app.adapter

import android.content.Context
import app.common.UserSession
import app.listener.OnItemClickListener
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.app.App
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.user.BaseUser

class FollowAudienceAdapter(mContext: Context) : BaseAdapter<AudienceEntity>(mContext, R.layout.item_follow_audience) {
    // 点击回调属性
    private var messageClickListener: OnItemClickListener<AudienceEntity>? = null
    private var followClickListener: OnItemClickListener<AudienceEntity>? = null

    /**
     * Read once when the adapter is built; the follow button stays hidden on the row whose guid
     * matches it.
     */
    private val selfGuid: String = UserSession.getGuid(App.instance)

    override fun onUpdate(helper: BaseViewHolder2, item: AudienceEntity, position: Int) {

        // 右侧关注按钮显示控制：自己guid不显示
        helper.setVisibleOrGone(R.id.btnFollowAudience, item.guid != selfGuid)

        helper.setImageUrl(R.id.imgUserAvatar, item.avatar_small)
        // Builds the first name plus the upper-cased initial of the last name: "Anna" and "smith"
        // give "Anna S.", and an empty last name gives just "Anna".
        val names = buildString {
            val lastName = item.last_name
            append(item.first_name)
            if (lastName.isNotEmpty()) {
                append(" ")
                append(item.last_name[0].uppercaseChar())
                append(".")
            }
        }
        helper.setText2(R.id.txtUserName, names.toString())
        helper.setText2(R.id.txtUserId, "@${item.username}")
        if (item.isFollowed()) {
            helper.setSelectedState(R.id.btnFollowAudience, true)
            helper.setText2(R.id.btnFollowAudience, mContext.getString(R.string.following))
        } else {
            helper.setSelectedState(R.id.btnFollowAudience, false)
            helper.setText2(R.id.btnFollowAudience, mContext.getString(R.string.follow))
        }

        //关注按钮
        helper.setOnClick(R.id.btnFollowAudience) { view ->
            followClickListener?.onItemClicked(position, item)
        }
        //消息按钮
        helper.setOnClick(R.id.imgMessageBtn) { view ->
            messageClickListener?.onItemClicked(position, item)
        }
    }


    fun setMessageClickListener(listener: OnItemClickListener<AudienceEntity>?) {
        this.messageClickListener = listener
    }

    fun setFollowClickListener(listener: OnItemClickListener<AudienceEntity>?) {
        this.followClickListener = listener
    }

    /**
     * 更新指定用户的关系状态（脏更新，不全量刷新）
     */
    fun updateRelationStatus(audienceEntity: BaseUser) {
        // 定位要更新的行
        val index = data.indexOfFirst {
            it.guid == audienceEntity.guid
        }
        if (index != -1) {
            // 仅更新字段并通知该行变更
            data[index].relation_status = audienceEntity.relation_status
            notifyItemChanged(index)
        }
    }

}
