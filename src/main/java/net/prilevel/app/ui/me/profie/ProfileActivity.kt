/*
 * Shows the profile of the user whose guid comes in the intent, or of the logged-in user when none
 * is given, with an owner view and a visitor view chosen by viewModel.checkCurrentUser. Loading
 * goes one way: initData, onResume and pull-to-refresh ask ProfileViewModel for user info, the
 * live list and the subscription list, and observeViewModel binds each LiveData emission to views.
 * Clicks either call back into the ViewModel (follow, schedule toggles, joining a broadcast) or
 * start other screens, whose results come back through onActivityResult. guid must be assigned
 * before anything reads it, and isSelfProfile decides whether editing, the drawer, social links
 * and cash-out are offered.
 */
package net.prilevel.app.ui.me.profie

import app.adapter.BroadcastJoinAdapter
import app.address.OrderListDialog
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.AppSession
import app.common.EmptyUtils
import app.common.LiveTypeHelper
import app.common.Navigator
import app.common.ScreenUtils
import app.common.TimeUtils
import app.common.UserSession
import constants.IntentExtras
import constants.Permissions
import event.LiveEditEvent
import event.LiveJoinEvent
import event.LoginOutEvent
import java.io.File
import java.util.Locale
import app.listener.OnItemClickListener
import app.moderation.ModerationFragment
import app.moderation.NotifySettingsFragment
import app.moderation.ProfileViewModel
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.app.App
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.ContactUserEntity
import net.prilevel.app.entry.LiveEditResultEntity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.ui.MainActivity
import net.prilevel.app.ui.WebViewActivity
import net.prilevel.app.ui.livecreate.LiveCreateTypeActivity
import net.prilevel.app.ui.login.view.PreLoginActivity
import net.prilevel.app.ui.me.FeedbackActivity
import net.prilevel.app.ui.me.FollowHomeActivity
import net.prilevel.app.ui.me.RechargeWalletFragment
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.CusNavigationView
import net.prilevel.app.widget.LiveDecoration
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.dialog.AddModeratorDialog
import net.prilevel.app.widget.dialog.CommonDialog
import net.prilevel.app.widget.dialog.LiveEditResultDialog
import net.prilevel.app.widget.dialog.LiveThumbnailDialog
import net.prilevel.app.widget.mediapick.MediaPicker
import net.prilevel.app.widget.mediapick.utils.UriUtils
import net.prilevel.app.ucrop.UCrop
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ViewModelOwner
import app.util.hide
import app.util.loadAvatar
import app.util.loadLargeAvatar
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProfileActivity : BaseActivity() {
    /**
     * Koin supplies this ViewModel with the activity as its owner, so it is kept across
     * configuration changes. LazyThreadSafetyMode.NONE is enough only because every access runs on
     * the main thread.
     */
    private val viewModel: ProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            null,
            ProfileViewModel::class,
            { ViewModelOwner.from(this) },
            null
        )
    }
    /**
     * One listener instance is shared by the live adapter and the subscription adapter, so a tap
     * in either list takes the same path through handleBroadcastJoin.
     */
    private val liveItemListener by lazy {
        object : OnItemClickListener<BroadCastJoinEntity> {
            override fun onItemClicked(position: Int, item: BroadCastJoinEntity) {
                handleBroadcastJoin(item)
            }
        }
    }

    /**
     * Assigned in initViews from the intent extra or the session guid. initData, every loader call
     * and the refresh listener read it, so reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var guid: String
    /**
     * Holds the last emission of userInfoLiveData. It stays null until the first load finishes,
     * and openFollowList does nothing while it is null.
     */
    private var userInfo: UserInfoEntity? = null
    /**
     * Kept so that onPause can dismiss the thumbnail dialog opened for the user's own broadcast.
     */
    private var thumbnailDialog: LiveThumbnailDialog? = null

    /**
     * 直播列表
     */
    private var liveAdapter: BroadcastJoinAdapter? = null

    /**
     * 订阅列表
     */
    private var subscribeAdapter: BroadcastJoinAdapter? = null

    private val REQUEST_EDIT_NAME = 666
    private val REQUEST_EDIT_INTRO = 777
    private val REQUEST_AVATAR = 888

    /**
     * Starts as true and is only corrected in initData. Code that runs earlier treats the profile
     * as the user's own.
     */
    private var isSelfProfile = true

    override fun createLayout(): Int {
        return R.layout.activity_profile
    }

    // 按 id 查找当前界面中的控件
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> find(id: Int): T = findViewById<View>(id) as T

    override fun initData() {
        super.initData()
        // This must run before the user info arrives, because the userInfoLiveData observer and
        // onResume branch on it. The loading indicator shown next is hidden through the loading
        // observers.
        isSelfProfile = viewModel.checkCurrentUser(guid, this)
        showBaseLoading("")
        viewModel.loadUserInfo(guid)
    }

    override fun initViews() {
        super.initViews()
        // A missing "guid" extra means the user's own profile, so the session guid is used in its
        // place.
        guid = intent.getStringExtra("guid") ?: UserSession.getGuid(this)

        observeViewModel()

        //刷新
        val refreshLayout = find<SwipeRefreshLayout>(R.id.profile_refresh)
        refreshLayout.setProgressViewOffset(true, 0, 260)
        refreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.text_normal,
            R.color.text_tertiary,
            R.color.colorAccent
        )
        // The refresh runs all three loads again. The spinner is only stopped in the
        // userInfoLiveData observer, so it keeps spinning until user info comes back, whatever the
        // two list loads do.
        refreshLayout.setOnRefreshListener {
            viewModel.loadUserInfo(guid)
            viewModel.loadBroadcastList(guid)
            viewModel.loadBroadcast(guid)
        }

        //点击事件
        find<View>(R.id.profile_cash_out).setOnClickListener {
            showCashOutDialog()
        }

        find<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        find<ImageView>(R.id.iv_camera).setOnClickListener {
            startActivityForResult(Intent(this, ProfileAvatarActivity::class.java), REQUEST_AVATAR)
        }
        // Each sheet is looked up by its tag first so that repeated taps do not stack copies.
        // showNow commits at once, so a second tap right after the first already finds the
        // fragment.
        find<RelativeLayout>(R.id.rl_payment).setOnClickListener {
            val tag = RechargeWalletFragment::class.java.simpleName
            val activityFragment = supportFragmentManager.findFragmentByTag(tag)
            if (activityFragment !is RechargeWalletFragment) {
                val fragment = RechargeWalletFragment.newInstance()
                fragment.showNow(supportFragmentManager, tag)
            }
        }
        find<RelativeLayout>(R.id.rl_order_list).setOnClickListener {
            val tag = OrderListDialog::class.java.simpleName
            val activityFragment = supportFragmentManager.findFragmentByTag(tag)
            if (activityFragment !is OrderListDialog) {
                val fragment = OrderListDialog.newInstance()
                fragment.showNow(supportFragmentManager, tag)
            }
        }
        find<RelativeLayout>(R.id.rl_notification).setOnClickListener {
            val tag = NotifySettingsFragment::class.java.simpleName
            val activityFragment = supportFragmentManager.findFragmentByTag(tag)
            if (activityFragment !is NotifySettingsFragment) {
                val fragment = NotifySettingsFragment.newInstance()
                fragment.showNow(supportFragmentManager, tag)
            }
        }
        find<ImageView>(R.id.iv_edit).setOnClickListener {
            startActivityForResult(
                Intent(this, ProfileInfoActivity::class.java),
                11
            )
        }
        // A confirmation dialog comes first, and only its confirm button calls logout.
        find<RelativeLayout>(R.id.rl_logout).setOnClickListener {
            CommonDialog.Builder(this)
                .setTitleRes(R.string.profile_logout_title)
                .setConfirmTextRes(R.string.confirm_btn_logout)
                .setCancelTextRes(R.string.bt_cancel)
                .setConfirmClick {
                    logout()
                }
                .show()
        }
        find<RelativeLayout>(R.id.rl_feedback).setOnClickListener {
            startActivity(FeedbackActivity::class.java)
        }

        find<LinearLayout>(R.id.ll_live_empty).setOnClickListener {
            onCreateLiveClick()
        }

        find<BoldTextView>(R.id.ll_subscribe_add).setOnClickListener {
            startActivity(MainActivity::class.java)
        }
        find<SemiBoldTextView>(R.id.bt_follow).setOnClickListener {
            val user = viewModel.userInfoLiveData.value ?: return@setOnClickListener
            // 优先从 notifyTypeLiveData 取状态
            val relationStatus = viewModel.notifyTypeLiveData.value ?: user.relation_status
            val relationType = LiveTypeHelper.nonLiveFlag(relationStatus)
            viewModel.updateContactRelation(user.guid, relationType)
        }

        //抽屉栏
        find<ImageView>(R.id.profile_drawer_switch).setOnClickListener {
            val drawerLayout = find<DrawerLayout>(R.id.profile_drawer_layout)
            val drawer = find<CusNavigationView>(R.id.profile_drawer)
            drawerLayout.openDrawer(drawer)
        }
        find<ImageView>(R.id.profile_drawer_switch_off).setOnClickListener {
            val drawerLayout = find<DrawerLayout>(R.id.profile_drawer_layout)
            val drawer = find<CusNavigationView>(R.id.profile_drawer)
            drawerLayout.closeDrawer(drawer)
        }
        find<RelativeLayout>(R.id.profile_drawer_role).setOnClickListener {
            Navigator.openWebView(
                this,
                "https://links.example/house-rules",
                getString(R.string.navigation_what_rule)
            )
        }
        find<RelativeLayout>(R.id.profile_drawer_news).setOnClickListener {
            Navigator.openWebView(
                this,
                "https://help.example/product-news",
                ""
            )
        }
        //版本信息
        find<SemiBoldTextView>(R.id.tv_version).text = "${getString(R.string.app_version)}: ${
            ScreenUtils.getVersionName(
                this
            )
        }(113)"

        find<SemiBoldTextView>(R.id.tv_following_count).setOnClickListener {
            openFollowList(0)
        }
        find<SemiBoldTextView>(R.id.tv_follow_count).setOnClickListener {
            openFollowList(1)
        }
    }

    /**
     * A broadcast owned by someone else is joined by its channel id. The state observer then opens
     * the audience screen when state.broadCastJoin is set. A broadcast owned by the logged-in user
     * only shows its thumbnail dialog.
     */
    private fun handleBroadcastJoin(entity: BroadCastJoinEntity) {
        if (UserSession.getGuid(this) != entity.user_id) {
            viewModel.joinBroadcast(entity.channel_id)
        } else {
            thumbnailDialog = Navigator.showLiveThumbnail(this, entity)
        }
    }

    /**
     * Used both for server data and for the copy stored in UserSession. The email row is only ever
     * made visible, never hidden here, and only when the shown guid equals the session guid.
     */
    private fun bindUserInfo(entity: UserInfoEntity) {
        find<SemiBoldTextView>(R.id.tv_name).text = "${entity.first_name} ${entity.last_name}"
        val imgAvatar = find<ImageView>(R.id.iv_avatar)
        imgAvatar.loadLargeAvatar(this, entity.avatar)
        find<NormalTextView>(R.id.tv_username).text = "@${entity.username}"
        find<NormalTextView>(R.id.tv_desc).text = entity.intro
        find<NormalTextView>(R.id.tv_desc).isVisible = entity.intro.isNotEmpty()
        if (entity.email.isNotEmpty() && entity.guid.equals(UserSession.getGuid(this))) {
            find<NormalTextView>(R.id.tv_email).isVisible = true
            find<NormalTextView>(R.id.tv_email).text = entity.email
        }
    }

    /**
     * Status 1 and status 5 both show the selected "following" state. Every other value, including
     * 0, shows the follow label. For example, 5 selects the button and 2 clears it.
     */
    private fun bindRelationStatus(status: Int) {
        if (status == 1 || status == 5) {
            find<SemiBoldTextView>(R.id.bt_follow).isSelected = true
            find<SemiBoldTextView>(R.id.bt_follow).text =
                getString(R.string.live_creator_following_feed)
        } else {
            find<SemiBoldTextView>(R.id.bt_follow).isSelected = false
            find<SemiBoldTextView>(R.id.bt_follow).text =
                getString(R.string.app_follow_available_feed)
        }
    }

    /**
     * 106 is the request code that onCreateLiveClick passes to hasPermission. Once the permission
     * is granted, this replays the click on tv_create_live so the create flow continues. That view
     * only has a listener on the user's own profile.
     */
    override fun permissionsGranted(requestCode: Int) {
        if (requestCode == 106) {
            find<SemiBoldTextView>(R.id.tv_create_live).performClick()
        }
    }

    /**
     * The checks form a single else-if chain, so only the first branch whose request code matches
     * runs. The three avatar branches depend on data being present, while the edit branches depend
     * on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 接收头像图片结果
        if (requestCode == REQUEST_AVATAR && data != null) {
            val avatar = data.getStringExtra(IntentExtras.EXTRA_IMAGE_PATH) ?: ""
            if (avatar.isNotEmpty()) {
                find<ImageView>(R.id.iv_avatar).loadAvatar(this, avatar)
            }
        }
        // 头像图片选择器处理
        else if (requestCode == 3001 && data != null) {
            // The picker results feed into a crop step. Only the first picked item is cropped.
            val array = MediaPicker.obtainMediaResults(data)
            if (array != null && array.size > 0) {
                // The crop output goes to a "crop" folder in the external cache. The folder is
                // created when it is missing, so UCrop has somewhere to write the file.
                val cacheDir = File("${externalCacheDir}/crop").apply {
                    if (!exists()) mkdirs()
                }
                // Each crop gets a file name made from the current time in milliseconds, so a new
                // crop does not overwrite an earlier one.
                val destination =
                    Uri.fromFile(File(cacheDir.absoluteFile, System.currentTimeMillis().toString() + ".jpeg"))
                // The crop is forced to a 1:1 ratio with a circular dimmed overlay, to match the
                // round avatar. UCrop.start reports back here with UCrop.REQUEST_CROP.
                val uCrop = UCrop.of(array[0].uri, destination)
                val options = UCrop.Options().apply {
                    setCircleDimmedLayer(true)
                    withAspectRatio(1f, 1f)
                }
                uCrop.withOptions(options)
                uCrop.start(this)
            }
        }
        // 加载头像
        else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            // The cropped image is shown at once and is also handed to viewModel.pickAvatar with
            // its resolved file path.
            val crop = UCrop.getOutput(data) ?: return
            if (EmptyUtils.isNotEmpty(crop)) {
                val avatarFiles = arrayListOf<String>()
                val path = UriUtils.getPathForUri(this, crop)
                avatarFiles.add(path)
                if (EmptyUtils.isNotEmpty(avatarFiles)) {
                    find<ImageView>(R.id.iv_avatar).loadAvatar(this, avatarFiles[0])
                    viewModel.pickAvatar(this, avatarFiles[0])
                }
            }
        }
        // 更改用户名结果处理
        else if (requestCode == REQUEST_EDIT_NAME && resultCode == Activity.RESULT_OK) {
            find<SemiBoldTextView>(R.id.tv_name).text =
                "${UserSession.getUserInfo(this).first_name} ${UserSession.getUserInfo(this).last_name}"
        }
        // 编辑简介结果处理
        else if (requestCode == REQUEST_EDIT_INTRO && resultCode == Activity.RESULT_OK) {
            find<NormalTextView>(R.id.tv_desc).text = UserSession.getUserInfo(this).intro
        }
        // 个人信息修改结果
        else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Request 11 is started from both iv_edit and ll_social. The updated profile is read
            // back from UserSession rather than from the returned intent.
            val userEntity = UserSession.getUserInfo(this)
            bindUserInfo(userEntity)
        }
        else if (requestCode == 12) {
            // 不做处理
        }
        // 编辑直播结果
        else if (requestCode == IntentExtras.REQUEST_LIVE_EDIT && data != null) {
            // The result dialog is shown only when the extra really is a LiveEditResultEntity. The
            // LiveEditEvent is posted in every case, so listeners refresh even when there is no
            // result to show.
            val result = data.getSerializableExtra(IntentExtras.EXTRA_LIVE_EDIT_RESULT)
            if (result is LiveEditResultEntity) {
                val resultDialog = LiveEditResultDialog(this, result)
                resultDialog.show()
            }
            EventBus.getDefault().post(LiveEditEvent())
        }
    }

    override fun onPause() {
        super.onPause()
        // The thumbnail dialog is closed whenever the screen leaves the foreground, so it does not
        // stay above the screen that opens next.
        thumbnailDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Once logout has started, this skips any rebinding or reloading while the activity is on
        // its way out.
        if (AppSession.loggedOut) {
            return
        }
        // The user's own profile is redrawn from the session copy so that edits made on other
        // screens show up without a network round trip. Both lists are reloaded on every resume,
        // for any profile.
        if (isSelfProfile) {
            val userEntity = UserSession.getUserInfo(this)
            bindUserInfo(userEntity)
        }
        viewModel.loadBroadcastList(guid)
        viewModel.loadBroadcast(guid)
    }

    private fun observeViewModel() {
        // The branches exclude one another in a fixed order: opening a selected audience member's
        // profile comes first, then the moderator dialog, then joining a live, then the
        // house-rules dialog. The toast and showLoading run on every state, whichever branch
        // fires.
        viewModel.uiStateLiveData.observe(this) { state ->
            showToast(state.toastMessage)

            if (state.selectedAudience != null) {
                Navigator.openProfile(this, state.selectedAudience.guid)
            } else if (state.isUploading) {
                AddModeratorDialog.newInstance().show(
                    supportFragmentManager,
                    AddModeratorDialog::class.simpleName
                )
            } else if (state.broadCastJoin != null) {
                Navigator.openLiveAudienceFromEntity(this, state.broadCastJoin)
            } else if (state.isLoading) {
                Navigator.showHouseRulesDialog(this, false)
            }
            showLoading(state.isDialogVisible)
        }

        // 当前用户信息
        viewModel.currentUserLiveData.observe(this) { current ->
            if (current) {
                find<ImageView>(R.id.iv_camera).isVisible = true
                find<ImageView>(R.id.iv_edit).isVisible = true
                find<SemiBoldTextView>(R.id.bt_follow).isVisible = false
                find<SemiBoldTextView>(R.id.tv_create_live).isInvisible = false
                find<Group>(R.id.group_my_moderation).isVisible = true

                // A new ModerationFragment replaces whatever fragment_container held each time
                // this emits true, so repeated emissions do not stack fragments.
                val fragment = ModerationFragment.newInstance()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit()
                // 开启抽屉功能
                find<DrawerLayout>(R.id.profile_drawer_layout).setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED
                )
                find<ImageView>(R.id.profile_drawer_switch).isVisible = true
                // 修改我的预约状态下的文本提示
                find<SemiBoldTextView>(R.id.profile_no_subscribe).setText(R.string.profile_subscribe_empty_one)
            } else {
                find<ImageView>(R.id.iv_camera).isVisible = false
                find<ImageView>(R.id.iv_edit).isVisible = false
                find<SemiBoldTextView>(R.id.bt_follow).isVisible = true
                find<SemiBoldTextView>(R.id.tv_create_live).isInvisible = true
                find<Group>(R.id.group_my_moderation).isVisible = false
                find<View>(R.id.v_line).isVisible = false
                // 禁闭抽屉功能
                find<DrawerLayout>(R.id.profile_drawer_layout).setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                )

                // The drawer switch is made invisible rather than gone, so the header layout stays
                // in place for visitors, while the drawer itself is locked closed.
                find<ImageView>(R.id.profile_drawer_switch).isInvisible = true
                // 修改 他人预约状态下的文本提示
                find<SemiBoldTextView>(R.id.profile_no_subscribe).setText(R.string.profile_subscribe_empty)
            }
        }

        viewModel.loadingLiveData.observe(this) { loading ->
            if (loading) {
                showBaseLoading(null)
            } else {
                hideBaseLoading()
            }
        }

        viewModel.cashOutLiveData.observe(this) { result ->
            if (result != null) {
                // The points counter is refreshed from the cash-out result with the same
                // AppSession.formatCount formatting the profile load uses.
                find<SemiBoldTextView>(R.id.tv_point_count)?.text =
                    AppSession.formatCount(result.receive_diamond.toDouble())
            }
        }

        viewModel.errorLiveData.observe(this) { code ->
            showToast(code)
        }

        // 用户信息
        viewModel.userInfoLiveData.observe(this) { userInfo ->
            bindUserInfo(userInfo)
            // This is the only place the pull-to-refresh spinner is stopped.
            find<SwipeRefreshLayout>(R.id.profile_refresh)?.isRefreshing = false

            this.userInfo = userInfo
            find<SemiBoldTextView>(R.id.tv_following_count).text =
                userInfo.following_number.toString()
            find<SemiBoldTextView>(R.id.tv_follow_count).text = userInfo.follower_number.toString()
            find<SemiBoldTextView>(R.id.tv_point_count).text =
                AppSession.formatCount(userInfo.receive_diamond.toDouble())

            if (userInfo.intro.isNotEmpty()) {
                find<NormalTextView>(R.id.tv_desc).text = userInfo.intro
                find<NormalTextView>(R.id.tv_desc).isVisible = true
            } else {
                find<NormalTextView>(R.id.tv_desc).isVisible = false
            }

            // The online badge appears only for other users who report online == 1, and never on
            // one's own profile.
            find<BoldTextView>(R.id.tv_status).isVisible =
                userInfo.online == 1 && userInfo.guid != UserSession.getUserInfo(this).guid

            // On the user's own profile the fresh data overwrites the session copy, so onResume
            // and the edit results read current values. All three social icons are shown so they
            // act as an entry to editing.
            if (isSelfProfile) {
                UserSession.saveUserInfo(this, userInfo)
                find<ImageView>(R.id.img_ins).isVisible = true
                find<ImageView>(R.id.img_youtube).isVisible = true
                find<ImageView>(R.id.img_spotify).isVisible = true
                find<LinearLayout>(R.id.ll_social).setOnClickListener {
                    startActivityForResult(
                        Intent(this, ProfileInfoActivity::class.java),
                        11
                    )
                }
                find<SemiBoldTextView>(R.id.tv_create_live).setOnClickListener {
                    onCreateLiveClick()
                }
                // Leaving here on the user's own profile skips the visitor-only tip texts and
                // bindRelationStatus below, since the follow button is hidden for one's own
                // profile.
                return@observe
            } else {
                if (userInfo.instagram.isNotEmpty()) {
                    find<ImageView>(R.id.img_ins).isVisible = true
                    find<ImageView>(R.id.img_ins).setOnClickListener {
                        if (isPackageInstalled("com.instagram.android") &&
                            userInfo.instagram.lowercase(Locale.getDefault()).contains("instagram.com/")
                        ) {
                            openExternalLink(userInfo.instagram, "com.instagram.android")
                        } else {
                            openWebView(userInfo.instagram)
                        }
                    }
                } else {
                    find<ImageView>(R.id.img_ins).hide()
                }

                if (userInfo.youtube.isNotEmpty()) {
                    find<ImageView>(R.id.img_youtube).isVisible = true
                    find<ImageView>(R.id.img_youtube).setOnClickListener {
                        // Both the long and the short YouTube domains count as app links.
                        val isYoutubeLink =
                            userInfo.youtube.lowercase().contains("youtube.com/") ||
                                    userInfo.youtube.lowercase(Locale.getDefault())
                                        .contains("youtu.be/")
                        if (isPackageInstalled("com.google.android.youtube") && isYoutubeLink) {
                            openExternalLink(userInfo.youtube, "com.google.android.youtube")
                        } else {
                            openWebView(userInfo.youtube)
                        }
                    }
                } else {
                    find<ImageView>(R.id.img_youtube).hide()
                }

                if (userInfo.spotify.isNotEmpty()) {
                    find<ImageView>(R.id.img_spotify).isVisible = true
                    find<ImageView>(R.id.img_spotify).setOnClickListener {
                        if (isPackageInstalled("com.spotify.music") && userInfo.spotify.lowercase(
                                Locale.getDefault()
                            ).contains(
                                "spotify.com"
                            )
                        ) {
                            openExternalLink(userInfo.spotify, "com.spotify.music")
                        } else {
                            openWebView(userInfo.spotify)
                        }
                    }
                } else {
                    find<ImageView>(R.id.img_spotify).hide()
                }
            }

            // The user's full name is inserted into the tips of both lists, and the follow button
            // takes its state from the loaded relation_status.
            find<SemiBoldTextView>(R.id.tv_subscribe_tip).text = getString(
                R.string.profile_my_subscribe_tip,
                "${userInfo.first_name} ${userInfo.last_name}"
            )
            find<SemiBoldTextView>(R.id.tv_live_tip).text =
                getString(R.string.profile_my_live_tip, "${userInfo.first_name} ${userInfo.last_name}")

            bindRelationStatus(
                userInfo.relation_status
            )
        }

        // 关系类型
        viewModel.notifyTypeLiveData.observe(this) { type ->
            bindRelationStatus(type)
        }

        // 直播列表
        viewModel.broadcastJoinListLiveData.observe(this) { data ->
            if (!isSelfProfile && data.isEmpty()) {
                // A visitor viewing an empty list sees no live section at all. On the user's own
                // profile, an empty list shows the placeholder instead, and tapping the
                // placeholder starts the create flow.
                find<View>(R.id.v_live_bg).isGone = true
                find<LinearLayout>(R.id.ll_live_empty).isGone = true
                find<RecyclerView>(R.id.rv_my_live).isGone = true
                find<SemiBoldTextView>(R.id.tv_live_tip).isGone = true
            } else {
                find<View>(R.id.v_live_bg).isVisible = true
                if (data.isEmpty()) {
                    find<RecyclerView>(R.id.rv_my_live).isGone = true
                    find<LinearLayout>(R.id.ll_live_empty).isVisible = true
                } else {
                    find<RecyclerView>(R.id.rv_my_live).isVisible = true
                    find<LinearLayout>(R.id.ll_live_empty).isGone = true
                }

                val rvLiveList = find<RecyclerView>(R.id.rv_my_live)
                // The adapter, layout manager and decoration are set up once, on the first
                // emission that reaches here. Later emissions only replace the data, so
                // decorations are not added again.
                if (liveAdapter == null) {
                    liveAdapter = BroadcastJoinAdapter(this).apply {
                        setScheduleClickListener { live, position ->
                            val nextMode = if (live.is_notify) 0 else 1
                            // Tapping the schedule button switches notification off when it is on
                            // (mode 0) and on when it is off (mode 1). The live list passes false
                            // here, while the subscription list passes true.
                            viewModel.updateChannelMode(
                                live.channel_id,
                                nextMode,
                                false,
                                position
                            )
                        }
                        setItemClickListener2(liveItemListener)
                    }
                    rvLiveList.layoutManager =
                        LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                    rvLiveList.addItemDecoration(LiveDecoration(liveAdapter!!))
                    rvLiveList.adapter = liveAdapter
                }
                // 非类型 1 且满足时间条件的直播移到列表末尾
                val anchorList = data.filter {
                    it.type != 1 && TimeUtils.isBeforeYesterdayEnd(it.scheduled_time)
                }
                // Matching items are taken out and appended again, keeping their relative order.
                // For example, [A(type 1), B(type 2, isBeforeYesterdayEnd true), C(type 2, false)]
                // becomes [A, C, B].
                val newList = (data.toMutableList()).apply {
                    removeAll { it.type != 1 && TimeUtils.isBeforeYesterdayEnd(it.scheduled_time) }
                    addAll(anchorList)
                }
                // 更新直播数据
                liveAdapter?.replaceAll(newList)
            }
        }
        // 预约刷新
        viewModel.channelStateLiveData.observe(this) { result ->
            val updated = if (result.isSubscribed) {
                subscribeAdapter
            } else {
                liveAdapter
            }?.updateNotifyAt(result.isUpcoming, result.mode)
            // The list that gets updated is chosen by result.isSubscribed. A LiveJoinEvent is
            // posted only when updateNotifyAt returns a value.
            updated?.let { EventBus.getDefault().post(LiveJoinEvent(it, true)) }
        }
        // 订阅列表
        viewModel.broadcastListLiveData.observe(this) { data ->
            find<LinearLayout>(R.id.ll_subscribe_empty).isInvisible = data.isNotEmpty()
            // Both views use invisible rather than gone, so the section keeps its height whichever
            // of the two is showing.
            find<RecyclerView>(R.id.rv_subscribe_live).isInvisible = data.isEmpty()

            val subscrsibeList = find<RecyclerView>(R.id.rv_subscribe_live)
            if (subscribeAdapter == null) {
                subscribeAdapter = BroadcastJoinAdapter(this).apply {
                    setScheduleClickListener { live, position ->
                        val nextMode = if (live.is_notify) 0 else 1
                        viewModel.updateChannelMode(
                            live.channel_id,
                            nextMode,
                            true,
                            position
                        )
                    }
                    setItemClickListener2(liveItemListener)
                }
                subscrsibeList.layoutManager =
                    LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                subscrsibeList.addItemDecoration(LiveDecoration(subscribeAdapter!!))
                subscrsibeList.adapter = subscribeAdapter
            }

            subscribeAdapter?.replaceAll(data)
        }
        // 我的关注列表
        viewModel.contactListLiveData.observe(this) { data ->
            if (data.list.isNullOrEmpty()) {
                // 没有数据无需显示
                find<Group>(R.id.group_my_follow).isVisible = false
            } else {
                find<Group>(R.id.group_my_follow).isVisible = true
            }
            // A new adapter is built on every emission with the newest list. The follow group is
            // hidden when the list is null or empty.
            find<RecyclerView>(R.id.rv_follow).adapter = object : BaseAdapter<ContactUserEntity>(
                this,
                R.layout.item_follow,
                data.list
            ) {
                override fun onUpdate(
                    helper: BaseViewHolder2?,
                    item: ContactUserEntity?,
                    position: Int
                ) {
                    helper?.setImageUrl(R.id.img_avatar, item?.avatar_small)
                    helper?.setText2(R.id.tv_desc, item?.username)
                    // Tapping a followed user opens another ProfileActivity for that user's guid,
                    // on top of this one.
                    helper?.itemView?.setOnClickListener {
                        startActivity(
                            Intent(
                                this@ProfileActivity,
                                ProfileActivity::class.java
                            ).putExtra("guid", item?.guid)
                        )
                    }
                }
            }
        }
    }

    /**
     * 提现说明弹窗
     */
    private fun showCashOutDialog() {
        // For example, if the title string is 40 characters long and the dialog_cash_out_start
        // text starts at index 30, characters 30 to 40 become semi-bold. A case-sensitive search
        // finds that text. If dialog_cash_out_des2 is 12 characters long, characters 40 to 52
        // become the link.
        if (!isSelfProfile) {
            // 非本人信息无法操作
            return
        }
        val desc = SpannableStringBuilder()

        val title = getString(R.string.dialog_cash_out_des)
        desc.append(title)

        val clickSaveStr = getString(R.string.dialog_cash_out_start)
        val start = title.indexOf(clickSaveStr, 0, false)
        val end = title.length
        desc.setSpan(SemiBoldFontSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // The link begins where the title ends, so its span covers only the appended
        // dialog_cash_out_des2 text. LinkMovementMethod, set on the dialog below, is needed for
        // the click to fire.
        val spanStart = title.length
        val spanStr = getString(R.string.dialog_cash_out_des2)
        desc.append(spanStr)
        val spanStop = spanStart + spanStr.length
        desc.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Navigator.openWebView(this@ProfileActivity, "https://help.example/redeem", "")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#52151920")
                    ds.textSize = ScreenUtils.sp2px(App.instance, 12f)
                    ds.clearShadowLayer()
                }
            },
            spanStart, spanStop, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        CommonDialog.Builder(this)
            .setTitleRes(R.string.user_cash_out_title)
            .setDesc(desc)
            .setDescMovementMethod(LinkMovementMethod())
            .setCancelTextRes(R.string.bt_cancel)
            .setConfirmTextRes(R.string.bt_go)
            .setConfirmClick {
                val diamond = UserSession.getUserInfo(App.instance).receive_diamond
                // receive_diamond is read from the session copy as text, and null counts as "0".
                // Only a value strictly above 5000 opens the form: "5001" opens it, while "5000"
                // shows the toast.
                if ((diamond ?: "0").toDouble() > 5000) {
                    Navigator.openUrl(this, "https://forms.example/cash-out")
                } else {
                    showToast(getString(R.string.user_cash_out_greater_5000))
                }
            }.show()
    }

    /**
     * 打开 H5 链接
     */
    private fun openWebView(url: String) {
        // WebViewActivity reads the address from the "url" extra. No title is passed here.
        val intent = Intent(baseContext, WebViewActivity::class.java)
        val bundle = Bundle()
        bundle.putString("url", url)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * 处理外链跳转
     */
    private fun openExternalLink(url: String, packageName: String) {
        // ACTION_VIEW on the link is tried first. If no activity resolves it, the given package's
        // launch intent with the link as data is tried next. If neither resolves, nothing happens.
        // Any exception falls back to the in-app web view.
        try {
            // 创建 Intent 来打开链接
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // 检查是否可以通过 Intent 直接打开链接
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                // 尝试通过对应应用的启动 Intent 打开
                val appIntent = packageManager.getLaunchIntentForPackage(packageName)
                appIntent?.data = Uri.parse(url)
                if (appIntent != null && appIntent.resolveActivity(packageManager) != null) {
                    startActivity(appIntent)
                }
            }
        } catch (e: Exception) {
            openWebView(url)
        }
    }
    /**
     * A package counts as installed when the package manager returns its ApplicationInfo. A
     * NameNotFoundException means it is missing.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun onCreateLiveClick() {
        // If the permission is missing, this returns and the flow resumes in permissionsGranted
        // with the same request code 106. Only users of type 1 go on to LiveCreateTypeActivity.
        // Other users get a dialog that links to the help page.
        if (hasPermission(
                Permissions.LIVE_CREATE,
                106
            )
        ) {
            if (UserSession.getUserInfo(this).type == 1) {
                startActivity(LiveCreateTypeActivity::class.java)
            } else {
                CommonDialog.Builder(this).setTitleRes(R.string.app_cannot_jump_to_room_info)
                    .setDescRes(R.string.live_subscribe_create_tips)
                    .setCancelText(getString(R.string.bt_cancel))
                    .setConfirmText(getString(R.string.bt_go))
                    .setConfirmClick {
                        Navigator.openWebView(this, IntentExtras.HELP_URL, "")
                    }.show()
            }
        }
    }

    /**
     * 退出登录
     */
    private fun logout() {
        // The session is cleared first, so the loggedOut check in onResume skips reloading. The
        // "logout" flag is sent to PreLoginActivity, LoginOutEvent is broadcast to other screens,
        // and this screen is then finished.
        AppSession.logout(this);
        val bundle = Bundle()
        bundle.putBoolean("logout", true)
        startActivity(PreLoginActivity::class.java, bundle)
        EventBus.getDefault().post(LoginOutEvent())
        finish()
    }

    /**
     * type 0，关注列表，1粉丝列表
     */
    private fun openFollowList(type: Int) {
        // This waits for the first user info load. The whole UserInfoEntity is passed along, and
        // selectedIndex chooses the tab FollowHomeActivity opens on.
        if (userInfo == null) return
        val bundle = Bundle()
        bundle.putInt("selectedIndex", type)
        bundle.putSerializable("user", userInfo)
        startActivity(FollowHomeActivity::class.java, bundle)
    }

}
