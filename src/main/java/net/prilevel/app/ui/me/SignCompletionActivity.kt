/*
 * Final step after sign-up. The login button routes onward using the session user, while the back
 * arrow and the system back button both drop the session and return to PreLoginActivity.
 */
package net.prilevel.app.ui.me

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.common.Navigator
import app.common.ScreenUtils
import app.common.UserSession
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.ui.login.view.PreLoginActivity

class SignCompletionActivity : BaseActivity() {

    override fun createLayout() = R.layout.activity_sign_completion

    override fun initStatusBar() {
        ScreenUtils.adjustStatusBar(this)
    }

    override fun initViews() {
        super.initViews()
        ScreenUtils.adjustRootLayout(this, findViewById<RelativeLayout>(R.id.rlayout_root))

        val activity = this
        findViewById<ImageView>(R.id.back_register).setOnClickListener {
            onBackClick(activity, it)
        }

        findViewById<LinearLayout>(R.id.tv_login).setOnClickListener {
            onLoginClick(activity, it)
        }
    }

    /**
     * The pre-login screen is started before logout clears the session, and finishing this
     * activity keeps it from being returned to.
     */
    override fun onBackPressed() {
        startActivity(PreLoginActivity::class.java)
        UserSession.logout(this)
        finish()
    }

    private fun onBackClick(activity: SignCompletionActivity, v: View?) {
        activity.onBackPressed()
    }

    private fun onLoginClick(activity: SignCompletionActivity, v: View?) {
        // Cleared before routeAfterLogin runs. The route is chosen from the user stored in the
        // session, not from anything on this screen.
        Navigator.enabled = false
        Navigator.routeAfterLogin(activity, UserSession.getUserInfo(activity))
    }
}
