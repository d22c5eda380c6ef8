/*
 * Shows the user's saved payment cards in a dialog and lets them pick one, edit or delete a card,
 * or add a new one. The list comes from `viewModel.paymentList`, which `onViewCreated` observes
 * and feeds into `bindPayments`. `bindPayments` builds the adapter once and afterwards only swaps
 * its data. A tap on a Payment row stores it as the selected payment and closes the dialog. Edit,
 * footer and non-Payment taps hide this dialog and show `AddPaymentFragment` in
 * `address_fragment_container`, reusing an instance already registered under its class-name tag.
 */
package app.address

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shop.adapter.PaymentAdapter
import app.util.DensityUtil
import app.util.hideKeyboard
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.Payment
import net.prilevel.app.widget.dialog.CommonDialog

class CardEditFragment : BaseDialogFragment() {

    /**
     * Read from the arguments in `onCreate` and handed to `PaymentAdapter` when the adapter is
     * first built.
     */
    private var selectedId: String = ""
    override fun getLayoutId(): Int = R.layout.dialogfragment_card_edit_layout
    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Stays null until the first non-null list reaches `bindPayments`, and doubles as the marker
     * that the RecyclerView is already set up.
     */
    private var adapter: PaymentAdapter? = null

    companion object Factory {
        /**
         * Stores the id under "key_selected", the same key `onCreate` reads, so the value travels
         * in the fragment arguments.
         */
        fun newInstance(selectedId: String): CardEditFragment {
            val fragment = CardEditFragment()
            val bundle = Bundle()
            bundle.putString("key_selected", selectedId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The delete reaches the view model only from the confirm button; cancelling leaves the list
     * untouched.
     */
    private fun showConfirmDialog(payment: Payment) {
        CommonDialog.Builder(requireContext())
            .setTitleRes(R.string.payment_delete_confirm)
            .setCancelTextRes(R.string.cancel)
            .setConfirmTextRes(R.string.delete)
            .setConfirmClick {
                this.viewModel.deletePayment(payment)
            }
            .show()
    }

    private val itemClickListener: OnItemClickListener by lazy {
        // A Payment row selects that payment and dismisses; any other item clears the selection
        // and opens the add form instead.
        OnItemClickListener { adapter, _, position ->
            val payment = adapter.getItem(position)
            if (payment is Payment) {
                viewModel.setSelectedPayment(payment)
                this.dismiss()
            } else {
                viewModel.setSelectedPayment(null)
                activity?.let {
                    it.hideKeyboard()
                }

                var tag = AddPaymentFragment::class.java.simpleName
                val currentFragment = parentFragmentManager.findFragmentByTag(tag)
                var txnId: Int? = null
                // `commit()` returns an int, so `txnId` is non-null exactly when an existing
                // `AddPaymentFragment` was shown, and the add branch below runs only when none was
                // found.
                if (currentFragment != null) {
                    txnId = parentFragmentManager
                        .beginTransaction()
                        .show(currentFragment)
                        .apply {
                            // Hiding in the same back-stack transaction lets Back reveal this
                            // dialog again.
                            hide(this@CardEditFragment)
                        }
                        .addToBackStack(tag)
                        .commit()
                }
                if (txnId == null) {
                    parentFragmentManager
                        .beginTransaction()
                        .add(R.id.address_fragment_container, AddPaymentFragment.newInstance(), tag)
                        .apply {
                            hide(this@CardEditFragment)
                        }
                        .addToBackStack(tag)
                        .commit()
                }
            }
        }
    }

    private fun onPaymentsChanged(payments: List<Payment>?) {
        bindPayments(payments)
    }

    private fun bindPayments(payments: List<Payment>?) {

        // A list not yet loaded is skipped, so the adapter stays null until real data arrives.
        if (payments == null) {
            return
        }

        val currentAdapter = adapter
        // Listeners and the footer are attached only on this first build; later calls fall through
        // to `setList`.
        if (currentAdapter == null) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.my_payment_list)
            recyclerView.layoutManager = (LinearLayoutManager(this.requireContext()))
            val adapter2 = PaymentAdapter(selectedId)
            // Taps on these two views go to the child listener, not to `itemClickListener`.
            adapter2.addChildClickViewIds(
                R.id.payment_list_item_edit,
                R.id.payment_list_item_delete
            )
            adapter2.setOnItemClickListener(itemClickListener)
            adapter2.setOnItemChildClickListener { adapter, view, position ->
                onItemClick(
                    adapter,
                    view,
                    position
                )
            }
            // Inflated against the RecyclerView but not attached, so its layout params fit the
            // list; the adapter owns it as a footer.
            val footView = layoutInflater.inflate(R.layout.item_common_footer, recyclerView, false)
            footView.findViewById<View>(R.id.common_footer_container)?.setOnClickListener(::onAddClick)
            adapter2.addFooterView(footView)

            recyclerView.adapter = adapter2
            adapter = adapter2
        }
        adapter?.setList(payments)
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Positions whose item is not a Payment are ignored.
        val payment = adapter.getItem(position) as? Payment ?: return
        when (view.id) {
            R.id.payment_list_item_edit -> {
                activity?.let {
                    it.hideKeyboard()
                }
                val tag = AddPaymentFragment::class.java.simpleName
                val currentFragment = parentFragmentManager.findFragmentByTag(tag)
                var txnId: Int? = null
                if (currentFragment != null) {
                    txnId = parentFragmentManager.beginTransaction()
                        .show(currentFragment)
                        .apply {
                            hide(this@CardEditFragment)
                        }
                        .addToBackStack(tag)
                        .commit()
                }
                if (txnId == null) {
                    parentFragmentManager.beginTransaction()
                        .add(R.id.address_fragment_container, AddPaymentFragment.newInstance(payment), tag)
                        .apply {
                            hide(this@CardEditFragment)
                        }
                        .addToBackStack(tag)
                        .commit()
                }
            }
            else -> {
                // Any child id other than edit is the delete view.
                showConfirmDialog(payment)
            }
        }
    }

    private fun onAddClick(view: View) {
        // Clears any previous selection before the add form is shown.
        viewModel.setSelectedPayment(null)
        activity?.let {
            it.hideKeyboard()
        }

        val tag = AddPaymentFragment::class.java.simpleName
        val currentFragment = parentFragmentManager.findFragmentByTag(tag)
        var txnId: Int? = null
        if (currentFragment != null) {
            txnId = parentFragmentManager
                .beginTransaction()
                .show(currentFragment)
                .apply {
                    hide(this@CardEditFragment)
                }
                .addToBackStack(tag)
                .commit()
        }
        if (txnId == null) {
            parentFragmentManager
                .beginTransaction()
                .add(R.id.address_fragment_container, AddPaymentFragment.newInstance(), tag)
                .apply {
                    hide(this@CardEditFragment)
                }
                .addToBackStack(tag)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty id when the fragment was not built through `newInstance`.
        selectedId = arguments?.getString("key_selected") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Size the list to fit every payment row plus the footer
        viewModel.paymentList.value?.let {
            val recyclerView = view.findViewById<RecyclerView>(R.id.my_payment_list)
            val menuItemHeight = DensityUtil.dp(54)
            // With three payments this gives `dp(101) + 3 * dp(54)`, the height of 263 dp in
            // pixels. The height is set only when the list already has a value here and is not
            // recomputed when the list changes.
            recyclerView.layoutParams.height = DensityUtil.dp(101) + it.size * menuItemHeight
        }


        // Observing and then binding the current value may call `bindPayments` twice with the same
        // list. That is harmless, since the second call only resets the data.
        viewModel.paymentList.observe(viewLifecycleOwner, ::onPaymentsChanged)
        bindPayments(viewModel.paymentList.value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
