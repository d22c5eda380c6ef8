/*
 * Runs a multi-page flow for creating or editing a live broadcast. A ViewPager shows one fragment
 * per step, and the bottom buttons move through the pages, check the shared draft in
 * LiveCreateViewModel.preview, and finally ask the view model to create the broadcast or submit an
 * edit. Sale mode (isCharge) and edit mode (the view model has a channel id) together set
 * stepCount, which fragment sits on each page, and the button labels. Results come back through
 * LiveData. Create-state changes show loading, show toasts, advance pages or close the activity,
 * while PayViewModel messages show a dialog whose confirm button closes the activity. Picker
 * results and permission callbacks are passed on to the create-form fragment.
 */
package net.prilevel.app.ui.livecreate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.common.BitmapBlur
import app.common.ScreenUtils
import app.live.preview.BankingInfoFragment
import app.live.preview.LiveCreateFragment
import app.live.preview.LivePreviewFragment
import app.live.preview.LiveTicketFragment
import app.live.room.LiveCreateViewModel
import app.live.room.LiveCreateViewModel.ToggleEvent
import app.live.room.LiveCreateViewModel.LiveCreateState
import app.live.room.PayViewModel
import app.util.Loggable
import app.util.hide
import app.util.isVisible
import app.util.makeInvisible
import app.util.setVisibleOrGone
import app.util.show
import kotlinx.android.synthetic.main.activity_live_creating_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import constants.IntentExtras
import constants.Permissions
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.widget.NoScrollViewPager
import net.prilevel.app.widget.dialog.CommonDialog
import net.prilevel.app.widget.mediapick.MediaPicker
import keyboard.KeyboardWatcher
import org.koin.androidx.viewmodel.ext.android.viewModel

class LiveCreateHomeActivity : BaseActivity(), Loggable {

    /*  是否销售模式*/
    private var isCharge: Boolean = false

    private val createViewModel by viewModel<LiveCreateViewModel>()
    private val infoViewModel by viewModel<PayViewModel>()

    /**
     * Number of pager pages: 2 for the plain flow, 3 for sale mode in edit mode, 4 for a new
     * sale-mode flow. It is recomputed in initViews and read by the adapter's getCount and by
     * every page-position check below.
     */
    private var stepCount: Int = 2

    /**
     * The last LiveCreateFragment built by createFragmentForPosition. Only this fragment receives
     * forwarded onActivityResult calls, and it stays null until the pager has created the form
     * page.
     */
    private var currentFragment: Fragment? = null

    /**
     * Updated by the keyboard watcher; while it is true, back closes the keyboard instead of
     * changing pages.
     */
    private var keyboardShowing: Boolean = false
    /**
     * Set by updateBottomButtons. On the last page it makes the next tap create or submit instead
     * of calling startEditCheck, and it is cleared when a page that falls to the default label is
     * selected.
     */
    private var readyToPublish: Boolean = false

    /**
     * Kept so that a new PayViewModel message can dismiss the previous dialog before showing
     * another.
     */
    private var resultDialog: CommonDialog? = null

    /*  Fragment缓存*/
    private val fragmentCache: SparseArray<Fragment> = SparseArray()

    override fun getLoggerTag(): String = super<Loggable>.getLoggerTag()

    override fun initStatusBar() {
        ScreenUtils.setStatusBarTransparent(this, true)
    }

    override fun initViews() {
        super.initViews()

        createViewModel.state.observe(this) { handleCreateState(it) }
        infoViewModel.uiState.observe(this) { handleInfoState(it) }

        /*  是否销售模式*/
        isCharge = intent?.getIntExtra(IntentExtras.EXTRA_IS_CHARGE, 0) == 1
        // An entity in the intent means an existing broadcast: its is_charge overrides the intent
        // flag, and it is handed to the view model before stepCount is derived from hasChannelId.
        val entity = intent?.getSerializableExtra(IntentExtras.EXTRA_ENTITY)
        if (entity is BroadCastJoinEntity) {
            isCharge = entity.is_charge == 1
            createViewModel.loadLive(entity)
        }

        // Worked values: the plain flow gives 2 pages (form, preview); sale mode with a channel id
        // gives 3 (ticket, form, preview); sale mode without one gives 4 (ticket, banking, form,
        // preview), matching createFragmentForPosition.
        stepCount = if (!isCharge) 2 else if (isCharge && createViewModel.hasChannelId()) 3 else 4

        KeyboardWatcher(this, live_creating_root).setOnVisibilityChangeListener { show, offset ->
            handleKeyboardVisibility(
                show,
                offset
            )
        }

        preloadMedia()

        /*  中转页控制页面跳转(根据事件切换）*/
        createViewModel.events.observe(this) { handleSwitchPage(it) }

        // Stores the mode in the shared draft as 1 or 0, so later create or edit calls carry it.
        createViewModel.preview.is_charge = if (isCharge) 1 else 0
        live_creating_next_text.setText(if (isCharge) R.string.live_creating_next_sale_mode else R.string.live_creating_launch)

        live_creating_close_warning.setOnClickListener { onCloseWarningClicked(it) }
        live_creating_cancel.setOnClickListener { onCancelClicked(it) }
        live_creating_previous.setOnClickListener { onBackClicked(it) }
        live_creating_public.setOnClickListener { onPublicClicked(it) }
        live_creating_next.setOnClickListener { onNextButtonClicked(it) }

        // Edit mode shows no step indicator. Otherwise one tab is added per page, each filled by
        // the step drawable, and the first page-change listener below keeps the selected tab in
        // line with the pager.
        if (createViewModel.hasChannelId()) {/*  编辑模式*/
            live_creating_step_controller.hide()
        } else {
            val stepController = live_creating_step_controller
            val count = stepCount
            for (index in 1..count) {
                val item = View(this)
                item.setBackgroundResource(R.drawable.live_creating_step_indicator)
                val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                item.layoutParams = params
                stepController.addTab(stepController.newTab().setCustomView(item))
            }
        }

        // With at most 4 pages, a limit of 3 keeps every page's fragment alive once it is created,
        // so moving between steps does not rebuild them.
        live_create_fragment_root.offscreenPageLimit = 3

        live_create_fragment_root.adapter =
            object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    // Each position builds its fragment once and reuses it from fragmentCache on
                    // later calls.
                    var item = fragmentCache[position]
                    if (item == null) {
                        item = createFragmentForPosition(position)
                        fragmentCache.put(position, item)
                    }
                    return item
                }

                override fun getCount(): Int = stepCount

                override fun getPageTitle(position: Int): CharSequence = ""
            }

        live_create_fragment_root.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                live_creating_step_controller?.getTabAt(position)?.select()
            }
        })


        // Edit mode opens on the last page, the preview in both modes, with the forward buttons
        // hidden and only the back text shown.
        if (createViewModel.hasChannelId()) {/*  编辑模式*/
            live_create_fragment_root.setCurrentItem(stepCount - 1)
            live_creating_next.hide()
            live_creating_public.hide()
            live_creating_back_text.show()
        }

        /*  更新按钮*/
        live_create_fragment_root.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // This listener is registered after the edit-mode setCurrentItem above, so that first
            // jump does not reset the buttons. Each later selection resets to the next button and
            // then chooses a label.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                live_creating_next?.show()
                live_creating_public?.hide()
                live_creating_back_text?.hide()
                live_creating_next_text?.let { view ->
                    var textID = R.string.live_creating_next_step
                    // In edit mode only the last page changes anything: it swaps in the public
                    // button through updateBottomButtons and uses the update label.
                    if (createViewModel.hasChannelId()) {
                        if (position + 1 == stepCount) {
                            updateBottomButtons()
                            textID = R.string.live_creating_update_action
                        }
                    } else {
                        // The label index is the position in sale mode and position + 2 otherwise.
                        // Worked: plain page 0 gives 2 (launch label) and page 1 gives 3 (default
                        // label, readyToPublish cleared); new sale-flow pages 0 to 3 give the
                        // sale-mode, preview, launch and default labels.
                        val offset = if (isCharge) position else position + 2
                        textID =
                            when (offset) {
                                0 /*  选择售卖或内容*/ -> R.string.live_creating_next_sale_mode
                                1 /*  预览*/ -> R.string.live_creating_next_preview
                                2 /*  开播*/ -> R.string.live_creating_launch
                                else -> {
                                    readyToPublish = false
                                    R.string.live_creating_next_step
                                }
                            }
                    }
                    view.setText(textID)
                }
            }
        })
    }

    /**
     * Opens a one-item image picker with capture allowed. When hasPermission returns false,
     * permissionsGranted starts the same picker on the REQUEST_IMAGE result.
     */
    fun openImagePicker() {
        if (hasPermission(Permissions.MEDIA, IntentExtras.REQUEST_IMAGE)) {
            MediaPicker.create(this)
                .setMaxPickNum(1)
                .setMediaCanCrapture(true)
                .setMediaType(1)
                .forResult(IntentExtras.REQUEST_IMAGE)
        }
    }

    /**
     * Same as openImagePicker but for media type 2, keyed by REQUEST_VIDEO.
     */
    fun openVideoPicker() {
        if (hasPermission(Permissions.MEDIA, IntentExtras.REQUEST_VIDEO)) {
            MediaPicker.create(this)
                .setMaxPickNum(1)
                .setMediaCanCrapture(true)
                .setMediaType(2)
                .forResult(IntentExtras.REQUEST_VIDEO)
        }
    }

    /**
     * Marks the flow ready so the next tap on the last page publishes or submits, sets the update
     * or publish label, and swaps the public button in for the next button.
     */
    private fun updateBottomButtons() {
        readyToPublish = true
        live_creating_public_text?.let { textView ->
            val textID =
                if (createViewModel.hasChannelId()) /*  编辑模式*/
                    R.string.live_creating_update_action
                else
                    R.string.live_creating_publish_action
            textView.setText(textID)
        }

        live_creating_next?.hide()
        live_creating_public?.show()
    }

    private fun preloadMedia() {
        // Request code 104 is matched in permissionsGranted, which runs the same preload once the
        // permission is granted.
        if (hasPermission(Permissions.STORAGE, 104)) {
            MediaPicker.preload(this)
            MediaPicker.preloadVideo(this)
        }
    }

    private fun handleSwitchPage(event: ToggleEvent) {
        // A category event jumps to page stepCount - 2, which is the form page in every mode; a
        // cover event jumps to page 0, the form only in the plain flow. Category is checked first,
        // so it wins if both are set.
        if (event.category == true) {
            findViewById<NoScrollViewPager>(R.id.live_create_fragment_root)?.setCurrentItem(
                stepCount - 2
            )
        } else if (event.cover == true) {
            findViewById<NoScrollViewPager>(R.id.live_create_fragment_root)?.setCurrentItem(0)
        }
    }

    private fun handleKeyboardVisibility(visible: Boolean, offset: Int) {
        // Records visibility for onBackPressed and shows the bottom shadow only while the keyboard
        // is up.
        keyboardShowing = visible
        live_creating_bottom_shadow.setVisibleOrGone(visible)
    }

    /**
     * Every position not matched explicitly becomes the create form and is recorded in
     * currentFragment. Worked: plain flow 0 form, 1 preview; sale edit 0 ticket, 1 form, 2
     * preview; new sale 0 ticket, 1 banking, 2 form, 3 preview.
     */
    private fun createFragmentForPosition(position: Int): Fragment {
        return if (!isCharge) {
            if (position == 1) {
                LivePreviewFragment.newInstance()
            } else {
                LiveCreateFragment.newInstance()
                    .also { currentFragment = it }
            }
        } else {
            if (createViewModel.hasChannelId()) { /*  编辑模式*/
                when (position) {
                    0 -> LiveTicketFragment.newInstance()
                    2 -> LivePreviewFragment.newInstance()
                    else -> {
                        LiveCreateFragment.newInstance()
                            .also { currentFragment = it }
                    }
                }
            } else {
                when (position) {
                    0 -> LiveTicketFragment.newInstance()
                    1 -> BankingInfoFragment.newInstance()
                    3 -> LivePreviewFragment.newInstance()
                    else -> {
                        LiveCreateFragment.newInstance()
                            .also { currentFragment = it }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The pickers are started from this activity, so their results are relayed to the form
        // fragment here.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 系统返回键
     */
    override fun onBackPressed() {
        // Back is handled in priority order: warning overlay, keyboard, edit-mode handling,
        // previous page. Only page 0 of a new flow reaches the default behaviour.
        if (live_creating_warning_bg?.isVisible() == true) {
            hideWarning()
            return
        }

        if (keyboardShowing) {
            closeKeyBoard()
            return
        }

        if (createViewModel.hasChannelId()) {/*  编辑模式*/
            if (live_create_fragment_root.currentItem == stepCount - 1) {/*  直接关闭*/
                finish()
            } else {/*  恢复至实时数据*/
                // Leaving a middle page in edit mode asks the view model to reload the broadcast,
                // then returns to the last page.
                createViewModel.reloadLive()

                live_create_fragment_root.setCurrentItem(stepCount - 1)
            }
            return
        }

        /*  当前位于非首页时，返回上一页*/
        if (live_create_fragment_root.currentItem > 0) {
            live_create_fragment_root.currentItem = live_create_fragment_root.currentItem - 1
            return
        }

        super.onBackPressed()
    }

    override fun permissionsGranted(requestCode: Int) {
        super.permissionsGranted(requestCode)
        // Re-runs the action that was waiting for the permission, keyed by the request codes used
        // in preloadMedia, openImagePicker and openVideoPicker.
        when (requestCode) {
            104 -> {
                MediaPicker.preload(this)
                MediaPicker.preloadVideo(this)
            }
            IntentExtras.REQUEST_IMAGE -> {
                MediaPicker.create(this)
                    .setMaxPickNum(1)
                    .setMediaCanCrapture(true)
                    .setMediaType(1)
                    .forResult(IntentExtras.REQUEST_IMAGE)
            }
            IntentExtras.REQUEST_VIDEO -> {
                MediaPicker.create(this)
                    .setMaxPickNum(1)
                    .setMediaCanCrapture(true)
                    .setMediaType(2)
                    .forResult(IntentExtras.REQUEST_VIDEO)
            }
        }
    }

    /**
     * 加载状态更新
     */
    private fun handleCreateState(state: LiveCreateState) {
        // Loading is handled separately. The rest of the state is checked in priority order, so a
        // message toast hides any navigation carried in the same state.
        if (state.loading) {
            showBaseLoading("")
        } else if (!state.loading) {
            hideBaseLoading()
        }

        if (state.message != null) {
            showToast(state.message)
        } else if (state.liveEntity != null) {
            // A created broadcast opens the result screen with the draft and the returned entity,
            // then closes this activity with RESULT_OK.
            val intent = Intent(this, LiveCreateResultActivity::class.java)
            intent.putExtra(IntentExtras.EXTRA_LIVE_INFO, createViewModel.preview)
            intent.putExtra(IntentExtras.EXTRA_ENTITY, state.liveEntity)
            startActivity(intent)
            setResult(Activity.RESULT_OK)
            finish()
        } else if (state.editResultOne != null) {
            // An edit result goes back to the caller in the result intent, with no further screen.
            val intent = Intent()
            intent.putExtra(IntentExtras.EXTRA_ENTITY, state.editResultOne)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (state.completed) {
            // A completed state advances one page from the current item, animated.
            live_create_fragment_root.setCurrentItem(live_create_fragment_root.currentItem + 1, true)
        } else if (state.toggled == true) {
            // A toggled state turns the current page into the publish step.
            updateBottomButtons()
        }
    }

    /**
     * 主播信息加载状态更新
     */
    private fun handleInfoState(state: PayViewModel.ViewState) {

        if (state.isLoading) {
            showBaseLoading("")
        } else if (!state.isLoading) {
            hideBaseLoading()
        }

        if (state.errorMessage != null) {
            showToast(state.errorMessage)
        } else if (state.message != null) {

            // Only one result dialog is kept; an open one is dismissed before the new one replaces
            // it.
            if (resultDialog?.isShowing == true) {
                resultDialog?.dismiss()
            }

            resultDialog = CommonDialog.Builder(this)
                .setTitle(state.message)
                .setDismissOnTouchOutside(false)
                .setConfirmTextRes(R.string.face_check_action)
                .setConfirmClick {

                    // Confirming closes the activity, and touching outside cannot dismiss the
                    // dialog.
                    finish()
                }
                .build()
            resultDialog?.show()
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    /**
     * The next and public buttons share onNextClicked; readyToPublish, not the button pressed,
     * decides what the last page does.
     */
    private fun onNextButtonClicked(view: View) {
        onNextClicked()
    }

    private fun onPublicClicked(view: View) {
        onNextClicked()
    }

    private fun onNextClicked() {
        // In sale mode an empty ticket product id stops every step, and nothing is shown to the
        // user.
        if (isCharge && createViewModel.preview?.ticket_product_id?.isEmpty() == true) {/*  销售模式下，商品ID必填*/
            return
        }

        val index = live_create_fragment_root.currentItem
        /*  流程进行中*/
        if (index < stepCount - 1) {
            if (createViewModel.hasChannelId()) {/*  编辑模式*/
                if (validateInputs()) {
                    live_create_fragment_root.setCurrentItem(stepCount - 1, true)
                }
                return
            }

            if (!createViewModel.hasChannelId() && isCharge && index == 1) {/*  验证主播信息*/
                if (createViewModel.preview?.payee_name?.isEmpty() == true
                    || createViewModel.preview?.receiving_account?.isEmpty() == true
                    || createViewModel.preview?.cpf_account?.isEmpty() == true
                ) {
                    showWarning()
                    return
                } else {
                    // This path does not move the pager; any advance must come from a later create
                    // state, such as completed.
                    createViewModel.saveBankingInfo()
                    return
                }

            }

            if (index == stepCount - 2) {/*  最后一步，需要完成输入验证*/
                if (validateInputs()) {
                    live_create_fragment_root.setCurrentItem(index + 1, true)
                }
            } else {
                live_create_fragment_root.setCurrentItem(index + 1, true)
            }
        } else {
            /*  预览页面*/
            if (readyToPublish) {
                if (createViewModel.preview?.visible == -1) {/*  visible未选择，不允许发布*/
                    showToast(getString(R.string.live_please_choose_visible))
                } else if (createViewModel.hasChannelId()) {
                    createViewModel.startEditSubmit()
                } else {
                    createViewModel.createLive()
                }
            } else {
                createViewModel.startEditCheck()
            }
        }
    }

    /**
     * Checks title, time, category, cover and video in that order and toasts only the first one
     * missing. A local pick or a server value satisfies category, cover and video; for example, an
     * empty localCover with a non-empty cover_image passes.
     */
    private fun validateInputs(): Boolean {
        if (TextUtils.isEmpty(createViewModel.preview?.channel_title)) {
            showToast(getString(R.string.live_creating_title_required))
        } else if (createViewModel.preview?.time == 0L) {
            showToast(getString(R.string.live_creating_time_required))
        } else if (createViewModel.preview?.localCategory == null && createViewModel.preview?.category_id?.isEmpty() == true) {
            showToast(getString(R.string.live_creating_category_required))
        } else if (createViewModel.preview?.localCover?.isEmpty() != false && createViewModel.preview?.cover_image?.isEmpty() == true) {
            showToast(getString(R.string.live_creating_cover_required))
        } else if (createViewModel.preview?.localVideo?.isEmpty() != false && createViewModel.preview?.video_url?.isEmpty() == true) {
            showToast(getString(R.string.live_creating_video_required))
        } else {
            return true
        }
        return false
    }

    private fun showWarning() {
        // Dispatchers.Main posts the block, so it runs after this method returns and the overlay
        // is already visible. It copies the pager's drawing cache into a new bitmap before turning
        // the cache off, blurs it on the IO dispatcher, sets it as the overlay background, and
        // hides the pager while keeping its layout space.
        lifecycleScope.launch(Dispatchers.Main) {
            /*  对页面截图并模糊，作为警告背景*/
            val view = live_create_fragment_root as View
            view.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(view.drawingCache)
            view.isDrawingCacheEnabled = false
            val blurBitmap = withContext(Dispatchers.IO) {
                BitmapBlur.blurBitmap(bitmap, 12f)
            }
            live_creating_warning_bg?.background = BitmapDrawable(blurBitmap)
            live_create_fragment_root?.makeInvisible()
        }

        live_creating_warning_bg.show()
    }

    /**
     * Reverses showWarning; the back key and the close button both call it.
     */
    private fun hideWarning() {
        live_creating_warning_bg.hide()

        live_create_fragment_root.show()
    }

    private fun onCloseWarningClicked(view: View) {
        hideWarning()
    }

    private fun onCancelClicked(view: View) {
        onBackPressed()
    }

    override fun createLayout(): Int {
        return R.layout.activity_live_creating_main
    }
}
