/*
 * Binds Goods into grid cells with cover, selling price, title, sold-out badge and, for discounted
 * items, the original price with its off text. A stock of zero marks the item sold out, which both
 * shows the badge and swaps the cover to the grayscale option set. Clicks go to the listener set
 * through setListener; with none set, a click does nothing. Covers use a square size of a third of
 * the screen width minus 64 dp, e.g. 296 when the width is 1080 and dp(64) is 192.
 */
package app.shop.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.common.GrayscaleTransformation
import app.common.ScreenUtils
import app.util.DensityUtil
import app.util.loadImageWithOptions
import app.util.setPriceText
import app.listener.OnItemClickListener
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.commerce.Goods
import com.bumptech.glide.request.RequestOptions

/**
 * 商品适配器
 */
open class GoodsAdapter(context: Context) : BaseAdapter<Goods>(context, R.layout.shop_item_goods) {

    /**
     * 商品点击监听器
     */
    private var listener: OnItemClickListener<Goods>? = null

    /**
     * 图片宽度
     */
    private val imageSize = (ScreenUtils.getScreenWidth(mContext) - DensityUtil.dp(64)) / 3

    /**
     * 商品预览图加载配置
     */
    private val defaultOptions: RequestOptions = RequestOptions()
        .override(imageSize, imageSize * 1)
        .encodeQuality(30)
        .placeholder(R.mipmap.logo)

    /**
     * 商品预览图加载配置
     */
    private val transformedOptions: RequestOptions = RequestOptions()
        .override(imageSize, imageSize * 1)
        .encodeQuality(30)
        .transform(GrayscaleTransformation())
        .placeholder(R.mipmap.logo)

    override fun onUpdate(helper: BaseViewHolder2, item: Goods, position: Int) {

        helper.itemView.setOnClickListener {
            // The listener gets the element read from mData at click time, at the position
            // captured when the cell was bound.
            listener?.onItemClicked(position, mData[position])
        }

        // Only exactly zero counts; a negative stock is not treated as sold out.
        val isSoldOut = item.stock == 0

        val image = item.image
        // Only the first image of the list is loaded; a null or empty list starts no load.
        if (!image.isNullOrEmpty()) {
            val imageView = helper.getView<ImageView>(R.id.ig_cover)
            imageView.loadImageWithOptions(mContext, image.first(), if (isSoldOut) transformedOptions else defaultOptions)
        }

        val tvCurrPrice = helper.getView<TextView>(R.id.ig_sale_price_text)
        tvCurrPrice.setPriceText(item.sellingPrice, true)

        helper.setText2(R.id.titleTextView, item.title)
        helper.setVisibleOrGone(R.id.soldOutTextView, isSoldOut)

        // A discount needs the selling price strictly below the original price, e.g. 80 against
        // 100; equal prices hide the discount block.
        val isDiscounted = item.sellingPrice < item.originalPrice
        helper.setVisibleState(R.id.layoutDiscount, isDiscounted)

        if (isDiscounted) {
            val tvOrigPrice = helper.getView<TextView>(R.id.ig_original_price)
            tvOrigPrice.setPriceText(item.originalPrice, true, true)
            helper.setText2(R.id.tvOrigDiscount, item.offText)
            helper.setVisibleState(R.id.layoutDiscount, true)
        } else {
            helper.setVisibleState(R.id.layoutDiscount, false)
        }
    }

    fun setListener(listener: OnItemClickListener<Goods>?) {
        this.listener = listener
    }

}
