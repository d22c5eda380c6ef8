/*
 * Binds each share link into an item_show_link row, showing an icon chosen from the URL, the link
 * name and the address. The delete button is shown only when the entity allows deletion. Taps on
 * the content area reach the optional listener as item clicks, and taps on delete reach it as
 * share-link actions. removeItem drops an entity from the backing list and animates its removal.
 */
package net.prilevel.app.adapter.base

import android.content.Context
import app.listener.OnItemClickListener
import app.util.isInstagramUrl
import app.util.isSpotifyUrl
import app.util.isYoutubeUrl
import net.prilevel.app.R
import net.prilevel.app.entry.ShareLinkEntity

class ShareLinkAdapter(mContext: Context) : BaseAdapter<ShareLinkEntity>(mContext, R.layout.item_show_link) {

    interface ShareLinkActionListener : OnItemClickListener<ShareLinkEntity> {
        fun onShareLinkAction(position: Int, entity: ShareLinkEntity)
    }

    private var listener: ShareLinkActionListener? = null

    fun setListener(listener: ShareLinkActionListener?) {
        this.listener = listener
    }

    override fun onUpdate(helper: BaseViewHolder2, item: ShareLinkEntity, position: Int) {
        helper.setVisibleOrGone(R.id.btnDelete, item.delete_able)

        // The checks run in order, so a URL that passes more than one test gets the first matching
        // icon; anything unmatched gets the web icon.
        when {
            isYoutubeUrl(item.url) -> helper.setImageRes(R.id.ivIcon, R.drawable.ic_chat_action_youtube)
            isInstagramUrl(item.url) -> helper.setImageRes(R.id.ivIcon, R.drawable.ic_chat_action_instagram)
            isSpotifyUrl(item.url) -> helper.setImageRes(R.id.ivIcon, R.drawable.ic_chat_action_spotify)
            else -> helper.setImageRes(R.id.ivIcon, R.drawable.ic_chat_action_web)
        }

        helper.setText2(R.id.tvName, item.url_name)
        helper.setText2(R.id.tvAddress, item.url)
        helper.setOnClick(R.id.layoutContent) { listener?.onItemClicked(position, item) }
        helper.setOnClick(R.id.btnDelete) { listener?.onShareLinkAction(position, item) }
    }

    fun removeItem(entity: ShareLinkEntity) {
        val index = mData.indexOf(entity)
        // The entity is found by equality, so an entity not in the list gives index -1 and nothing
        // changes.
        if (index >= 0 && index < mData.size) {
            mData.remove(entity)
            notifyItemRemoved(index)
        }
    }
}
