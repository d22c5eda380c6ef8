/*
 * Shows the signed-in user's profile from UserSession and opens an editor screen for each field.
 * Every editor is started with request code 96. onActivityResult re-reads the session whenever a
 * child returns RESULT_OK, so edits saved by those screens appear without data being passed back.
 * Bio, Instagram, YouTube and Spotify all open ProfileBioActivity and are told apart only by the
 * value, "subtitle" and "hint" extras. The screen is registered on the EventBus from initViews
 * until onDestroy and finishes on a LoginCloseEvent.
 */
package net.prilevel.app.ui.me.profie

import android.app.Activity
import android.content.Intent
import android.view.View
import app.common.AppSession
import app.common.ScreenUtils
import app.common.UserSession
import kotlinx.android.synthetic.main.activity_profile_info_layout.*
import kotlin.properties.Delegates
import constants.IntentExtras
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.UserInfoEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import event.LoginCloseEvent

class ProfileInfoActivity : BaseActivity(), Loggable {

    /**
     * Delegates.notNull throws if this is read before it is assigned. bindUserInfo sets it in
     * initViews before any click listener exists, so the editors always find a value.
     */
    private var userInfo: UserInfoEntity by Delegates.notNull()

    override fun createLayout(): Int {
        return R.layout.activity_profile_info_layout
    }

    override fun initStatusBar() {
        ScreenUtils.applyStatusBar(this)
    }

    override fun initViews() {
        super.initViews()

        EventBus.getDefault().register(this)

        bindUserInfo()

        ll_profile_fullName.setOnClickListener { openFullNameEditor(it) }
        ll_profile_userName.setOnClickListener { openUserNameEditor(it) }
        ll_profile_email.setOnClickListener { openEmailEditor(it) }
        tv_profile_bio.setOnClickListener { openBioEditor(it) }
        tv_profile_ins.setOnClickListener { openInstagramEditor(it) }
        tv_profile_youtube.setOnClickListener { openYoutubeEditor(it) }
        tv_profile_spotify.setOnClickListener { openSpotifyEditor(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // requestCode is not checked, so any child that returns RESULT_OK triggers a full rebind.
        // A cancelled return leaves the screen as it is.
        val isResultOk = resultCode == Activity.RESULT_OK
        if (isResultOk) {
            bindUserInfo()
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

    private fun openFullNameEditor(view: View) {
        // No extra is passed, because ProfileFullNameActivity reads both names from UserSession
        // itself.
        startActivityForResult(Intent(this, ProfileFullNameActivity::class.java), 96)
    }

    private fun openEmailEditor(view: View) {
        val intent = Intent(this, ProfileEmailActivity::class.java)
            .apply { putExtra(IntentExtras.EXTRA_VALUE, userInfo.email) }
        startActivityForResult(intent, 96)
    }

    private fun openUserNameEditor(view: View) {
        val intent = Intent(this, ProfileUserNameActivity::class.java)
            .apply { putExtra(IntentExtras.EXTRA_VALUE, userInfo.username) }
        startActivityForResult(intent, 96)
    }

    private fun openBioEditor(view: View) {
        val intent = Intent(this, ProfileBioActivity::class.java)
            .apply {
                putExtra(IntentExtras.EXTRA_VALUE, userInfo.intro)
                // subtitle and hint let the shared ProfileBioActivity label itself for the bio
                // field.
                putExtra("subtitle", getString(R.string.common_bio))
                putExtra("hint", getString(R.string.common_describe_yourself))
            }
        startActivityForResult(intent, 96)
    }

    private fun openInstagramEditor(view: View) {
        val intent = Intent(this, ProfileBioActivity::class.java)
            .apply {
                // Unlike the bio editor, this takes its value from the displayed text rather than
                // from userInfo, and it uses the hint set on the view.
                putExtra(IntentExtras.EXTRA_VALUE, tv_profile_ins.text.toString())
                putExtra("hint", tv_profile_ins.hint.toString())
                putExtra("subtitle", "Instagram")
            }
        startActivityForResult(intent, 96)
    }

    private fun openYoutubeEditor(view: View) {
        val intent = Intent(this, ProfileBioActivity::class.java)
            .apply {
                putExtra(IntentExtras.EXTRA_VALUE, tv_profile_youtube.text.toString())
                putExtra("hint", tv_profile_youtube.hint.toString())
                putExtra("subtitle", "Youtube")
            }
        startActivityForResult(intent, 96)
    }

    private fun openSpotifyEditor(view: View) {
        val intent = Intent(this, ProfileBioActivity::class.java)
            .apply {
                putExtra(IntentExtras.EXTRA_VALUE, tv_profile_spotify.text.toString())
                putExtra("hint", tv_profile_spotify.hint.toString())
                putExtra("subtitle", "Spotify")
            }
        startActivityForResult(intent, 96)
    }

    private fun bindUserInfo() {
        userInfo = UserSession.getUserInfo(this)

        // The name is the first and last names joined by a space, so "Ann" and "Lee" give "Ann
        // Lee". The username gets an @ prefix, so "ann" shows as "@ann".
        tv_profile_name.text = "${userInfo.first_name} ${userInfo.last_name}"
        tv_profile_user_name.text = "@${userInfo.username}"
        tv_profile_email.text = userInfo.email
        tv_profile_bio.text = userInfo.intro
        tv_profile_ins.text = userInfo.instagram
        tv_profile_youtube.text = userInfo.youtube
        tv_profile_spotify.text = userInfo.spotify
        // The phone number is shown as AppSession.formatPhone renders it, not as it is stored.
        tv_profile_phone.text = AppSession.formatPhone(userInfo.cellphone)
        tv_profile_bio.text = userInfo.intro
    }
}
