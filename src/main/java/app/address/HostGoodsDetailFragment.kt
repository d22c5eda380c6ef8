/*
 * Read-only detail dialog for one goods item, shown to the host, with no quantity picker or buy
 * action. It takes the goods id and an optional Goods from its arguments. It then loads the id
 * through the shared viewModel and rebinds every view on each non-null selectedGoods emission.
 * Beyond the buyer view, it shows units sold, stock or a sold-out state, and a marker driven by
 * isTopping. The description gets the same leading-margin span on its first line.
 */
package app.address

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import app.shop.adapter.BannerImageAdapter
import app.util.DensityUtil
import app.util.setPriceText
import app.util.setVisibleOrGone
import com.youth.banner.Banner
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.decoration.CommerceLeadingMMarginSpan

class HostGoodsDetailFragment : BaseDialogFragment() {

    companion object FACTORY {
        fun newInstance(goodsId: String, goods: Goods? = null): HostGoodsDetailFragment {
            return HostGoodsDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("key_id", goodsId)
                    putSerializable("key_goods", goods)
                }
            }
        }
    }

    private var goodsId = ""
    private var goods: Goods? = null

    override fun getHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getLayoutId() = R.layout.fragment_host_goods_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering before loadGoods ensures the load result reaches onGoodsChanged. The
        // observer ends with the view lifecycle.
        viewModel.selectedGoods.observe(viewLifecycleOwner) { onGoodsChanged(it) }
        viewModel.loadGoods(goodsId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, which depends on goodsId being set. An empty id dismisses the
        // dialog.
        arguments?.let { b ->
            goodsId = b.getString("key_id", "")
            goods = b.getSerializable("key_goods") as? Goods
        }
        if (goodsId.isEmpty()) {
            dismiss()
        }
    }

    private fun onGoodsChanged(g: Goods?) {
        // Null emissions leave the previous binding in place.
        if (g == null) {
            return
        }
        goods = g
        bindGoods()
    }

    private fun bindGoods() {
        val g = goods ?: return
        // The discount views are updated only when sellingPrice is below originalPrice.
        if (g.sellingPrice < g.originalPrice) {
            requireView().findViewById<Group>(R.id.gd_group_discount)?.setVisibleOrGone(false)
            requireView().findViewById<SemiBoldTextView>(R.id.gd_price_discount)?.text = g.offText
            requireView().findViewById<NormalTextView>(R.id.gd_original_price)?.setPriceText(g.originalPrice, strikethrough = true)
        } else {
            requireView().findViewById<Group>(R.id.gd_group_discount)?.setVisibleOrGone(true)
        }
        // With an empty or null image list, the marker and banner keep whatever they showed
        // before.
        if (!g.image.isNullOrEmpty()) {
            val covers = g.image
            requireView().findViewById<AppCompatImageView>(R.id.gg_host_sold_out_marker).setVisibleOrGone(g.stock > 0)
            requireView().findViewById<Banner<String, BannerImageAdapter>>(R.id.gd_cover)?.apply {
                setAdapter(BannerImageAdapter(this@HostGoodsDetailFragment, covers, g.stock == 0))
            }
        }
        requireView().findViewById<SemiBoldTextView>(R.id.gd_name)?.text = g.title
        requireView().findViewById<SemiBoldTextView>(R.id.gd_sale_price)?.setPriceText(g.sellingPrice, bold = true)
        renderDescription(g.description)

        // Formats g.sold into the sold-count string.
        requireView().findViewById<SemiBoldTextView>(R.id.tv_total_sold)
                .text = getString(R.string.commerce_goods_sold_num, g.sold)

        // Stock 0 swaps in the sold-out text and background. Any other stock is shown as a number
        // in the storage string.
        if (g.stock == 0) {
            requireView().findViewById<SemiBoldTextView>(R.id.tv_gd_storage)
                .text = getString(R.string.commerce_goods_sold_out)
            requireView().findViewById<View>(R.id.gd_available).setBackgroundResource(R.drawable.bg_goods_sold_out)
        } else {
            requireView().findViewById<SemiBoldTextView>(R.id.tv_gd_storage)
                .text = getString(R.string.commerce_goods_store_num, g.stock)
        }

        // The marker is visible only when isTopping is 0.
        requireView().findViewById<ImageView>(R.id.img_top).setVisibleOrGone(g.isTopping == 0)
    }

    private fun renderDescription(s: String?) {
        if (s.isNullOrBlank()) {
            requireView().findViewById<NormalTextView>(R.id.gd_details)?.text = ""
            return
        }
        val given = s.trim().toString()
        // The leading margin span ends before the last character of the first line longer than one character
        val filled = given.trim().split("\n").firstOrNull { it.length > 1 }?.length ?: given.length
        val sp = CommerceLeadingMMarginSpan(2, DensityUtil.dp2px(126))
        val ss = SpannableString(given)
        // Example: for "Blue cap\nOne size" the first line longer than one character has 8 chars,
        // so the span covers offsets 0 to 7.
        ss.setSpan(sp, 0, filled - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<NormalTextView>(R.id.gd_details)?.apply {
            text = ss
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
