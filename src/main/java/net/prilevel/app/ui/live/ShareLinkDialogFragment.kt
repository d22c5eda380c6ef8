/*
 * Builds a bottom-anchored dialog where a user enters or edits a link (URL plus title) and can
 * reuse or delete earlier links from a history grid. Text watchers on the two fields copy their
 * contents into createEntity. They then call validateUrlInput and updateCreateState, which switch
 * between the create button and a hint and choose an icon and text colour for the URL. Loading,
 * creating and deleting links go through the shared LiveRoomViewModel2, whose uiState drives
 * toasts, the history list and dismissal. A keyboard watcher keeps keyboardShown current, and taps
 * outside the fields shake whichever of the create button or hint is visible.
 */
package net.prilevel.app.ui.live

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import app.common.KeyboardUtils2
import app.common.ScreenUtils
import keyboard.KeyboardWatcher
import kotlinx.android.synthetic.main.include_link_dialog.*
import net.prilevel.app.R
import net.prilevel.app.adapter.base.ShareLinkAdapter
import net.prilevel.app.entry.ShareLinkCreateEntity
import net.prilevel.app.entry.ShareLinkEntity
import net.prilevel.app.widget.dialog.CommonDialog
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.util.Loggable
import app.util.hide
import app.util.hideKeyboard
import app.util.isInstagramUrl
import app.util.isSpotifyUrl
import app.util.isValidUrl
import app.util.isVisible
import app.util.isYoutubeUrl
import app.util.setVisibleOrGone
import app.util.setVisibleOrInvisible
import app.util.show
import app.live.room.LiveRoomViewModel2

/**
 * Lifecycle order matters: onCreate reads the argument, onViewCreated wires every view through
 * initViews, and onActivityCreated sizes the window.
 */
class ShareLinkDialogFragment : DialogFragment(), Loggable {

    /**
     * Null until initViews builds it, and the state handler uses null-safe calls so it skips list
     * updates while it is null.
     */
    private var historyAdapter: ShareLinkAdapter? = null

    /**
     * Link handed in through newInstance, and the dialog opens in edit mode only when it has a
     * non-empty guid.
     */
    private var shareLinkEntity: ShareLinkEntity? = null

    companion object Factory {
        /**
         * A null arg is allowed: onCreate then reads null back and the dialog starts with empty
         * fields.
         */
        fun newInstance(arg: ShareLinkEntity?): ShareLinkDialogFragment {
            val fragment = ShareLinkDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("key_share", arg)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns without changes when the link has no URL. Each setText fires a text watcher that
     * overwrites createEntity and may clear url_id. The guid is therefore copied only after both
     * fields are set, or updateCreateState could wipe it. The title is set before the URL so that
     * validateUrlInput finds a title already present and does not insert the default one.
     */
    private fun fillFromLink(linkEntity: ShareLinkEntity) {
        if (linkEntity.url.isNullOrEmpty()) return

        val urlEdit = lt_link_url_edit
        val titleEdit = lt_link_title_edit

        titleEdit.setText(linkEntity.url_name)
        urlEdit.setText(linkEntity.url)

        // Moves the cursor to the end only in whichever field currently holds focus.
        if (urlEdit.isFocused) {
            urlEdit.setSelection(linkEntity.url.length)
        }
        if (titleEdit.isFocused) {
            titleEdit.setSelection(linkEntity.url_name.length)
        }

        // 更新创建实体
        createEntity.url_id = linkEntity.guid
        createEntity.url = linkEntity.url
        createEntity.url_name = linkEntity.url_name
    }


    /**
     * Shared with the host activity through Koin, so its state outlives this dialog, which is why
     * initViews clears it first.
     */
    private val viewModel: LiveRoomViewModel2 by sharedViewModel()

    /**
     * Request built up from the fields. channel_id is set once in initViews. url_id carries the
     * guid of the link being edited and is emptied whenever either field becomes empty.
     */
    private var createEntity = ShareLinkCreateEntity()

    /**
     * Moves vertically between -2 and 2 pixels, with CycleInterpolator(5) giving five swings in
     * 500 ms. A single instance is shared by the create button and the hint.
     */
    private val shakeAnimation: Animation by lazy {
        TranslateAnimation(0f, 0f, -2f, 2f).apply {
            interpolator = CycleInterpolator(5f)
            duration = 500
        }
    }

    private val historyListener by lazy { HistoryItemListener() }

    /**
     * Changed only by the keyboard watcher callback. It lets the click handlers decide whether
     * they must start the shake themselves.
     */
    private var keyboardShown = false
    /**
     * Passed to hideKeyboard so it knows which view holds the input.
     */
    private var focusedView: View? = null


    private fun initViews(view: View) {
        KeyboardWatcher(requireActivity(), view).setOnKeyboardVisibilityListener { open, keyboardHeight ->
            onKeyboardVisibilityChanged(open, keyboardHeight)
        }

        lt_link_history_list.setOnClickListener { v ->
            onHistoryClick(v)
        }
        lt_root.setOnClickListener { v ->
            onRootClick(v)
        }

        // focusedView is set by hand here because the focus listener is only attached below, so
        // this requestFocus does not reach onUrlFocusChanged.
        lt_link_url_edit.requestFocus()
        focusedView = lt_link_url_edit
        KeyboardUtils2.showKeyboard(requireContext(), lt_link_url_edit)

        lt_close.setOnClickListener { v ->
            onCloseClick(v)
        }
        lt_cancel.setOnClickListener { v ->
            onCancelClick(v)
        }
        lt_link_url_clear.setOnClickListener { v ->
            onUrlClearClick(v)
        }
        lt_link_title_clear.setOnClickListener { v ->
            onTitleClearClick(v)
        }
        lt_link_url_edit.setOnClickListener { v ->
            onUrlEditClick(v)
        }

        lt_link_url_edit.setOnFocusChangeListener { v, focused ->
            onUrlFocusChanged(v, focused)
        }
        lt_link_url_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Stores the trimmed URL, then validates before recomputing the create state.
            // Validation may insert the default title, which fires the title watcher and
            // recomputes state again.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                lt_link_url_clear?.setVisibleOrInvisible(text.isEmpty())
                createEntity.url = text.trim()
                validateUrlInput()
                updateCreateState()
            }
        })
        lt_link_url_edit.setOnEditorActionListener { v, actionId, event ->
            onUrlEditorAction(v, actionId, event)
        }

        lt_link_title_edit.setOnFocusChangeListener { v, hasFocus ->
            onTitleFocusChanged(v, hasFocus)
        }

        lt_link_title_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The title is stored untrimmed, unlike the URL.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                lt_link_title_clear?.setVisibleOrInvisible(text.isEmpty())
                createEntity.url_name = text
                updateCreateState()
            }
        })
        lt_link_title_edit.setOnEditorActionListener { v, actionId, event ->
            onTitleEditorAction(v, actionId, event)
        }

        // The shared state still holds the last create's success, which would close this sheet.
        viewModel.clear()
        viewModel.uiState.observe(this) {
            onShareLinkStateChanged(it)
        }

        historyAdapter = ShareLinkAdapter(requireContext()).apply {
            setListener(historyListener)
        }
        lt_link_history_list.apply {
            // With HORIZONTAL orientation, a span count of 3 means three rows that scroll
            // sideways.
            layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.HORIZONTAL, false)
            adapter = historyAdapter
        }

        lt_create.setOnClickListener { v ->
            onCreateClick(v)
        }

        // History is loaded for the broadcast's user_id, or for an empty string when the broadcast
        // or its user_id is null.
        createEntity.channel_id = viewModel.channelId
        viewModel.loadShareLinks(viewModel.broadcast?.user_id.orEmpty())

        // 编辑情况
        shareLinkEntity?.let {
            // With a guid, the fields are prefilled and the button label switches to the edit
            // text.
            if (!it.guid.isNullOrEmpty()) {
                fillFromLink(it)
                lt_create_bt_text.setText(R.string.share_url_edit_hint)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stretches the window to full screen width and full height, with no dimming behind it,
        // anchored to the bottom.
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                width = ScreenUtils.getScreenWidth(context)
                height = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0f
            }
            window.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ftwo_fullOpacityDialog)
        // The safe cast yields null when the argument is missing or of another type.
        shareLinkEntity = arguments?.getSerializable("key_share") as? ShareLinkEntity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.include_link_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
    }

    /**
     * When the keyboard closes, the close button and footer react and the create button or hint
     * shakes.
     */
    private fun onKeyboardVisibilityChanged(isOpen: Boolean, keyboardHeight: Int) {
        // 控制关闭按钮和创建按钮的显示/隐藏
        lt_close?.setVisibleOrGone(isOpen)
        lt_foot?.setVisibleOrGone(isOpen)

        keyboardShown = isOpen
        if (!isOpen) {
            animateCreateEntry()
        }
    }

    /**
     * Done hides the keyboard and consumes the event. Any other action returns false so the
     * default handling still runs.
     */
    private fun onUrlEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils2.hideKeyboardFor(requireActivity(), v)
            return true
        }
        return false
    }

    private fun onUrlEditClick(v: View?) {
        lt_foot?.setVisibleOrGone(true)
    }

    /**
     * Only gaining focus is handled, so focusedView keeps the last focused field after focus
     * leaves.
     */
    private fun onUrlFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            lt_foot?.setVisibleOrGone(true)
            focusedView = v
        }
    }

    private fun onTitleFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            focusedView = v
        }
    }

    private fun onTitleEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils2.hideKeyboardFor(requireActivity(), v)
            return true
        }
        return false
    }

    /**
     * Branches are tested in order and only the first match runs. An error toast wins over
     * everything, a list result wins over a single deleted link, and dismissal happens only when
     * the other three fields are null.
     */
    private fun onShareLinkStateChanged(it: LiveRoomViewModel2.UiState) {
        when {
            it.errorMessage != null -> {
                ToastUtils.showShort(it.errorMessage)
            }

            it.shareLinks != null -> {
                historyAdapter?.let { adapter ->
                    adapter.replaceAll(it.shareLinks)
                    lt_link_history_title?.setVisibleOrInvisible(adapter.mData.isEmpty())
                }
            }

            // A single shareLink here is the link just deleted, so it is removed from the grid.
            it.shareLink != null -> {
                historyAdapter?.let { adapter ->
                    adapter.removeItem(it.shareLink)
                    lt_link_history_title?.setVisibleOrInvisible(adapter.mData.isEmpty())
                }
            }

            it.success == true -> {
                dismiss()
            }
        }
    }


    /**
     * When the keyboard is open, the shake is skipped here because closing the keyboard starts it
     * through onKeyboardVisibilityChanged.
     */
    private fun onHistoryClick(v: View?) {
        if (!keyboardShown) {
            animateCreateEntry()
        }
        requireActivity().hideKeyboard(focusedView)
    }

    private fun onCreateClick(v: View?) {
        // Sends createEntity as it stands. Incomplete or invalid input is held back only because
        // the create button is hidden then.
        viewModel.createShareLink(createEntity)
    }

    private fun onRootClick(v: View?) {
        if (!keyboardShown) {
            animateCreateEntry()
        }
        requireActivity().hideKeyboard(focusedView)
    }

    private fun onCloseClick(v: View?) {
        dismiss()

    }

    private fun onCancelClick(v: View?) {
        dismiss()
    }

    private fun onUrlClearClick(v: View?) {
        lt_link_url_edit.requestFocus()
        // Clearing fires the URL watcher, which shows the empty-URL message, clears url_id and
        // swaps the button for the hint.
        lt_link_url_edit.setText("")
    }

    private fun onTitleClearClick(v: View?) {
        lt_link_title_edit.requestFocus()
        lt_link_title_edit.setText("")
    }

    /**
     * Shakes the create button after 50 ms if it is visible. postDelayed returns a non-null
     * Boolean, so the fallback runs only when the button is missing or hidden, and it then shakes
     * the hint if that is visible.
     */
    private fun animateCreateEntry() {
        val createEntry = lt_create
        createEntry?.takeIf { it.isVisible() }?.postDelayed({
            runCreateAnimation()
        }, 50)
            ?: run {
                lt_create_hint?.let { hint ->
                    if (hint.isVisible()) {
                        lt_create_hint.postDelayed({
                            runHintAnimation()
                        }, 50)
                    }
                }
            }
    }

    private fun runCreateAnimation() {
        lt_create?.startAnimation(shakeAnimation)
    }

    private fun runHintAnimation() {
        lt_create_hint?.startAnimation(shakeAnimation)
    }

    /**
     * An empty URL resets the icon and colour. If either field is empty, url_id is cleared and the
     * hint replaces the button, so editing a link and clearing a field makes the request no longer
     * carry the old guid. A valid URL hides the validation message, shows the button and styles
     * the icon by URL kind. A non-empty invalid URL keeps whatever icon was set last.
     */
    private fun updateCreateState() {
        // 更新图标和颜色
        if (createEntity.url.isEmpty()) {
            lt_link_title_avatar?.setImageResource(R.drawable.ic_plus_tiffany)
            lt_link_title_edit?.setTextColor(Color.parseColor("#5458F7"))
        }

        if (createEntity.url.isEmpty() || createEntity.url_name.isEmpty()) {
            createEntity.url_id = ""
            lt_create_hint.show()
            lt_create.hide()
        } else if (createEntity.url.isValidUrl()) {
            lt_url_validation?.hide()
            lt_link_edit_layout?.isSelected = false
            lt_create_hint.hide()
            lt_create.show()

            // 根据URL类型更新图标和颜色
            when {
                isYoutubeUrl(createEntity.url) -> {
                    lt_link_title_avatar?.setImageResource(R.drawable.ic_share_url_youtube)
                    lt_link_title_edit
                        ?.setTextColor(resources.getColor(R.color.youtube_text))
                }

                isInstagramUrl(createEntity.url) -> {
                    lt_link_title_avatar?.setImageResource(R.drawable.ic_share_url_instagram)
                    lt_link_title_edit
                        ?.setTextColor(resources.getColor(R.color.instagram_text))
                }

                isSpotifyUrl(createEntity.url) -> {
                    lt_link_title_avatar?.setImageResource(R.drawable.ic_share_url_spotify)
                    lt_link_title_edit
                        ?.setTextColor(resources.getColor(R.color.spotify_text))
                }

                else -> {
                    lt_link_title_avatar?.setImageResource(R.drawable.ic_plus_tiffany)
                    lt_link_title_edit?.setTextColor(Color.parseColor("#5458F7"))
                }
            }
        } else if (!createEntity.url.isValidUrl()) {
            lt_create_hint.show()
            lt_create.hide()
        }
    }

    /**
     * An empty URL shows the first message and an invalid one shows the other, plus the hint. A
     * valid URL with no title gets the default title, which fires the title watcher. The message
     * is hidden again only by updateCreateState's valid branch.
     */
    private fun validateUrlInput() {
        // URL输入验证
        if (createEntity.url.isEmpty()) {
            lt_url_validation.show()
            lt_url_validation_content.setText(R.string.line_url_invalid_1)
            lt_link_edit_layout.isSelected = true
        } else if (!createEntity.url.isValidUrl()) {
            // 显示URL验证错误提示
            lt_url_validation.show()
            lt_url_validation_content.setText(R.string.line_url_invalid_0)
            lt_link_edit_layout.isSelected = true

            // 显示URL输入验证提示
            lt_create_hint.show()
            lt_create.hide()
        } else if (createEntity.url.isValidUrl() && createEntity.url_name.isEmpty()) {
            lt_link_title_edit.setText(R.string.share_url_title_default)
        }
    }

    private inner class HistoryItemListener : ShareLinkAdapter.ShareLinkActionListener {
        /**
         * Picking a past link copies it into the fields, guid included, so creating then acts on
         * that link. The footer is hidden.
         */
        override fun onItemClicked(position: Int, item: ShareLinkEntity) {
            fillFromLink(item)
            lt_foot?.setVisibleOrGone(false)
        }

        /**
         * Deletion waits for confirmation. The view model's answer then arrives as a shareLink
         * state that removes the item from the grid.
         */
        override fun onShareLinkAction(position: Int, item: ShareLinkEntity) {
            val dialog = CommonDialog.Builder(requireContext())
                .setTitleRes(R.string.share_url_delete_title)
                .setDescRes(R.string.share_url_delete_tips)
                .setCancelTextRes(R.string.cancel)
                .setConfirmTextRes(R.string.popup_share_url_delete)
                .setConfirmBg(R.drawable.bg_button_ellipse_red)
                .setUseSmallerCancelButton(true)

            dialog.setConfirmClick {
                viewModel.deleteShareLink(item)
            }.show()
        }
    }
}
