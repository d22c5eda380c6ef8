/*
 * Edits the payout details of a live-room preview held in a shared LiveCreateViewModel: a payment
 * type chosen from five buttons, a receiving account, a CPF number and a payee name. Banking info
 * from the view model state is applied once through handleBankingInfo, which fills savedAccounts
 * per method code and then calls restoreFields. Both restoreFields and onPaymentTypeClicked go
 * through selectPaymentType, which sets the account field's hint, length and input type, and the
 * mask the watchers use. The two formatting watchers are attached only while their field has
 * focus, so text set from code is not masked or mirrored by them. Method code 1 links the
 * receiving account and the CPF field, and each watcher copies its text into the other under that
 * code.
 */
package app.live.preview

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.common.KeyboardUtils2
import app.live.room.LiveCreateViewModel
import app.util.setMaxLength
import kotlinx.android.synthetic.main.layout_live_banking.*
import net.prilevel.app.R
import net.prilevel.app.base.BaseFragment
import net.prilevel.app.entry.BankingInfoList
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BankingInfoFragment : BaseFragment() {

    companion object {
        fun newInstance(): BankingInfoFragment {
            return BankingInfoFragment()
        }
    }

    /**
     * Regex and replacement for masking the receiving account under the current type. Both are
     * null for codes 3 and 4, which turns masking off.
     */
    private var pattern: Regex? = null
    private var replacement: String? = null
    /**
     * First banking info taken from the view model state. While it is null, onResume requests a
     * load and handleBankingInfo accepts new data.
     */
    private var bankingInfo: BankingInfoList? = null
    /**
     * Payment type button currently marked selected, kept so the previous one can be cleared.
     */
    private var selectedView: View? = null
    /**
     * Per method code, the raw input length at which the mask is applied: 11 for codes 1 and 2,
     * and 14 for 5. SparseIntArray yields 0 for codes not yet selected.
     */
    private val maxLengths = SparseIntArray()
    /**
     * Last account text per method code, so switching types and back restores what was typed. Code
     * 1 also holds the CPF field's text.
     */
    private val savedAccounts = SparseArray<String>()
    private val viewModel: LiveCreateViewModel by sharedViewModel()

    private val paymentTypeClickListener = View.OnClickListener { v: View ->
        onPaymentTypeClicked(v)
    }

    private val receivingAccountWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val newAccount = editable?.toString() ?: ""
            // Under code 1 the receiving account is the CPF, so the CPF field and the preview
            // follow it.
            if (viewModel.preview.payment_method == 1) {
                banking_cpf_account
                        .setText(newAccount)
                viewModel.preview.cpf_account = newAccount
            }
            viewModel.preview.receiving_account = newAccount
            savedAccounts.put(viewModel.preview.payment_method, newAccount)
            val pattern = this@BankingInfoFragment.pattern
            val replacement = this@BankingInfoFragment.replacement

            // Apply the mask once the raw input reaches the expected length
            if (pattern != null && replacement != null
                    && newAccount.length == maxLengths.get(viewModel.preview.payment_method)) {
                // Example for code 1: the 11 digits 12345678901 become 123.456.789-01.
                val formattedString = pattern.replace(newAccount, replacement)
                if (newAccount != formattedString) {
                    viewModel.preview.receiving_account = formattedString
                    savedAccounts.put(viewModel.preview.payment_method, formattedString)
                    // This setText re-enters afterTextChanged with the formatted text. Its length
                    // of 14 no longer equals 11, so the mask is not applied again and the
                    // recursion ends.
                    banking_info_receive_account.setText(formattedString)
                    // Puts the cursor at the end after the whole text is replaced.
                    banking_info_receive_account.setSelection(formattedString.length)

                    if (viewModel.preview.payment_method == 1) {
                        banking_cpf_account.setText(formattedString)
                        viewModel.preview.cpf_account = formattedString
                    }
                }
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            // no -op
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            // no-op
        }
    }

    private val cpfWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val newAccount = editable?.toString() ?: ""
            if (viewModel.preview.payment_method == 1) {
                // The receiving field's watcher is attached only while that field has focus, so
                // while the CPF field is being edited this copy is not mirrored back.
                banking_info_receive_account.setText(newAccount)
                viewModel.preview.receiving_account = newAccount
            }
            viewModel.preview.cpf_account = newAccount
            // CPF text is stored under code 1, the same slot the receiving account uses for that
            // type.
            savedAccounts.put(1, newAccount)

            // Masking runs only at exactly 11 characters. The formatted 14-character text set
            // below re-enters this method and stops at this check.
            if (newAccount.length == 11) {
                val formattedString = Regex("([0-9]{3})[^0-9]*([0-9]{3})[^0-9]*([0-9]{3})[^0-9]*([0-9]{2}).*").replace(newAccount, "$1.$2.$3-$4")

                if (newAccount != formattedString) {
                    viewModel.preview.cpf_account = formattedString
                    banking_cpf_account.setText(formattedString)
                    banking_cpf_account.setSelection(formattedString.length)

                    if (viewModel.preview.payment_method == 1) {
                        banking_info_receive_account.setText(formattedString)
                        viewModel.preview.receiving_account = formattedString
                    }
                }
            }
        }

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_live_banking
    }

    private fun handleBankingInfo(state: LiveCreateViewModel.LiveCreateState) {
        // Only the first non-null banking info is applied, so later state updates do not overwrite
        // the user's edits.
        if (state.bankingInfo != null && bankingInfo == null) {
            bankingInfo = state.bankingInfo

            bankingInfo?.let { list ->
                for (info in list.list) {
                    savedAccounts.put(info.payment_method, info.payee_account)
                }
                // Written after the loop, so the CPF value replaces any list entry for code 1.
                savedAccounts.put(1, list.cpf_account)
                // The last used method becomes current before restoreFields selects its button.
                viewModel.preview.payment_method = list.last_payment_method
                viewModel.preview.cpf_account = list.cpf_account
                viewModel.preview.payee_name = list.payee_name
                restoreFields()
            }
        }
    }

    /**
     * Input type of the receiving field for the current payment type. selectPaymentType stores it
     * and restoreFields applies it.
     */
    private var inputType = InputType.TYPE_CLASS_NUMBER

    // Configures the account field for the chosen type and returns its payment method code
    private fun selectPaymentType(x: View): Int {
        // The old button is cleared only when it differs, so clicking the same button again leaves
        // it selected.
        if (x != selectedView) {
            selectedView?.isSelected = false
        }

        x.isSelected = true
        selectedView = x

        // Each branch sets a field length that fits the masked text: 14 for CPF and phone, 18 for
        // CNPJ, 50 for unmasked text. Inside apply, inputType is the field's own property, and the
        // qualified one is the fragment's copy.
        return when (x.id) {
            R.id.banking_type_cpf -> {
                banking_info_receive_account
                        .apply {
                            setHint(R.string.banking_info_cpf)

                            setMaxLength(this, 14)
                            inputType = InputType.TYPE_CLASS_NUMBER

                            this@BankingInfoFragment.pattern = Regex("([0-9]{3})[^0-9]*([0-9]{3})[^0-9]*([0-9]{3})[^0-9]*([0-9]{2}).*")
                            this@BankingInfoFragment.replacement = "$1.$2.$3-$4"
                            maxLengths.put(1, 11)
                            this@BankingInfoFragment.inputType = InputType.TYPE_CLASS_NUMBER
                        }
                1
            }

            R.id.banking_type_phone -> {
                banking_info_receive_account
                        .apply {
                            setMaxLength(this, 14)

                            setHint(R.string.banking_info_phone)
                            inputType = InputType.TYPE_CLASS_NUMBER

                            // Example: 11987654321 becomes (11)98765-4321, which is 14 characters.
                            this@BankingInfoFragment.pattern = Regex("([0-9]{2})[^0-9]*([0-9]{5})[^0-9]*([0-9]{4}).*")
                            this@BankingInfoFragment.replacement = "($1)$2-$3"
                            maxLengths.put(2, 11)
                            this@BankingInfoFragment.inputType = InputType.TYPE_CLASS_NUMBER
                        }
                2
            }

            R.id.banking_type_key -> {
                banking_info_receive_account
                        .apply {
                            setMaxLength(this, 50)

                            setHint(R.string.banking_info_key)
                            inputType = InputType.TYPE_CLASS_TEXT

                            // No mask for free text. The watcher skips formatting while pattern is
                            // null.
                            this@BankingInfoFragment.pattern = null
                            this@BankingInfoFragment.replacement = null
                            maxLengths.put(3, 50)
                            this@BankingInfoFragment.inputType = InputType.TYPE_CLASS_TEXT
                        }
                3
            }

            R.id.banking_type_email -> {
                banking_info_receive_account
                        .apply {
                            setMaxLength(this, 50)

                            setHint(R.string.banking_info_email)
                            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                            this@BankingInfoFragment.pattern = null
                            this@BankingInfoFragment.replacement = null
                            maxLengths.put(4, 50)
                            this@BankingInfoFragment.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        }
                4
            }

            else -> {
                banking_info_receive_account
                        .apply {
                            setMaxLength(this, 18)

                            setHint(R.string.banking_info_cnpj)
                            inputType = InputType.TYPE_CLASS_NUMBER

                            // Example: the 14 digits 12345678000195 become 12.345.678/0001-95,
                            // which is 18 characters.
                            this@BankingInfoFragment.pattern = Regex("([0-9]{2})([0-9]{3}?)([0-9]{3}?)([0-9]{4}?)([0-9]{2}?)")
                            this@BankingInfoFragment.replacement = "$1.$2.$3/$4-$5"
                            maxLengths.put(5, 14)
                            this@BankingInfoFragment.inputType = InputType.TYPE_CLASS_NUMBER
                        }
                5
            }
        }
    }

    private fun onReceivingFocusChanged(view: View, hasFocus: Boolean) {
        // The watcher is attached only while the field is focused, so setText calls made while it
        // lacks focus do not trigger masking or CPF mirroring.
        if (hasFocus) {
            banking_info_receive_account.addTextChangedListener(receivingAccountWatcher)
        } else {
            banking_info_receive_account.removeTextChangedListener(receivingAccountWatcher)
        }
    }

    private fun onCpfFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            banking_cpf_account.addTextChangedListener(cpfWatcher)
        } else {
            banking_cpf_account.removeTextChangedListener(cpfWatcher)
        }
    }

    private fun onEditorAction(view: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        // After hiding the keyboard, returns true to consume the Done or Enter action. Any other
        // action keeps its default handling.
        if (i == EditorInfo.IME_ACTION_DONE || keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER) {
            KeyboardUtils2.hideKeyboard(requireActivity())
            return true
        }
        return false
    }

    private fun restoreFields() {
        val preview = viewModel.preview
        // Unknown or unset codes fall back to the CPF button.
        val selected: View = when (preview.payment_method) {
            2 -> banking_type_phone
            3 -> banking_type_key
            4 -> banking_type_email
            5 -> banking_type_cnpj
            else -> banking_type_cpf
        }

        // selectPaymentType returns the code of the chosen button, which turns an unknown code
        // into 1.
        preview.payment_method = selectPaymentType(selected)

        banking_cpf_account.setText(preview.cpf_account)
        banking_cpf_name.setText(preview.payee_name)

        banking_info_receive_account
                .apply {
                    // Empty when nothing was saved for this type yet.
                    val account = savedAccounts.get(preview.payment_method) ?: ""
                    preview.receiving_account = account
                    setText(account)
                    // Applied after setText, using the input type that selectPaymentType just
                    // stored.
                    inputType = this@BankingInfoFragment.inputType
                }
    }

    private fun onPaymentTypeClicked(view: View) {
        val type = selectPaymentType(view)
        viewModel.preview.payment_method = type

        // Empty when nothing was saved for this type yet. The cursor is then placed after the
        // restored text.
        val account = savedAccounts.get(type) ?: ""
        banking_info_receive_account.let { editText ->
            editText.setText(account)
            editText.setSelection(account.length)
        }
        viewModel.preview.receiving_account = account
    }

    override fun onResume() {
        super.onResume()

        // Loads only until the first banking info arrives. The result reaches handleBankingInfo
        // through the observed state.
        if (bankingInfo == null) {
            viewModel.loadBankingInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties delivery to this view's lifetime rather than the
        // fragment's.
        viewModel.state.observe(viewLifecycleOwner, this::handleBankingInfo)

        banking_type_cpf.setOnClickListener(paymentTypeClickListener)
        banking_type_phone.setOnClickListener(paymentTypeClickListener)
        banking_type_key.setOnClickListener(paymentTypeClickListener)
        banking_type_email.setOnClickListener(paymentTypeClickListener)
        banking_type_cnpj.setOnClickListener(paymentTypeClickListener)

        // Focus changes add and remove the masking watcher for the account field.
        banking_info_receive_account.onFocusChangeListener = View.OnFocusChangeListener { view, b -> onReceivingFocusChanged(view, b) }

        banking_cpf_account.onFocusChangeListener = View.OnFocusChangeListener { view, b -> onCpfFocusChanged(view, b) }

        // The payee name is copied to the preview on every edit, with no formatting.
        banking_cpf_name.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    val charSequence = editable?.toString() ?: ""
                    viewModel.preview.payee_name = charSequence
                }
            })

            setOnEditorActionListener { textView, i, keyEvent -> onEditorAction(textView, i, keyEvent) }
        }

        // Fills the fields from the current preview at once, before any loaded banking info
        // arrives.
        restoreFields()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
