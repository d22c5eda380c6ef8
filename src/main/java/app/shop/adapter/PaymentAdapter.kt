/*
 * Shows each payment card by its display number; the bank name shows only for the card whose
 * cardId equals the selectedId fixed at construction, and that card's layout is marked selected.
 */
package app.shop.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.Payment

/**
 * 支付卡片信息
 */
class PaymentAdapter(private val selectedId: String) : BaseQuickAdapter<Payment, BaseViewHolder>(R.layout.shop_item_payment) {

    override fun convert(helper: BaseViewHolder, item: Payment) {
        helper.setText(R.id.paymentCodeTextView, item.displayNum)
        helper.setVisible(R.id.bankNameTextView, item.cardId == selectedId)
        // 只有一个选项时自动高亮
        helper.getView<View>(R.id.paymentItemLayout).isSelected = data.size == 1 || item.cardId == selectedId
    }

}
