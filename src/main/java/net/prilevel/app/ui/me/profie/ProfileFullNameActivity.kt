/*
 * Lets the user edit their first and last name and save them through ProfileViewModel. Two text
 * watchers copy each field into firstName and lastName and call updateSubmitButton, which shows or
 * hides one save control and enables or disables the other; both controls lead to saveName. The
 * outcome comes back through the LiveData observers set up in onPostCreate: loading toggles the
 * base loader, errors become toasts, and new user info opens a success dialog. The activity is
 * registered on the EventBus from initViews until onDestroy, and it finishes when a
 * LoginCloseEvent arrives.
 */
package net.prilevel.app.ui.me.profie

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.moderation.ProfileViewModel
import app.common.KeyboardUtils2
import app.common.ScreenUtils
import app.common.UserSession
import kotlinx.android.synthetic.main.edit_profile_name_layout.*
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.widget.dialog.CommonDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import event.LoginCloseEvent

class ProfileFullNameActivity : BaseActivity() {

    private val viewModel: ProfileViewModel by inject()

    /**
     * These mirror the two text fields. They are seeded from the session in initViews and updated
     * by the watchers, and they are what saveName sends.
     */
    private var firstName = ""
    private var lastName = ""

    override fun createLayout(): Int {
        return R.layout.edit_profile_name_layout
    }

    override fun initStatusBar() {
        ScreenUtils.applyStatusBar(this)
    }

    override fun initViews() {
        super.initViews()

        EventBus.getDefault().register(this)

        KeyboardUtils2.showKeyboard(this, full_name_first_name)

        val userInfo = UserSession.getUserInfo(this)
        firstName = userInfo.first_name
        lastName = userInfo.last_name

        full_name_first_name.setText(userInfo.first_name)
        full_name_last_name.setText(userInfo.last_name)

        // The fields are filled before the watchers below are attached, so the prefilled names do
        // not run updateSubmitButton, and the button stays disabled until the user edits a field.
        bt_value_put2.isEnabled = false

        full_name_first_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                firstName = s.toString()
                updateSubmitButton()
            }
        })

        full_name_last_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                lastName = s.toString()
                updateSubmitButton()
            }
        })

        // Only the first name field handles the keyboard action; the last name field keeps its
        // default behaviour.
        full_name_first_name.setOnEditorActionListener { v, actionId, event -> handleEditorAction(v, actionId, event) }

        bt_value_put.setOnClickListener(::onSaveLayoutClick)
        bt_value_put2.setOnClickListener(::onSaveButtonClick)
    }

    // Closes the keyboard on the Done action or the Enter key
    private fun handleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // For IME actions the event can be null, so the keycode test then yields false and only
        // actionId decides. Returning true consumes the action.
        val shouldHandle = actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER

        if (shouldHandle) {
            closeKeyBoard()
            return true
        }

        return false
    }

    private fun onSaveLayoutClick(v: View?) {
        saveName()
    }

    private fun onSaveButtonClick(v: View?) {
        saveName()
    }

    private fun updateSubmitButton() {
        // Both names must be non-empty, and a lone space counts as text. For example, "Ann" with
        // an empty last name hides bt_value_put and disables bt_value_put2. INVISIBLE keeps the
        // view's space in the layout.
        val canSubmit = firstName.isNotEmpty() && lastName.isNotEmpty()

        if (canSubmit) {
            bt_value_put.visibility = View.VISIBLE
            bt_value_put2.isEnabled = true
        }
        else {
            bt_value_put.visibility = View.INVISIBLE
            bt_value_put2.isEnabled = false
        }
    }

    private fun saveName() {
        // Nothing is returned here; the outcome arrives later through the observers registered in
        // onPostCreate.
        viewModel.updateName(this, firstName, lastName)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * The event is delivered on the main thread, so finish runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginClose(event: LoginCloseEvent?) {
        if (event != null) {
            finish()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        viewModel.loadingLiveData.observe(this) { onLoadingChanged(it) }
        viewModel.errorLiveData.observe(this) { showToastMessage(it) }
        viewModel.userInfoLiveData.observe(this) { showSuccessDialog(it) }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showBaseLoading(null)
        }
        else {
            hideBaseLoading()
        }
    }

    private fun showToastMessage(message: String) {
        showToast(message)
    }

    private fun showSuccessDialog(userInfo: UserInfoEntity) {
        val dialogBuilder = CommonDialog.Builder(this)
        dialogBuilder.setTitle(getString(R.string.dialog_success_title))
        dialogBuilder.setDesc(getString(R.string.dialog_success_msg))
        dialogBuilder.setConfirmText(getString(R.string.dialog_success_confirm))
        // Tapping outside cannot close the dialog. Confirming sets RESULT_OK, which
        // ProfileInfoActivity answers by re-reading the session.
        dialogBuilder.setDismissOnTouchOutside(false)
        dialogBuilder.setConfirmClick { _ ->
            setResult(Activity.RESULT_OK)
            finish()
        }

        dialogBuilder.show()
    }
}
