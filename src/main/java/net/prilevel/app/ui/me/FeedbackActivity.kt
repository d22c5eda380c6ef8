/*
 * Feedback screen built on SimpleInputActivity, configured through the overridden getters with an
 * empty starting value and a 400-character limit. Text passed to onValueSubmit is uploaded through
 * LogUploadViewModel. The view model's UiState then drives the loading overlay and either a
 * success dialog or an error dialog.
 */
package net.prilevel.app.ui.me

import net.prilevel.app.R
import net.prilevel.app.base.SimpleInputActivity
import net.prilevel.app.widget.dialog.CommonDialog
import org.koin.android.ext.android.inject

class FeedbackActivity : SimpleInputActivity() {

    private val logViewModel: LogUploadViewModel by inject()

    override fun getPageTitle(): String = getString(R.string.profile_feedback)

    override fun getSubtitle(): String? = getString(R.string.feedback_subtitle)

    override fun getHint(): String = getString(R.string.feedback_input_hint)

    override fun getInitialValue(): String = ""

    override fun getButtonText(): String? = getString(R.string.send_feedback)

    override fun isPutButtonHidden(): Boolean = false

    override fun getMaxLength(): Int? = 400

    override fun initViews() {
        super.initViews()
        val activity = this
        logViewModel.state.observe(this) { handleUiState(activity, it) }
    }

    override fun onValueSubmit(userInput: String) {
        logViewModel.uploadLog(userInput)
    }

    private fun handleUiState(
        activity: FeedbackActivity,
        state: LogUploadViewModel.UiState
    ) {
        // Loading is handled on its own, so the overlay is hidden on every non-loading state
        // before any dialog is shown.
        when {
            state.isLoading -> activity.showBaseLoading(null)
            !state.isLoading -> activity.hideBaseLoading()
        }

        when {
            // Success is checked first, so a state flagged as both success and error shows only
            // the success dialog; confirming it closes the feedback screen.
            state.isSuccess -> {
                CommonDialog.Builder(activity).apply {
                    setTitle(activity.getString(R.string.dialog_success_title))
                    setDesc(activity.getString(R.string.dialog_success_feed_msg))
                    setConfirmText(activity.getString(R.string.dialog_success_confirm))
                    setConfirmClick {
                        activity.finish()
                    }
                }.show()
            }

            // No confirm action is set on the error dialog, so the screen stays open after it is
            // dismissed.
            state.isError -> {
                CommonDialog.Builder(activity).apply {
                    setTitle(activity.getString(R.string.dialog_err_title))
                    setDesc(activity.getString(R.string.dialog_err_msg))
                    setConfirmText(activity.getString(R.string.dialog_err_confirm))
                }.show()
            }
        }
    }
}
