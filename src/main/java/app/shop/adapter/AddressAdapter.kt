/*
 * Renders each delivery address as a list row and marks the one whose addressId equals the
 * selectedId given at construction; that id never changes for the adapter's life.
 */
package app.shop.adapter

import android.view.View
import android.widget.TextView
import app.util.setVisibleOrGone
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.AddressInfoEntity

/**
 * 配送地址适配器
 */
class AddressAdapter(private val selectedId: String) :
    BaseQuickAdapter<AddressInfoEntity, BaseViewHolder>(R.layout.shop_item_address) {

    override fun convert(helper: BaseViewHolder, item: AddressInfoEntity) {
        // Street and house number are joined with one space, e.g. "Main St" and "12" give "Main St
        // 12"; the next row joins city, state and zip code with commas.
        helper.setText(R.id.addressTitleTextView, item.streetAddress + " " + item.houseNumber)
        helper.getView<TextView>(R.id.complementTextView)?.let {
            it.text = item.complement
            it.setVisibleOrGone(item.complement.isEmpty())
        }
        helper.setText(R.id.cityStateInfoTextView, "${item.city}, ${item.state}, ${item.zipCode}")
        // The address type label and the row's selected state use the same comparison, so only
        // rows matching selectedId show either.
        helper.setVisible(R.id.addressTypeTextView, item.addressId == selectedId)
        helper.getView<View>(R.id.itemLayout).isSelected = item.addressId == selectedId
    }

}
