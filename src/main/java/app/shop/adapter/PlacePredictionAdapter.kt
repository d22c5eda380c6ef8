/*
 * Lists place autocomplete predictions with a title and the full description, and reports a click
 * on the item layout to itemClickListener by position.
 */
package app.shop.adapter

import android.content.Context
import android.graphics.Color
import android.text.style.ForegroundColorSpan
import com.google.android.libraries.places.api.model.AutocompletePrediction
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2

/**
 * 地址自动转全适配器
 */
class PlacePredictionAdapter(context: Context) : BaseAdapter<AutocompletePrediction>(context, R.layout.shop_item_address_select) {

    override fun onUpdate(helper: BaseViewHolder2, item: AutocompletePrediction, position: Int) {
        // The span is applied to the parts of the primary text that match the query, so the
        // matches show in white.
        helper.setText2(R.id.title, item.getPrimaryText(ForegroundColorSpan(Color.WHITE)))
        // Passing no style and calling toString yields the full text as a plain string.
        helper.setText2(R.id.content, item.getFullText(null).toString())
        helper.setOnClick(R.id.predictionItemLayout) {
            itemClickListener?.onItemClick(position)
        }
    }

}
