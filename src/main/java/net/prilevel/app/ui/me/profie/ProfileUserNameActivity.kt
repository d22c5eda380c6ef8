/*
 * Edits the username on top of SimpleInputActivity. It supplies the titles, the hint, a
 * 30-character limit and the current username from the launching intent, and it hands the
 * submitted text to the view model as the "username" field.
 */
package net.prilevel.app.ui.me.profie

import constants.IntentExtras
import net.prilevel.app.R
import net.prilevel.app.base.SimpleInputActivity

class ProfileUserNameActivity : SimpleInputActivity() {

    override fun getSubtitle(): String? = getString(R.string.user_name_subTitle)

    override fun getPageTitle(): String = getString(R.string.profile_edit_title)

    override fun getHint(): String = getString(R.string.user_name_subTitle)

    override fun getMaxLength(): Int? = 30

    override fun getInitialValue(): String {
        return intent.getStringExtra(IntentExtras.EXTRA_VALUE).orEmpty()
    }

    override fun onValueSubmit(userInput: String) {
        viewModel.updateProfileField("username", userInput)
    }
}
