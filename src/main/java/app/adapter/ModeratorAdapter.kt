/*
 * Lists moderators with avatar and full name and reports taps on the action view and the avatar to
 * lambda listeners set by the host. setModerators replaces the whole list, and its isMe flag
 * decides whether rows show and wire the action view. addModerator and removeModerator change
 * single items through the base adapter.
 */
package app.adapter

import android.content.Context
import android.widget.ImageView
import app.util.loadAvatar
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.AudienceEntity

class ModeratorAdapter(mContext: Context) : BaseAdapter<AudienceEntity>(mContext,R.layout.item_audience_follower_moderator) {
    private var onItemActionListener: ((AudienceEntity, Int) -> Unit)? = null
    private var onAvatarClickListener: ((AudienceEntity) -> Unit)? = null
    /**
     * Changed only by setModerators; true until that is first called.
     */
    private var showFollowButton = true


    fun addModerator(moderator: AudienceEntity) {
        add(moderator)
    }

    fun removeModerator(moderator: AudienceEntity) {
        remove(moderator)
    }

    fun setModerators(moderators: List<AudienceEntity>, isMe: Boolean) {
        this.showFollowButton = isMe
        replaceAll(moderators)
    }

    fun setOnItemActionListener(listener: ((AudienceEntity, Int) -> Unit)?) {
        this.onItemActionListener = listener
    }

    fun setOnAvatarClickListener(listener: ((AudienceEntity) -> Unit)?) {
        this.onAvatarClickListener = listener
    }


    override fun onUpdate(helper: BaseViewHolder2?, item: AudienceEntity, position: Int) {
        helper?.apply {
            val imgAvatar: ImageView = getView<ImageView>(R.id.item_moderation_avatar)
            imgAvatar.loadAvatar(mContext, item.avatar_small)
            // First and last name are joined with a space, so an empty last name leaves a trailing
            // space.
            setText2(R.id.item_moderation_name, item.first_name + " " + item.last_name)

            if (showFollowButton) {
                // The action click is wired only when the flag is true, and the view's visibility
                // is set from the same flag just after.
                setOnClick(R.id.item_moderation_action) {
                    onItemActionListener?.invoke(item, position)
                }
            }
            setVisibleState(R.id.item_moderation_action, showFollowButton)

            // Avatar taps pass only the item, and a null listener makes either tap do nothing.
            setOnClick(R.id.item_moderation_avatar) {
                onAvatarClickListener?.invoke(item)
            }
        }
    }
}
