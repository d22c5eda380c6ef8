/*
 * Binds rows of a transaction history: alternating row state, the ordered goods' cover, title and
 * off text, quantity, payment channel, a spelled-out date and the payment amount. Date parts come
 * from three default-locale formatters created once per adapter and joined with " de ". Because
 * onItemContentChanged is empty, payload updates leave the row as it is.
 */
package app.shop.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.util.DensityUtil
import app.util.hide
import app.util.loadImageWithOptions
import app.util.setPriceText
import app.util.show
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.commerce.Order
import text.StringUtils
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 交易记录适配器
 */
class OrderAdapter(context: Context) : BaseAdapter<Order>(context, R.layout.shop_item_order_info) {

    /**
     * 年格式化工具
     */
    private val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    /**
     * 月格式化工具
     */
    private val monthFormat = SimpleDateFormat("MMM", Locale.getDefault())
    /**
     * 日格式化工具
     */
    private val dayFormat = SimpleDateFormat("d", Locale.getDefault())

    override fun onUpdate(helper: BaseViewHolder2, item: Order, position: Int) {
        // Odd positions are marked selected, so rows 1, 3 and 5 differ from rows 0, 2 and 4.
        helper.itemView.isSelected = position % 2 != 0

        // With null goods, no cover, title or off text is set for this row.
        item.goods?.let { goods ->
            goods.image?.let {
                if (it.isNotEmpty()) {
                    helper.getView<ImageView>(R.id.order_goods_cover).loadImageWithOptions(
                        mContext, it.first(),
                        RequestOptions().override(DensityUtil.dp(60), DensityUtil.dp(85))
                    )
                }
            }
            helper.setText2(R.id.shopItemTitleTextView, goods.title)

            val offText = helper.getView<TextView>(R.id.offTextTextView)
            if (null != offText) {
                // The off text shows only when the selling price is strictly below the original
                // price.
                if (goods.sellingPrice < goods.originalPrice) {
                    offText.show()
                    offText.text = goods.offText
                } else {
                    offText.hide()
                }
            }
        }

        helper.setItemOnClick { itemClickListener?.onItemClick(position) }

        helper.setText2(R.id.shopItemQuantityTextView, "${item.count}x")
        helper.setText2(R.id.walletTypeTextView, item.channelTitle)
        // createdAt is taken as seconds and multiplied by 1000 for the formatters, which expect
        // milliseconds; the text reads day, short month name and year with " de " between them.
        helper.setText2(R.id.orderDateTextView, "${dayFormat.format(item.createdAt * 1000)}"
                + " de ${monthFormat.format(item.createdAt * 1000)} de ${yearFormat.format(item.createdAt * 1000)}")

        helper.getView<TextView>(R.id.shopItemPriceTextView)?.let {
            // When parseNumber yields null, the price text becomes "--".
            StringUtils.parseNumber(item.paymentAmount)
                ?.let { price -> it.setPriceText(price.toDouble()) }
                ?: run { it.text = "--" }
        }
    }

    override fun onItemContentChanged(
        helper: BaseViewHolder2,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // 禁用局部刷新
    }

}
