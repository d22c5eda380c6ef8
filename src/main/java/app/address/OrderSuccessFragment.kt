/*
 * Shows an order-confirmation sheet for an OrderResult passed in the arguments. The sheet has a
 * one-shot success animation, a hint that ends in a clickable email link, and a done button.
 * Tapping the email opens an email to that address through Navigator, and done pops all fragments.
 * Tearing down the view asks the view model to delete the goods named in the result.
 */
package app.address

import android.animation.Animator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import anim.EmptyAnimatorListener
import app.common.Navigator
import app.util.DensityUtil
import app.util.hide
import com.blankj.utilcode.util.SpanUtils
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.OrderResult
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.gift.CustomLottieView

class OrderSuccessFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(order: OrderResult): OrderSuccessFragment {
            val f = OrderSuccessFragment()

            val bundle = Bundle()
            bundle.putSerializable("key_order", order)
            f.arguments = bundle

            return f
        }
    }

    private var orderResult: OrderResult? = null

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getLayoutId(): Int {
        return R.layout.app_fragment_order_success
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or wrong-typed argument leaves orderResult null, and the sheet still shows.
        orderResult = arguments?.getSerializable("key_order") as? OrderResult
    }

    override fun onDestroyView() {
        // This runs on every view teardown, also when orderResult is null, in which case an empty
        // id is passed.
        val orderCode = orderResult?.goodsId ?: ""
        viewModel.deleteGoods(orderCode)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CustomLottieView>(R.id.oc_lottie_success_boom)
            .addAnimatorListener(object : EmptyAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    // The animation view is looked up again through the fragment rather than
                    // captured, so nothing happens if the view is already gone when the animation
                    // ends.
                    this@OrderSuccessFragment.view?.findViewById<CustomLottieView>(R.id.oc_lottie_success_boom)?.let { v ->
                        v.hide()
                    }
                }
            })

        // SpanUtils builds the hint as the suffix text, a line break, and then the address in 10
        // dp text with a click span that calls onEmailClick.
        SpanUtils.with(view.findViewById<NormalTextView>(R.id.commerce_order_hint))
            .append(getString(R.string.commerce_order_email_suffix))
            .appendLine()
            .append("sales@shop.example")
            .setFontSize(
                DensityUtil.dp(10)
            )
            .setClickSpan(
                Color.parseColor("#34A654"),
                true
            ) { v -> onEmailClick(v) }
            .create()

        view.findViewById<NormalTextView>(R.id.oc_done).setOnClickListener { v -> onDoneClick(v) }
    }

    private fun onEmailClick(v: View) {
        Navigator.sendEmail(requireContext(), "sales@shop.example")
    }

    private fun onDoneClick(v: View) {
        popAllFragments()
    }
}
