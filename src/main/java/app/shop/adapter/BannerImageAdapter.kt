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
import m2.i_2
import m2.z_2
import v2.h_2

/**
 * Banner图片
 */
class BannerImageAdapter(
    private val fragment: Fragment,
    images: List<String>,
    private val useAltOptions: Boolean
) : BannerAdapter<String, BannerImageAdapter.BannerViewHolder>(images) {

    /**
     * Both option sets share the 110x152dp size; altOptions also puts GrayscaleTransformation
     * before the shared transforms.
     */
    private val options: h_2 = h_2()
        .V(DensityUtil.dp(110), DensityUtil.dp(152))
        .m0(i_2(), z_2(DensityUtil.dp(6)))

    private val altOptions: h_2 = h_2()
        .V(DensityUtil.dp(110), DensityUtil.dp(152))
        .m0(GrayscaleTransformation(), i_2(), z_2(DensityUtil.dp(6)))
        .g(f2.j_2.b)
        .i(50)

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        holder.bindImage(data)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // Each page is a bare center-cropped ImageView filling the banner; bindImage casts
        // itemView back to ImageView.
        val imageView = ImageView(parent.context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return BannerViewHolder(imageView)
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * useAltOptions is fixed per adapter, so every page uses the same option set.
         */
        fun bindImage(url: String) {
            (itemView as ImageView).loadImageWithOptionsFromFragment(fragment, url, if (useAltOptions) altOptions else options)
        }

    }

}
