/*
 * Presents checkout screens as bottom sheets that slide in and out from the bottom of the screen.
 * Every subclass except CommerceStartFragment has its content wrapped in a full-screen frame,
 * sized by getHeight() and pinned to the bottom, so a tap outside the content acts as a back
 * press. Optional back and support buttons in a subclass layout are wired after the view is
 * created. The protected helpers close this sheet or unwind the parent back stack, hiding the
 * keyboard first.
 */
package app.address

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import app.common.Navigator
import app.util.hideKeyboard
import net.prilevel.app.R
import net.prilevel.app.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class BaseDialogFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every checkout sheet reads and writes the same checkout state.
     */
    protected val viewModel: CheckoutViewModel by sharedViewModel()

    /**
     * The transition and nextAnim values are ignored, so every sheet uses the same bottom enter
     * and exit animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return AnimationUtils.loadAnimation(
            requireContext(),
            if (enter) R.anim.bottom_dialog_in else R.anim.bottom_dialog_out
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // CommerceStartFragment keeps its own layout with no wrapper, so it gets no background tap
        // dismissal.
        if (this !is CommerceStartFragment) {
            val view = super.onCreateView(inflater, container, savedInstanceState)
            // The content consumes its own taps, so only taps on the surrounding frame reach
            // onBackgroundClick.
            view?.isClickable = true

            val parent = FrameLayout(requireContext())
            val params =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeight()).apply {
                    this.gravity = Gravity.BOTTOM
                }
            parent.setOnClickListener(::onBackgroundClick)
            parent.addView(view, params)

            // The frame is made focusable and clickable so touches and focus stop at it and do not
            // pass to views underneath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                parent.focusable = View.FOCUSABLE
            }
            parent.isClickable = true

            return parent
        } else {
            return super.onCreateView(inflater, container, savedInstanceState)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as? ViewGroup)?.apply {
            // Each button is optional: a layout without that id simply gets no listener.
            this.findViewById<View>(R.id.dialog_back)?.setOnClickListener(::onBackClick)
            this.findViewById<View>(R.id.dialog_support)?.setOnClickListener(::onSupportClick)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Closing goes through the activity's back handling, not through a direct fragment
     * transaction.
     */
    protected fun dismiss() {
        this.activity?.onBackPressed()
    }

    protected fun popAllFragments() {
        activity?.apply {
            hideKeyboard()
        }
        // A null name with the inclusive flag pops every entry in the parent back stack.
        parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    protected fun popBackStackTo(tag: String) {
        activity?.let {
            it.hideKeyboard()
        }
        // Flag 0 pops entries above the one named by tag and keeps that entry on top.
        parentFragmentManager.popBackStack(tag, 0)
    }

    private fun onBackgroundClick(view: View) {
        dismiss()
    }

    private fun onBackClick(view: View) {
        this.activity?.onBackPressed()
    }

    private fun onSupportClick(view: View) {
        Navigator.sendEmail(requireContext(), "compras@shop.example")
    }
}
