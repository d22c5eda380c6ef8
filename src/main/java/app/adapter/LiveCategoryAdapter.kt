/*
 * Shows selectable category chips with a 20dp icon, where the select flag picks the background and
 * text color. A tap or selectCategory clears every flag, marks one row and redraws the whole list,
 * since the previously selected row must change too.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import app.util.DensityUtil
import app.util.loadImageWithOptions
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.LiveCategoryEntity

class LiveCategoryAdapter(context: Context) : BaseAdapter<LiveCategoryEntity>(context, R.layout.item_live_category) {
    private val imageOptions = com.bumptech.glide.request.RequestOptions().override(DensityUtil.dp(20))

    /**
     * The listener is called after the flags change but before the redraw, and it receives only
     * the position.
     */
    private fun onCategoryClick(item: LiveCategoryEntity, position: Int, view: android.view.View) {
        for (categoryEntity in data) {
            categoryEntity.select = false
        }
        item.select = true
        itemClickListener?.onItemClick(position)
        notifyDataSetChanged()
    }

    override fun onUpdate(helper: BaseViewHolder2, item: LiveCategoryEntity, position: Int) {
        // 加载图标
        helper.getView<ImageView>(R.id.img_category).loadImageWithOptions(mContext, item.img_url, imageOptions)

        // 设置名称
        helper.setText2(R.id.title, item.name)

        // 设置背景
        helper.setBackgroundRes(R.id.layoutMain,
            if (item.select) R.drawable.shape_bg_btn_active
            else R.drawable.shape_bg_btn_disable
        )

        // 设置文本颜色
        helper.setTextColor(R.id.title,
            if (item.select) Color.parseColor("#FFFFFF")
            else Color.parseColor("#4E4B66")
        )

        // 设置点击事件
        helper.setOnClick(R.id.layoutMain) { view ->
            onCategoryClick(item, position, view)
        }
    }

    fun selectCategory(entity: LiveCategoryEntity) {
        // An empty or null list returns early. indexOf matches by equals, and other rows are
        // cleared so only one stays selected.
        if (mData.isNullOrEmpty()) return
        val index = mData.indexOf(entity)
        // A category that is missing or already selected causes no redraw, and unlike a tap this
        // path never calls the item listener.
        if (index != -1 && !mData[index].select) {
            for (categoryEntity in mData) {
                categoryEntity.select = false
            }
            mData[index].select = true
            // Full refresh, because the row losing its selection is not tracked.
            notifyDataSetChanged()
        }
    }
}
