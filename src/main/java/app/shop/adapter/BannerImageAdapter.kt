/*
 * Feeds a banner carousel with String image URLs, creating one bare ImageView per page and loading
 * the URL through the given fragment. One of two fixed Glide option sets is chosen by
 * useAltOptions at construction and used for every page. Both request a 110 by 152 dp image,
 * center-cropped with 6 dp rounded corners. The alternate set turns the image gray first and
 * encodes it at quality 50.
 */
package app.shop.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.common.GrayscaleTransformation
import app.util.DensityUtil
import app.util.loadImageWithOptionsFromFragment
import com.youth.banner.adapter.BannerAdapter
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Banner图片
 */
class BannerImageAdapter(
    private val fragment: Fragment,
    images: List<String>,
    private val useAltOptions: Boolean
) : BannerAdapter<String, BannerImageAdapter.BannerViewHolder>(images) {

    private val options: RequestOptions = RequestOptions()
        .override(DensityUtil.dp(110), DensityUtil.dp(152))
        .transform(CenterCrop(), RoundedCorners(DensityUtil.dp(6)))

    /**
     * Transformations run in the listed order, so the gray filter is applied before cropping and
     * rounding.
     */
    private val altOptions: RequestOptions = RequestOptions()
        .override(DensityUtil.dp(110), DensityUtil.dp(152))
        .transform(GrayscaleTransformation(), CenterCrop(), RoundedCorners(DensityUtil.dp(6)))
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
        .encodeQuality(50)

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        holder.bindImage(data)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The view fills the whole page, while the loaded image's size comes from the request
        // options.
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return BannerViewHolder(imageView)
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindImage(url: String) {
            (itemView as ImageView).loadImageWithOptionsFromFragment(fragment, url, if (useAltOptions) altOptions else options)
        }

    }

}
