/*
 * Fixed-label input screen that starts from the initial-value extra and sends the submitted text
 * unchanged to the "email" profile field.
 */
package net.prilevel.app.ui.me.profie

import constants.IntentExtras
import net.prilevel.app.base.SimpleInputActivity

class ProfileEmailActivity : SimpleInputActivity() {

    override fun getInitialValue(): String {
        return intent.getStringExtra(IntentExtras.EXTRA_INITIAL_VALUE) ?: ""
    }

    override fun getPageTitle(): String = "Editar Perfil"

    override fun getHint(): String = "Email"

    override fun getSubtitle() = "Email"

    override fun onValueSubmit(userInput: String) {
        viewModel.updateProfileField("email", userInput)
    }

}
