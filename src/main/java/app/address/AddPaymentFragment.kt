/*
 * Presents a dialog form for adding or editing a payment card, keeping one Payment in step with
 * five CommerceField inputs through their value listeners. Each change reruns validateForm, and
 * the submit view is selected only when every field has its required length. Tapping an unselected
 * submit makes each field run checkEmpty; a selected one either saves the card through viewModel
 * or marks it as the selected payment and returns to CheckoutFragment. A card passed to
 * newInstance that has a cardId is prefilled and its save group hidden, and uiState either shows
 * an error banner or dismisses the dialog.
 */
package app.address

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import app.util.hide
import app.util.show
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.Payment
import net.prilevel.app.widget.CommerceField
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.dialog.CommonDialog

class AddPaymentFragment : BaseDialogFragment() {

    /**
     * Working state that the field listeners write into; onCreate replaces it with the Payment
     * from arguments or a fresh one.
     */
    private var payment: Payment = Payment()

    // True when an existing card (one with a cardId) is being edited
    private var onFormChanged = false

    /**
     * Shown when the default switch is turned off. The confirm click sets the switch back on,
     * which fires the switch listener with true, so the dialog does not reopen.
     */
    private fun showDefaultCardDialog() {
        CommonDialog.Builder(requireContext())
            .setTitleRes(R.string.commerce_payment_discard_title)
            .setDescRes(R.string.commerce_payment_discard_des)
            .setCancelTextRes(R.string.dialog_moderation_op_sure)
            .setConfirmTextRes(R.string.bt_cancel)
            .setConfirmClick {
                view?.findViewById<SwitchCompat>(R.id.payment_default)?.isChecked = true
            }
            .setDismissOnTouchOutside(false)
            .show()
    }

    private fun getPayment(): Payment {
        return payment
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun onFormChanged() {
        validateForm()
    }

    // Submit is only marked selected once every field is fully filled in
    private fun validateForm() {
        // Example: holder "A" and number, expiration and cvv at 19, 7 and 3 characters, but a cpf
        // of 13 characters, gives false. Submit then stays unselected, and a tap runs checkEmpty
        // instead of saving.
        requireView().findViewById<SemiBoldTextView>(R.id.payment_submit)
            .isSelected = getPayment().cardHolderName.isNotEmpty() &&
                getPayment().cardNumber.length == 19 &&
                getPayment().cardExpirationDate.length == 7 &&
                getPayment().cardCvv.length == 3 &&
                getPayment().cpf.length == 14
    }

    private fun populateFields() {
        // Only a card with a non-null, non-empty cardId is prefilled. A new card keeps whatever
        // values the layout starts with.
        if (!getPayment().cardId.isNullOrEmpty()) {
            requireView().findViewById<Group>(R.id.payment_save).hide()
            requireView().findViewById<SemiBoldTextView>(R.id.payment_add_title).setText(R.string.commerce_credit_edit)
            requireView().findViewById<CommerceField>(R.id.payment_credit_num).setValue(getPayment().cardNumber)
            requireView().findViewById<CommerceField>(R.id.payment_credit_expire).setValue(getPayment().cardExpirationDate)
            requireView().findViewById<CommerceField>(R.id.payment_credit_cvv).setValue(getPayment().cardCvv)
            requireView().findViewById<CommerceField>(R.id.payment_credit_holder).setValue(getPayment().cardHolderName)
            requireView().findViewById<CommerceField>(R.id.payment_credit_cpf).setValue(getPayment().cpf)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_payment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument, a non-Payment value, or the null stored by newInstance's default all
        // fall back to an empty Payment.
        payment = (arguments?.getSerializable(KEY_CARD) as? Payment)?.copy() ?: Payment()
        // Set here, before onViewCreated reads it to decide whether to observe selectedPayment.
        onFormChanged = !payment.cardId.isNullOrEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SemiBoldTextView>(R.id.payment_submit).apply {
            // Starts unselected on every view creation and changes only when validateForm runs.
            isSelected = false
            setOnClickListener {
                if (!it.isSelected) {
                    view.findViewById<CommerceField>(R.id.payment_credit_num).checkEmpty()
                    view.findViewById<CommerceField>(R.id.payment_credit_expire).checkEmpty()
                    view.findViewById<CommerceField>(R.id.payment_credit_cvv).checkEmpty()
                    view.findViewById<CommerceField>(R.id.payment_credit_holder).checkEmpty()
                    view.findViewById<CommerceField>(R.id.payment_credit_cpf).checkEmpty()
                } else if (view.findViewById<SwitchCompat>(R.id.payment_default).isChecked || !getPayment().cardId.isNullOrEmpty()) {
                    viewModel.savePayment(getPayment())
                } else {
                    viewModel.setSelectedPayment(getPayment())
                    popBackStackTo(CheckoutFragment::class.java.simpleName)
                }
            }
        }

        view.findViewById<ImageView>(R.id.payment_error_close).run {
            setOnClickListener {
                view.findViewById<Group>(R.id.payment_error).hide()
            }
        }

        // Only the off transition reacts here. Turning the switch on, by the user or by the
        // dialog, does nothing.
        view.findViewById<SwitchCompat>(R.id.payment_default).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                showDefaultCardDialog()
            }
        }

        // Each of the five listeners writes exactly one Payment property and then revalidates the
        // whole form.
        view.findViewById<CommerceField>(R.id.payment_credit_num).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                getPayment().cardNumber = value
                onFormChanged()
            }
        })
        view.findViewById<CommerceField>(R.id.payment_credit_expire).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                getPayment().cardExpirationDate = value
                onFormChanged()
            }
        })
        view.findViewById<CommerceField>(R.id.payment_credit_cvv).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                getPayment().cardCvv = value
                onFormChanged()
            }
        })
        view.findViewById<CommerceField>(R.id.payment_credit_holder).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                getPayment().cardHolderName = value
                onFormChanged()
            }
        })
        view.findViewById<CommerceField>(R.id.payment_credit_cpf).setListener(object : CommerceField.ValueListener {
            override fun onChanged(value: String) {
                getPayment().cpf = value
                onFormChanged()
            }
        })
        viewModel.uiState.observe(viewLifecycleOwner) {
            // errorMessage is checked first, so a state carrying both an error and cardChanged
            // shows the banner and keeps the dialog open.
            if (!it.errorMessage.isNullOrEmpty()) {
                view.findViewById<NormalTextView>(R.id.payment_error_text)?.run {
                    text = it.errorMessage
                }
                view.findViewById<Group>(R.id.payment_error)?.let { group -> group.show() }
            } else if (it.cardChanged) {
                dismiss()
            }
        }

        // Only for a new card: any non-null selectedPayment, including one set by the submit
        // branch above, pops back to CheckoutFragment.
        if (!onFormChanged) {
            viewModel.selectedPayment.observe(viewLifecycleOwner) { payment ->
                payment?.run {
                    popBackStackTo(CheckoutFragment::class.java.simpleName)
                }
            }
        }

        // Runs last, after all listeners and observers are attached.
        populateFields()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val KEY_CARD = "key_card"

        /**
         * With no argument, null is stored under KEY_CARD, which makes onCreate start from an
         * empty Payment in add mode.
         */
        fun newInstance(payment: Payment? = null) =
            AddPaymentFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_CARD, payment)
                }
            }
    }
}
