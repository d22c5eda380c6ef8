/*
 * Binds best-selling goods: title, units sold, total sales, a selected state for topped items, a
 * block shown only when discounted, and dimmed rows for goods with no sales.
 */
package app.shop.adapter

import android.content.Context
import android.widget.TextView
import app.util.setPriceText
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.commerce.Goods

/**
 * 热销商品适配器
 */
open class SalesGoodsAdapter(context: Context) : BaseAdapter<Goods>(context, R.layout.shop_item_goods_info) {

    override fun onUpdate(helper: BaseViewHolder2, item: Goods, position: Int) {

        helper.setText2(R.id.tvTitle, item.title)

        helper.setText2(R.id.tvSoldCount, item.sold.toString())
        // The total is selling price times units sold, e.g. 12.5 × 4 = 50, and it is shown without
        // a currency sign.
        helper.getView<TextView>(R.id.gs_sales_money).setPriceText(item.sellingPrice * item.sold, showCurrency = false)

        val isToPping = 1 == item.isTopping
        helper.setSelectedState(R.id.vipIdTextView, isToPping)

        val isDiscounted = item.sellingPrice < item.originalPrice
        helper.setVisibleOrGone(R.id.layoutVisibility, isDiscounted)

        // Goods with no sales fade to 70% opacity.
        helper.itemView.alpha = if (item.sold > 0) 1F else 0.7F

    }

}
