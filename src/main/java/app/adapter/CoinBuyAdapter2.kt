/*
 * Binds each CoinBuyEntity to a row of the item_coin_buy2 layout, showing its image, coin and
 * price, and passes a row tap with its position and item to buyListener.
 */
package app.adapter

import android.content.Context
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.CoinBuyEntity
import app.listener.OnItemClickListener

class CoinBuyAdapter2(context: Context) : BaseAdapter<CoinBuyEntity>(context, R.layout.item_coin_buy2) {

    override fun onUpdate(helper: BaseViewHolder2?, item: CoinBuyEntity, position: Int) {
        helper?.run {
            this.setImageUrl(R.id.iv_coin_buy2, item.image)
            this.setText2(R.id.tv_coin_buy2_price, item.coin)
            this.setText2(R.id.tv_coin_buy2_note, item.price)
            this.setOnClick(R.id.rl_coin_buy2) {
                buyListener?.onItemClicked(position, item)
            }
        }
    }

    /**
     * Read at tap time, so a listener set after binding still applies; while null, taps do
     * nothing.
     */
    var buyListener: OnItemClickListener<CoinBuyEntity>? = null
}
