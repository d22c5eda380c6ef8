/*
 * Binds recharge-history rows and picks one of two blocks by action_note. Any note other than the
 * exact text "Recharge" shows a bundled logo and the gold amount in the logo block. "Recharge"
 * shows the remote image, with the note and the gold in the other block.
 */
package app.adapter

import android.content.Context
import app.common.TimeUtils
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.RechargeHistoryEntity

class RechargeHistoryAdapter(context: Context) : BaseAdapter<RechargeHistoryEntity>(context, R.layout.item_recharge_history) {
    override fun onUpdate(helper: BaseViewHolder2?, item: RechargeHistoryEntity, position: Int) {
        helper?.run {
            if("Recharge" != item.action_note){
                this.setImageRes(R.id.iv_item_recharge_logo, R.drawable.logo_payme)
                this.setVisibleOrGone(R.id.ll_item_recharge_logo, true)
                this.setVisibleOrGone(R.id.ll_item_not_recharge, false)
                this.setText2(R.id.tv_item_recharge_value,item.get_gold)
            }else{
                this.setImageUrl(R.id.iv_item_recharge_logo, item.img_url)
                this.setVisibleOrGone(R.id.ll_item_recharge_logo, false)
                this.setVisibleOrGone(R.id.ll_item_not_recharge, true)
                this.setText2(R.id.tv_item_not_recharge_value, item.action_note)
                this.setText2(R.id.tv_item_not_recharge_value2, item.get_gold)
            }
            // Runs after either branch, so tv_item_not_recharge_value2 holds get_gold whichever
            // block is visible.
            this.setText2(R.id.tv_item_not_recharge_value2, item.get_gold)
            // create_ts is multiplied by 1000 before formatting, e.g. 86400 becomes 86400000, and
            // is then printed as day/month/year.
            this.setText2(R.id.tv_item_recharge_date, TimeUtils.formatTime(item.create_ts*1000, "dd/MM/yyyy"))
        }
    }
}
