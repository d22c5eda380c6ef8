package net.prilevel.app.ui.me.profie

import android.view.View
import constants.IntentExtras
import net.prilevel.app.R
import net.prilevel.app.base.SimpleInputActivity
import net.prilevel.app.widget.NormalTextView
import java.util.Locale

class ProfileBioActivity : SimpleInputActivity() {

    override fun getInitialValue(): String {
        return intent.getStringExtra(IntentExtras.EXTRA_INITIAL_VALUE) ?: ""
    }

    override fun getPageTitle(): String = getString(R.string.profile_edit_title)

    override fun getHint(): String = intent.getStringExtra("hint") ?: getString(R.string.bio_hint)

    override fun getSubtitle(): String {
        return intent.getStringExtra("subtitle") ?: ""
    }

    override fun onValueSubmit(userInput: String) {
        if (getSubtitle() == "Instagram") {
            if (!userInput.startsWithHttps() || !userInput.lowercase(Locale.getDefault()).contains("instagram.com/")) {
                findViewById<NormalTextView>(R.id.tv_error).visibility = View.VISIBLE
            } else {
                viewModel.updateProfileField("instagram", userInput)
            }

        } else if (getSubtitle() == "Youtube") {
            // Either the youtube.com/ or the youtu.be/ form is accepted.
            if (!userInput.startsWithHttps() || (!userInput.lowercase(Locale.getDefault()).contains("youtube.com/") && !userInput.lowercase(Locale.getDefault()).contains("youtu.be/"))) {
                findViewById<NormalTextView>(R.id.tv_error).visibility = View.VISIBLE
            } else {
                viewModel.updateProfileField("youtube", userInput)
            }

        } else if (getSubtitle() == "Spotify") {
            if (!userInput.startsWithHttps() || !userInput.lowercase(Locale.getDefault()).contains("spotify.com/")) {
                findViewById<NormalTextView>(R.id.tv_error).visibility = View.VISIBLE
            } else {
                viewModel.updateProfileField("spotify", userInput)
            }

        } else {
            // Bio text is saved without any format check.
            viewModel.updateProfileField("intro", userInput)
        }
    }

    private fun String.startsWithHttps(): Boolean {
        return this.startsWith("https://", true)
    }

}
