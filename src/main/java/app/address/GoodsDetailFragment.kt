/*
 * Shows one goods item in a bottom dialog and lets the user pick a quantity and go to checkout.
 * The fragment reads the goods id, plus an optional Goods, from its arguments in onCreate.
 * onViewCreated then asks the shared viewModel to load that id and observes selectedGoods. Each
 * non-null emission replaces goods and rebinds the views. The AmountView writes the chosen count
 * back into goods.selectedCount, and onBuyClicked passes that same Goods to CheckoutFragment. The
 * popup is created on the first stock-limit hit and closed in onPause.
 */
package app.address

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.shop.adapter.BannerImageAdapter
import app.util.DensityUtil
import app.util.hideKeyboard
import app.util.setPriceText
import app.util.setVisibleOrGone
import com.youth.banner.Banner
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.widget.AmountView
import net.prilevel.app.widget.LocatedPopupWindow
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.decoration.CommerceLeadingMMarginSpan

class GoodsDetailFragment : BaseDialogFragment() {

    companion object FACTORY {
        /**
         * The Goods argument is optional. It stays in goods only until selectedGoods delivers a
         * non-null value, because onGoodsChanged then replaces it.
         */
        fun newInstance(goodsId: String, goods: Goods? = null): GoodsDetailFragment {
            return GoodsDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("key_id", goodsId)
                    putSerializable("key_goods", goods)
                }
            }
        }
    }

    private var goodsId = ""
    private var goods: Goods? = null
    /**
     * Created once, on the first onNoMoreGoods call, and reused after that. Null until then, so
     * onPause only closes one that exists.
     */
    private var popup: LocatedPopupWindow? = null

    override fun getHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getLayoutId() = R.layout.fragment_goods_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CoordinatorLayout>(R.id.gd_details_content).setOnClickListener { onCloseClicked(it) }

        view.findViewById<AmountView>(R.id.gd_quantities).setOnAmountChangeListener(object : AmountView.OnAmountChangeListener {
            // Keeps the count the user picked on goods. onBuyClicked hands that object on to
            // CheckoutFragment.
            override fun onAmountChange(amountView: View, amount: Int, lastCount: Int) {
                goods?.selectedCount = amount
            }

            // Called when the user tries to go past the stock limit. The message shows
            // goods.stock, or 0 while goods is still null.
            override fun onNoMoreGoods(amountView: View) {
                if (popup == null) {
                    popup = LocatedPopupWindow(requireContext())
                }
                popup?.show(amountView, getString(R.string.commerce_store_max, (goods?.stock ?: 0).toString()), 0xFFEB5757, DensityUtil.dp2px(1))
            }
        })

        // Users with role 3 cannot buy
        val buyDisabled = viewModel.getLiveEntity()?.my_role == 3

        // A disabled buy button gets no click listener, so onBuyClicked can't be reached for these
        // users.
        if (buyDisabled) {
            view.findViewById<SemiBoldTextView>(R.id.gd_buy).isEnabled = false
        } else {
            view.findViewById<SemiBoldTextView>(R.id.gd_buy).setOnClickListener { onBuyClicked(it) }
        }

        // The observer is registered before loadGoods, so the load result is delivered here. Tying
        // it to viewLifecycleOwner drops the observer when the view is destroyed.
        viewModel.selectedGoods.observe(viewLifecycleOwner) { onGoodsChanged(it) }
        viewModel.loadGoods(goodsId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here because onViewCreated, which runs later, needs goodsId for
        // loadGoods.
        arguments?.let { b ->
            goodsId = b.getString("key_id", "")
            goods = b.getSerializable("key_goods") as? Goods
        }
        if (goodsId.isEmpty()) {
            dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the stock popup so it doesn't stay on screen over a paused fragment.
        popup?.dismiss()
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onGoodsChanged(g: Goods?) {
        // Null emissions are ignored, so the last goods shown stays bound.
        if (g == null) {
            return
        }
        goods = g
        bindGoods()
    }

    private fun bindGoods() {
        val g = goods ?: return
        // The start quantity is 1 whenever there is stock. Stock 5 gives 1, and stock 0 gives 0,
        // which also disables the buy button below.
        val amount = minOf(1, g.stock)
        requireView().findViewById<AmountView>(R.id.gd_quantities).let {
            it.setGoods_storage(g.stock)
            // Each rebind resets selectedCount to this start value, so a new emission discards the
            // count the user picked.
            g.selectedCount = amount
            it.amount = amount
        }
        requireView().findViewById<SemiBoldTextView>(R.id.gd_buy).isEnabled = amount > 0
        // Runs only when the item is discounted. It then fills in the off text and the
        // struck-through original price.
        if (g.sellingPrice < g.originalPrice) {
            requireView().findViewById<Group>(R.id.gd_group_discount)?.setVisibleOrGone(false)
            requireView().findViewById<SemiBoldTextView>(R.id.gd_price_discount)?.text = g.offText
            requireView().findViewById<NormalTextView>(R.id.gd_original_price)?.setPriceText(g.originalPrice, strikethrough = true)
        } else {
            requireView().findViewById<Group>(R.id.gd_group_discount)?.setVisibleOrGone(true)
        }
        // The banner and the sold-out marker are only touched when there are images. stock == 0
        // tells the adapter the item is sold out.
        if (!g.image.isNullOrEmpty()) {
            val covers = g.image
            requireView().findViewById<AppCompatImageView>(R.id.gg_sold_out_marker).setVisibleOrGone(g.stock > 0)
            requireView().findViewById<Banner<String, BannerImageAdapter>>(R.id.gd_cover)?.apply {
                setAdapter(BannerImageAdapter(this@GoodsDetailFragment, covers, g.stock == 0))
            }
        }
        requireView().findViewById<SemiBoldTextView>(R.id.gd_name)?.text = g.title
        requireView().findViewById<SemiBoldTextView>(R.id.gd_sale_price)?.setPriceText(g.sellingPrice, bold = true)
        renderDescription(g.description)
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
        // Example: for "Red mug\n300 ml" the first line longer than one character is "Red mug" (7
        // chars), so the span covers 0 to 6. If no line is longer than one character, the whole
        // text length is used instead.
        ss.setSpan(sp, 0, filled - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<NormalTextView>(R.id.gd_details)?.apply {
            text = ss
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun onBuyClicked(v: View) {
        val g = goods ?: return
        activity?.hideKeyboard()
        val tag = CheckoutFragment::class.java.simpleName
        val existed = parentFragmentManager.findFragmentByTag(tag)
        // hid holds the commit result and is null only when no CheckoutFragment exists. The
        // existing one is shown again instead of a second one being added.
        val hid = if (existed == null) {
            null
        } else {
            parentFragmentManager.beginTransaction()
                .show(existed)
                .hide(this)
                .addToBackStack(tag)
                .commit()
        }
        // With no existing CheckoutFragment, a new one is added under the tag so later taps find
        // it. Both paths hide this dialog and push onto the back stack, so Back returns here.
        if (hid == null) {
            parentFragmentManager.beginTransaction()
                .add(R.id.main_container, CheckoutFragment.newInstance(g), tag)
                .hide(this)
                .addToBackStack(tag)
                .commit()
        }
    }
}
