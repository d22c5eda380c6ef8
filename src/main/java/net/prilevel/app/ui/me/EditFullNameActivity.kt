/*
 * Lets the signed-in user change their first and last name. The fields are prefilled from the
 * session user, and the button checks both fields before handing them to the injected
 * ProfileViewModel. The view model's LiveData then drive the loading overlay, toasts and the move
 * to EditProfileActivity. The activity also listens on the EventBus for LoginCloseEvent so it can
 * close itself; it registers in initViews and unregisters in onDestroy.
 */
package net.prilevel.app.ui.me

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.common.ScreenUtils
import app.common.UserSession
import app.moderation.ProfileViewModel
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.widget.NormalEditText
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import constants.IntentExtras
import event.LoginCloseEvent

class EditFullNameActivity : BaseActivity(), Loggable {
    /**
     * Resolved lazily by Koin on first access, which happens in initViews when the observers are
     * attached.
     */
    private val viewModel: ProfileViewModel by inject()

    override fun createLayout() = R.layout.activity_edit_full_name

    override fun initStatusBar() {
        ScreenUtils.adjustStatusBar(this)
    }

    override fun initViews() {
        super.initViews()
        // Paired with the unregister in onDestroy, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().register(this)
        val root = findViewById<RelativeLayout>(R.id.rlayout_root)
        ScreenUtils.adjustRootLayout(this, root)
        val user = UserSession.getUserInfo(this)
        findViewById<NormalEditText>(R.id.edit_first_name).setText(user.first_name)
        findViewById<NormalEditText>(R.id.edit_last_name).setText(user.last_name)

        val activity: BaseActivity = this
        // These observers are bound to this activity's lifecycle, so emissions reach it only while
        // it is at least started and stop when it is destroyed.
        viewModel.loadingLiveData.observe(this) { handleLoading(activity, it) }
        viewModel.errorLiveData.observe(this) { handleToast(activity, it) }
        // Each emitted user info, null included, opens EditProfileActivity with it as an extra,
        // and this screen stays on the back stack.
        viewModel.userInfoLiveData.observe(this) { openEditProfile(activity, it) }

        findViewById<LinearLayout>(R.id.tv_login).setOnClickListener { submitName(activity, it) }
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

    private fun handleLoading(activity: BaseActivity, loading: Boolean) {
        if (loading) activity.showBaseLoading(null) else activity.hideBaseLoading()
    }

    private fun handleToast(activity: BaseActivity, message: String?) {
        activity.showToast(message)
    }

    private fun openEditProfile(activity: BaseActivity, entity: UserInfoEntity?) {
        val intent = Intent(activity, EditProfileActivity::class.java)
        intent.putExtra(IntentExtras.KEY_USER_INFO, entity)
        activity.startActivity(intent)
    }

    // Both name fields must be filled in before the update is sent.
    private fun submitName(activity: BaseActivity, v: View?) {
        // Only a null or empty text is rejected; a field holding just spaces passes and is sent as
        // typed.
        if (activity.findViewById<NormalEditText>(
                R.id.edit_first_name
            ).text.isNullOrEmpty()
        ) {
            activity.showToast(activity.getString(R.string.empty_input_value_warning))
            return
        }
        if (activity.findViewById<NormalEditText>(
                R.id.edit_last_name
            ).text.isNullOrEmpty()
        ) {
            activity.showToast(activity.getString(R.string.empty_input_value_warning))
            return
        }
        // Both texts are read from the views again at call time, so the values sent are what is on
        // screen when the button is tapped.
        viewModel.updateName(
            activity,
            activity.findViewById<NormalEditText>(
                R.id.edit_first_name
            ).text.toString(),
            activity.findViewById<NormalEditText>(R.id.edit_last_name).text.toString()
        )
    }
}
