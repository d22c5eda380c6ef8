/*
 * Single-field edit screen. Subclasses provide the title, hint, initial value and submit action,
 * and initViews wires the text field and two submit buttons to them. The submit controls turn on
 * only while the text is non-empty and differs from the initial value. Loading state, errors and
 * saved user info come back through the injected ProfileViewModel's LiveData, observed in
 * onPostCreate; user info opens a success dialog that returns RESULT_OK. A LoginCloseEvent on the
 * EventBus finishes the screen.
 */
package net.prilevel.app.base

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import app.moderation.ProfileViewModel
import app.common.KeyboardUtils2
import kotlinx.android.synthetic.main.layout_fragment_simple_text_input.*
import app.util.setVisibleOrGone
import net.prilevel.app.R
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.widget.dialog.CommonDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import event.LoginCloseEvent

abstract class SimpleInputActivity : BaseActivity() {

  /**
   * 自定义展示UI
   */
  abstract fun getPageTitle(): String
  open fun getSubtitle(): String? = null
  abstract fun getHint(): String
  open fun getButtonText(): String? = null
  open fun getMaxLength(): Int? = null
  open fun isPutButtonHidden(): Boolean = true
  abstract fun getInitialValue(): String
  abstract fun onValueSubmit(value: String)
  protected val viewModel by inject<ProfileViewModel>()

  override fun initViews() {
    super.initViews()
    // Registered here and unregistered in onDestroy, so onLoginClose receives events only while
    // the activity exists.
    EventBus.getDefault().register(this)
    KeyboardUtils2.showKeyboard(this, edit_value)
    bt_value_put2.setVisibleOrGone(isPutButtonHidden())
    sm_tv_title.text = getPageTitle()
    getSubtitle()?.let {
      sm_tv_subtitle.visibility = View.VISIBLE
      sm_tv_subtitle.text = it
    }
    getButtonText()?.let { sm_bt_value.text = it }
    // The filter is set before setText, so an initial value longer than the limit is cut to it.
    getMaxLength()?.let { edit_value.filters = arrayOf(InputFilter.LengthFilter(it)) }
    edit_value.hint = getHint()
    val initVal = getInitialValue()
    // The button is disabled first and the watcher is added after setText, so loading the initial
    // value never takes the enable path.
    bt_value_put2.isEnabled = false
    edit_value.setText(initVal)
    edit_value.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
      ) {
      }

      override fun onTextChanged(
        charSequence: CharSequence?,
        i: Int,
        i1: Int,
        i2: Int
      ) {
      }

      override fun afterTextChanged(editable: Editable?) {
        // Example: with initial value "Ann", typing "Anna" shows and enables the controls;
        // deleting back to "Ann" or to empty hides and disables them again.
        if (editable.toString().isNotEmpty() && initVal != editable.toString()) {
          bt_value_put.visibility = View.VISIBLE
          bt_value_put2.isEnabled = true
        } else {
          bt_value_put.visibility = View.INVISIBLE
          bt_value_put2.isEnabled = false
        }
      }
    })

    edit_value.setOnEditorActionListener { v, actionId, event ->
      val isSendKey = actionId == EditorInfo.IME_ACTION_DONE
      val isEnterKey = (event?.keyCode == KeyEvent.KEYCODE_ENTER)
      when {
        // Either the IME Done action or an Enter key event closes the keyboard and consumes the
        // event; anything else falls through to default handling.
        isSendKey or isEnterKey -> {
          closeKeyBoard()
          true
        }
        else -> {
          false
        }
      }
    }

    // Both buttons submit the current text; any checking is left to onValueSubmit.
    bt_value_put.setOnClickListener {
      onValueSubmit(edit_value.text.toString())
    }
    bt_value_put2.setOnClickListener {
      onValueSubmit(edit_value.text.toString())
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onLoginClose(event: LoginCloseEvent?) {
    if (event != null) {
      finish()
    }
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)
    // LiveData delivers to these observers only while the activity is at least started.
    viewModel.loadingLiveData.observe(this, Observer { updateLoading(it) })
    viewModel.errorLiveData.observe(this, Observer { showToastMessage(it) })
    // Each user-info emission opens a new success dialog; the entity itself is not read.
    viewModel.userInfoLiveData.observe(this, Observer { showSuccessDialog(it) })
  }

  private fun updateLoading(loading: Boolean) {
    if (loading) showBaseLoading(null) else hideBaseLoading()
  }

  private fun showToastMessage(message: String?) {
    showToast(message)
  }

  private fun showSuccessDialog(userInfo: UserInfoEntity?) {
    CommonDialog.Builder(this)
      .apply {
        setTitle(getString(R.string.dialog_success_title))
        setDesc(getString(R.string.dialog_success_msg))
        setConfirmText(getString(R.string.dialog_success_confirm))
        // Outside taps cannot dismiss it, so confirm is the only exit; it sets RESULT_OK and
        // finishes.
        setDismissOnTouchOutside(false)
        setConfirmClick {
          setResult(RESULT_OK)
          finish()
        }
      }.show()
  }

  override fun createLayout(): Int {

    return R.layout.layout_fragment_simple_text_input
  }
}
