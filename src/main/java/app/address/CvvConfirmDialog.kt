/*
 * Collects a three-digit card security code for an order and submits the order through the shared
 * view model. createInstance stores the order in the arguments, and onCreate reads it back before
 * any view exists. onViewCreated then links the text field, the submit button and the view model's
 * uiState. Every keystroke is written straight into the order's card info, so the object sent to
 * createOrder always carries the current text.
 */
package app.address

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.KeyboardUtils
import kotlinx.android.synthetic.main.dialog_cvv_confirm.*
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.OrderCreate

class CvvConfirmDialog : BaseDialogFragment() {

    private var order: OrderCreate = OrderCreate()

    override fun getLayoutId(): Int {
        return R.layout.dialog_cvv_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments?.getSerializable("key_order") as? OrderCreate).let {
            if(it != null) {
                order = it
            } else dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.uiState.observe(viewLifecycleOwner) {
            // Each uiState emission with popup set empties the field and reopens the keyboard, so
            // the code has to be typed again from scratch.
            if(it.popup) {
                confirm_cvv_edit?.run {
                    setText("")
                    setSelection(0)
                    KeyboardUtils.showSoftInput(confirm_cvv_edit)
                }
            }
        }

        confirm_submit.setOnClickListener {
            KeyboardUtils.hideSoftInput(confirm_cvv_edit)
            viewModel.createOrder(order)
        }

        confirm_cvv_card.text = order.cardInfo.getDisplayNum()
        confirm_cvv_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString() ?: ""
                order.cardInfo.cardCvv = code
                // Submit is enabled only at exactly three characters: "12" and "1234" leave it
                // disabled, while "123" enables it.
                confirm_submit.isEnabled = code.length == 3
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        KeyboardUtils.showSoftInput(confirm_cvv_edit)
    }

    override fun getHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {

        fun createInstance(order: OrderCreate): CvvConfirmDialog {
            val dialog = CvvConfirmDialog()
            val bundle = Bundle()
            // This uses the same "key_order" key that onCreate reads.
            bundle.putSerializable("key_order", order)
            dialog.arguments = bundle
            return dialog
        }
    }
}
