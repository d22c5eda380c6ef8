/*
 * Shows the details of one order in a full-screen dialog. The Order comes serialized in the
 * arguments and is bound at once from its own fields. The shared view model is then asked for the
 * order's detail by id, and each OrderDetail it emits fills in the payment card, address, shipping
 * fee, description and seller contact. The view model's UI state drives the toast and the loading
 * indicator. The description is measured after layout and may be cut to two lines, with a tappable
 * read-more link that restores the full text.
 */
package app.address

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale
import net.prilevel.app.R
import net.prilevel.app.base.ThemedDialogFragment
import net.prilevel.app.entry.commerce.Order
import net.prilevel.app.entry.commerce.OrderDetail
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.SlideToHideFrameLayout
import net.prilevel.app.widget.TypefaceHelper
import app.common.Navigator
import app.util.DensityUtil
import app.util.hide
import app.util.loadImageWithOptionsFromFragment
import app.util.logDebug
import app.util.setPriceText
import app.util.show
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.bumptech.glide.request.RequestOptions
import androidx.core.os.bundleOf

class OrderDetailDialog : ThemedDialogFragment() {
    private lateinit var order: Order
    /**
     * fullDescription is set only when the text needs more than two lines, and the read-more link
     * shows it in place of truncatedDescription.
     */
    private var truncatedDescription: SpannableString? = null
    private var fullDescription: SpannableString? = null

    private val viewModel: CheckoutViewModel by sharedViewModel()

    /**
     * The three formats split one timestamp into day, abbreviated month and year, which bindOrder
     * joins with "de".
     */
    private val dayFormat: Format = SimpleDateFormat("d", Locale.getDefault())
    private val monthFormat: Format = SimpleDateFormat("MMM", Locale.getDefault())
    private val yearFormat: Format = SimpleDateFormat("yyyy", Locale.getDefault())

    companion object {
        // The order is stored as Serializable under "key_order", which onCreate reads back.
        fun newInstance(order: Order) = OrderDetailDialog().apply {
            arguments = bundleOf().apply {
                putSerializable("key_order", order)
            }
        }
    }

    override fun getHeight() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getLayoutId() = R.layout.dialog_order_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (arguments?.getSerializable("key_order") as? Order)?.let {
            order = it
        } ?: run {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as? SlideToHideFrameLayout)?.actionHandler = (object :
            SlideToHideFrameLayout.ActionHandler {
            override fun onContentOutSideTouched(): Boolean {
                return true
            }

            override fun onCloseWanted() {
                dismiss()
            }
        })

        view.findViewById<ImageView>(R.id.order_detail_close).setOnClickListener(::onCloseClick)
        view.findViewById<NormalTextView>(R.id.order_detail_email_sys)
            .apply {
                // Underlines the support email text while keeping the paint's other flags.
                paintFlags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            }.setOnClickListener(::onEmailClick)

        // Fields already in the order are drawn at once. The detail loaded next fills the fields
        // the Order does not carry.
        bindOrder()

        viewModel.uiState.observe(this, Observer(::onLoadingStateChanged))
        viewModel.loadOrderDetail(order.orderId)
        viewModel.orderDetail.observe(this, Observer(::onOrderDetailLoaded))
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onEmailClick(view: View) {
        Navigator.sendEmail(requireContext(), "compras@shop.example")
    }

    /**
     * Each UI state update shows its message and switches the loading indicator.
     */
    private fun onLoadingStateChanged(state: CheckoutViewModel.UiState) {
        showToast(state.message)
        showLoading(state.loading)
    }

    private fun onOrderDetailLoaded(orderDetail: OrderDetail?) {
        bindOrderDetail(orderDetail)
    }

    private fun bindOrder() {
        order.goods?.let { goods ->
            if (!goods.image.isNullOrEmpty()) {
                requireView().findViewById<ImageFilterView>(R.id.order_detail_goods_cover)
                    .loadImageWithOptionsFromFragment(
                        this, order.goods.image.first(),
                        RequestOptions().override(DensityUtil.dpToPx(60), DensityUtil.dpToPx(85))
                    )
            }

            view?.findViewById<NormalTextView>(R.id.order_detail_goods_discount)?.let {
                // A discount badge appears only when the selling price is below the original
                // price.
                if (goods.sellingPrice < goods.originalPrice) {
                    it.show()

                    it.text = goods.getOffText()
                } else {
                    it.hide()
                }
            }
        }

        requireView().findViewById<BoldTextView>(R.id.order_detail_goods_count).text =
            "${order.count}x"

        requireView().findViewById<SemiBoldTextView>(R.id.order_detail_goods_name).text =
            order.goods.title

        requireView().findViewById<NormalTextView>(R.id.order_detail_channel_name).text =
            order.channelTitle

        // createdAt is multiplied by 1000 because the formats take milliseconds, so createdAt is
        // treated as seconds.
        requireView().findViewById<NormalTextView>(R.id.order_detail_time).text =
            "${dayFormat.format(order.createdAt * 1000L)} de ${monthFormat.format(order.createdAt * 1000L)} de ${
                yearFormat.format(order.createdAt * 1000L)
            }"

        view?.findViewById<SemiBoldTextView>(R.id.order_detail_goods_total)?.let {
            // paymentAmount is a string. If it does not parse as a number, "--" is shown instead
            // of a price.
            val paymentAmount = order.paymentAmount.toDoubleOrNull()
            if (paymentAmount == null) {
                it.text = "--"
            } else {
                requireView().findViewById<SemiBoldTextView>(R.id.order_detail_goods_total)
                    ?.setPriceText(paymentAmount)
            }
        }

        // The subtotal uses the original price, so any discount shows on a separate line. For
        // example, 2 items at 100 give a subtotal of 200.
        requireView().findViewById<SemiBoldTextView>(R.id.order_detail_subtotal)
            .setPriceText((order.count * order.goods.originalPrice).toDouble())


        // The discount is the per-item saving times the count. With an original price of 100, a
        // selling price of 80 and a count of 2, the discount is 40.
        order.goods.let { goods ->
            requireView().findViewById<Group>(R.id.order_detail_group_discount)
                .let { discountGroup ->
                    if (goods.sellingPrice < goods.originalPrice) {
                        discountGroup.show()
                        requireView().findViewById<NormalTextView>(
                            R.id.order_detail_discount
                        ).setPriceText(
                            (goods.originalPrice - goods.sellingPrice).toDouble() * order.count
                        )
                    } else {
                        discountGroup.hide()
                    }
                }
        }

        view?.findViewById<SemiBoldTextView>(R.id.order_detail_total_fee)?.let {
            val paymentAmount = order.paymentAmount.toDoubleOrNull()
            if (paymentAmount == null) {
                it.text = "--"
            } else {
                requireView().findViewById<SemiBoldTextView>(R.id.order_detail_total_fee)
                    ?.setPriceText(
                        paymentAmount
                    )
            }
        }
    }

    private fun bindOrderDetail(orderDetail: OrderDetail?) {
        // A null detail leaves the fields already drawn from the order unchanged.
        orderDetail ?: return

        requireView().findViewById<SemiBoldTextView>(R.id.order_detail_payment_card).text =
            orderDetail.card.cardNumber

        orderDetail.address?.let { address ->

            requireView().findViewById<SemiBoldTextView>(R.id.order_detail_address_street).text =
                address.streetAddress

            requireView().findViewById<NormalTextView>(R.id.order_detail_address_num).let {

                val houseNumber = address.houseNumber
                val complement = address.complement

                // The complement is added after " - " only when present, giving "N°12 - Apt 3" or
                // just "N°12".
                it.text = "N°${houseNumber}${
                    if (complement.isNullOrEmpty()) "" else " - ${address.complement}"
                }"
            }

            // District and city each add " - " only when non-empty. An empty district with city
            // "X" and state "ST" gives "X - ST".
            requireView().findViewById<NormalTextView>(R.id.order_detail_address_city).text =
                "${if (address.district.isEmpty()) "" else "${address.district} - "}${
                    if (address.city.isEmpty()) "" else "${address.city} - "
                }${address.state}"

            requireView().findViewById<NormalTextView>(R.id.order_detail_address_zip_code)
                .let {
                    val zipCode = address.zipCode
                    // Insert a hyphen after the first five digits
                    it.text = Regex("((\\d){5})").replace(zipCode, "$1-")
                }

            // The reference line is shown only when the text is non-empty. Otherwise its
            // visibility is left as the layout set it.
            if (address.pointReference.isNotEmpty()) {
                requireView().findViewById<NormalTextView>(R.id.order_detail_address_reference).show()

                requireView().findViewById<NormalTextView>(R.id.order_detail_address_reference).text =
                    address.pointReference
            }
        }

        // A shipping cost of exactly 0.0 shows the free-shipping label instead of a price.
        if (orderDetail.goods.shippingCost == 0.0) {
            requireView().findViewById<NormalTextView>(R.id.order_detail_shipping_fee).text =
                getString(R.string.ORDER_SHIPPING_FREE)
        } else {
            requireView().findViewById<NormalTextView>(R.id.order_detail_shipping_fee)
                .setPriceText(orderDetail.goods.shippingCost)
        }

        // Posted so the description view has its laid-out width, which bindDescription needs to
        // measure line breaks.
        requireView().findViewById<NormalTextView>(R.id.order_detail_goods_des)
            .post {
                bindDescription(orderDetail)
            }

        requireView().findViewById<NormalTextView>(R.id.order_detail_contact).let { tv ->
            val t1 = getString(R.string.ORDER_CONTACT_1)
            val t2 = getString(R.string.ORDER_CONTACT_2, orderDetail.hostEmail)

            // The bold style covers the t1 part. The link is placed by searching for the email
            // inside the joined text.
            var contact = SpannableString("$t1$t2")
            logDebug("contact = $contact")
            val emailIndex = contact.indexOf(orderDetail.hostEmail)

            contact.setSpan(object : CharacterStyle() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.typeface = TypefaceHelper.getBoldTypeface(requireContext())
                }
            }, 0, t1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // If the email is not found, no link is added. If it is found, the link runs from the
            // email to the end of the text, so it also covers anything in t2 after the address.
            if (emailIndex != -1) {
                contact.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Navigator.sendEmail(requireContext(), orderDetail.hostEmail)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.BLUE
                        ds.isUnderlineText = false
                        ds.typeface = TypefaceHelper.getBoldTypeface(requireContext())
                    }
                }, emailIndex, contact.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            tv.text = contact

            // LinkMovementMethod is what sends taps on the text to the ClickableSpan.
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    // Collapses descriptions longer than two lines behind a read-more link
    private fun bindDescription(orderDetail: OrderDetail) {
        // Nothing happens if the view is gone by the time the posted call runs.
        view?.findViewById<NormalTextView>(R.id.order_detail_goods_des)?.let {
            val description: String = orderDetail.goods?.description ?: ""

            it.text = description

            // Measures the text with the view's own paint and width to count the lines it will
            // wrap to.
            val pinnedLayout =
                StaticLayout(
                    description,
                    it.paint,
                    it.width,
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0.0f,
                    false
                )

            if (pinnedLayout.lineCount > 2) {

                fullDescription = SpannableString(description)

                // index is the last character of line two. For example, if line three starts at
                // offset 80 and the read-more text is 9 characters, then index is 79. The text
                // keeps 65 characters, adds "...  " (5 characters) and then the 9 characters, for
                // 79 in all. That leaves room for the ellipsis and link inside the first two
                // lines. The cut is held at 0 or more for very short lines.
                val index = pinnedLayout.getLineStart(2) - 1
                val t2 = getString(R.string.commerce_des_read_more)
                val pinnedDescription: String =
                    description.substring(0, (index - t2.length - 5).coerceAtLeast(0)) + "...  $t2"

                val truncatedSp = SpannableString(pinnedDescription)

                // Only the trailing read-more text is clickable. Tapping it replaces the view's
                // text with fullDescription.
                truncatedSp.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            fullDescription?.let { des ->
                                view?.findViewById<NormalTextView>(R.id.order_detail_goods_des)
                                    ?.apply {
                                        this.text = des
                                    }
                            }
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.typeface = TypefaceHelper.getBoldTypeface(requireContext())
                        }
                    }, pinnedDescription.length - t2.length, pinnedDescription.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                truncatedDescription = truncatedSp

                it.text = truncatedSp

                it.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Text that fits in two lines is shown whole, with no link.
                it.text = description
            }
        }
    }
}
