/*
 * Shows two tabs for managing moderators: one searches the audience for candidates and one lists
 * the current moderators, both in a single AudienceRoleAdapter. The fragment runs either as a
 * bottom dialog or embedded in another screen, depending on flags that newInstance stores in its
 * arguments. User actions call a ProfileViewModel shared with the host activity, and that view
 * model's uiStateLiveData updates the list, the load-more state and the count in the moderators
 * tab label. The last list received for each tab is kept in followList or moderatorList, so
 * switching tabs shows it at once while a fresh load is requested.
 */
package net.prilevel.app.widget.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import app.adapter.AudienceRoleAdapter
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.tabs.TabLayout
import app.common.ScreenUtils
import app.common.UserSession
import kotlin.properties.Delegates
import app.moderation.ProfileViewModel
import net.prilevel.app.R
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.widget.ClearEditText
import net.prilevel.app.widget.CommRecyclerView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import refresh.RefreshListener
import app.util.Loggable

/**
 * Bundle keys under which newInstance stores the two flags that onCreate reads back.
 */
private const val asAttachedFragmentKey = "asFragment"
private const val showModerationProfileKey = "showModerationProfile"

class AddModeratorDialog : DialogFragment(), Loggable {
    /**
     * True when the content is embedded rather than shown as its own dialog. It decides window
     * sizing, background, hidden widgets and whether onPause dismisses.
     */
    private var asAttachedFragment: Boolean = false
    private var mAdapter: AudienceRoleAdapter? = null
    private var moderatorsTab: TextView? = null
    var onDismissListener: OnDismissListener? = null
    private var showModerationProfileTitle: Boolean = false
    /**
     * sharedViewModel scopes this instance to the host activity, so other fragments of that
     * activity see the same state.
     */
    private val vm: ProfileViewModel by sharedViewModel()
    /**
     * Assigned in onCreateView. Reading it earlier throws, so every use below runs after the view
     * exists.
     */
    private var root: View by Delegates.notNull()
    /**
     * True while the first tab is selected. Refresh and load-more read it to decide which list to
     * reload.
     */
    private var moderationShowFollows = true
    /**
     * Last lists received for each tab, fed back into the adapter when the user switches tabs.
     */
    private var followList: List<AudienceEntity> = emptyList()
    private var moderatorList: List<AudienceEntity> = emptyList()

    /**
     * Builds a single-line, centred label that fills its parent, used as a tab's custom view. It
     * sets colour and size but no typeface of its own.
     */
    private fun createBoldTextView(str: String, size: Float): NormalTextView {
        val textView = NormalTextView(requireContext())
        textView.gravity = Gravity.CENTER
        textView.setTextColor(requireContext().resources.getColor(R.color.cr_text))
        textView.textSize = size
        textView.text = str
        textView.maxLines = 1
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = params
        return textView
    }

    /**
     * With a count of 3 the label becomes the title followed by "(3)". A count below 1 shows the
     * bare title. Before the tab view is created, this does nothing.
     */
    private fun showModeratorNum(count: Int) {
        val tv = moderatorsTab ?: return
        tv.text = if (count < 1) {
            getString(R.string.current_moderators_title)
        } else {
            String.format(getString(R.string.current_moderators_title) + "(%d)", count)
        }
    }

    /**
     * Only the standalone dialog resizes its window: full screen width and 75% of screen height (a
     * 2000 px screen gives 1500 px), pinned to the bottom with no dim behind it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!asAttachedFragment) {
            dialog?.window?.apply {
                val attr = attributes
                attr.width = ScreenUtils.getScreenWidth(this@AddModeratorDialog.context)
                attr.height = (ScreenUtils.getScreenHeight(this@AddModeratorDialog.context) * 0.75).toInt()
                attr.dimAmount = 0f
                attributes = attr
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    /**
     * Without arguments, both flags stay false. onCreateView depends on them, and the lifecycle
     * runs this method first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogPage)
        asAttachedFragment = arguments?.getBoolean(asAttachedFragmentKey) ?: false
        showModerationProfileTitle = arguments?.getBoolean(showModerationProfileKey) ?: false
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        root = inflater.inflate(R.layout.dialog_add_moderator, container, false)
        // Embedded mode removes the background, hides the dialog-only widget group and calls
        // setRequestDisallowIntercept(true) on the list.
        if (asAttachedFragment) {
            root.setBackgroundResource(0)
            root.findViewById<Group>(R.id.dialog_widget_group).visibility = View.GONE
            val params = root.layoutParams
            root.layoutParams = params
            root.findViewById<CommRecyclerView>(R.id.dialog_follow_list).setRequestDisallowIntercept(true)
        }
        if (showModerationProfileTitle) {
            // Inflating the stub adds the moderation title only when the flag was set.
            root.findViewById<ViewStub>(R.id.dialog_moderation_title).inflate()
        }
        return root
    }

    /**
     * The listener is notified before the base class finishes dismissing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onDismissListener?.onDismiss()
        super.onDismiss(dialog)
    }

    /**
     * The standalone dialog closes as soon as the fragment pauses. Embedded content stays in
     * place.
     */
    override fun onPause() {
        super.onPause()
        if (!asAttachedFragment) {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //view response
        vm.uiStateLiveData.observe(viewLifecycleOwner) { uiState ->
            uiState.pageCount.let { pageCount ->
                if (pageCount >= 0) {
                    // Reached only for a non-negative pageCount. The value is assigned to
                    // my_moderator_num on the object UserSession returns and is shown in the
                    // moderators tab.
                    UserSession.getUserInfo(requireContext()).let { infoEntity ->
                        infoEntity.my_moderator_num = pageCount
                    }
                    showModeratorNum(pageCount)
                }
            }
            // Every state update reapplies load-more availability and calls showDone on the list,
            // whichever field it carries.
            view.findViewById<CommRecyclerView>(R.id.dialog_follow_list).let {
                it.setLoadMoreEnable(uiState.canLoadMore)
                it.showDone()
            }

            //apply the first result the state carries
            uiState.audienceList?.apply {
                // apply returns the non-null audienceList even when mAdapter is null. In that case
                // the chain stops, and the page reaches neither followList nor the adapter.
                mAdapter?.let {
                    followList = this
                    // A later page is appended. The first page replaces the list in follows
                    // mode.
                    if (uiState.isLaterPage) {
                        it.addAll(this)
                    } else {
                        it.updateList(this, true)
                    }
                }
            } ?: uiState.selectedUser?.apply {
                mAdapter?.updateRole(this, false)
            } ?: uiState.hostUser?.apply {
                mAdapter?.updateRole(this, true)
            } ?: uiState.audiences?.apply {
                mAdapter?.let {
                    // The moderator list replaces the adapter content in moderators mode, and its
                    // size overrides any page count shown in the tab.
                    moderatorList = this
                    it.updateList(this, false)
                    showModeratorNum(this.size)
                }
            }
        }

        root.findViewById<SemiBoldTextView>(R.id.dialog_cancel).setOnClickListener { dismiss() }

        //tab config
        root.findViewById<TabLayout>(R.id.dialog_moderation_tabs).run {
            val tabFollows = createBoldTextView(context.getString(R.string.add_moderators_title), 12f)
            val tabModerators = createBoldTextView(getString(R.string.current_moderators_title), 12f)
            moderatorsTab = tabModerators
            // Shows the view model's stored count straight away, before any state arrives.
            showModeratorNum(vm.beusedModeratorNum)
            // Tab order matters: onTabSelected treats position 0 as follows and any other position
            // as moderators.
            addTab(newTab().setCustomView(tabFollows))
            addTab(newTab().setCustomView(tabModerators))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.let {
                        // Switching tabs first shows the cached list and then reloads. The follows
                        // tab reruns the search with the current text and shows the search
                        // widgets. The moderators tab loads by the current user's guid and hides
                        // them.
                        moderationShowFollows = it.position == 0
                        if (moderationShowFollows) {
                            mAdapter?.updateList(followList, moderationShowFollows)
                            val str = root.findViewById<ClearEditText>(R.id.dialog_follow_search).text?.toString()
                            vm.searchAudience(str)
                            root.findViewById<ClearEditText>(R.id.dialog_follow_search)?.visibility = View.VISIBLE
                            root.findViewById<Group>(R.id.dialog_follow_list_group)?.visibility = View.VISIBLE
                        } else {
                            mAdapter?.updateList(moderatorList, moderationShowFollows)
                            val userId = UserSession.getGuid(requireContext())
                            vm.loadModerators(userId)
                            root.findViewById<ClearEditText>(R.id.dialog_follow_search)?.visibility = View.GONE
                            root.findViewById<Group>(R.id.dialog_follow_list_group)?.visibility = View.GONE
                        }
                    }
                }
            })
        }

        //list config
        root.findViewById<CommRecyclerView>(R.id.dialog_follow_list).let { recyclerView ->
            recyclerView.setEmptyTitle(recyclerView.context.getString(R.string.empty_no_name))
            if (asAttachedFragment) {
                // When embedded, the list's own nested scrolling is turned off. The property is
                // set only on API 21 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    recyclerView.isNestedScrollingEnabled = false
                }
            }

            AudienceRoleAdapter(requireContext(), UserSession.getGuid(requireContext()), "").also { adapter ->
                mAdapter = adapter
                adapter.setEnableEmpty(true)
                // The confirmation's title and message depend on isModerator. The message is
                // formatted with the user's first and last name joined by a space.
                adapter.setRoleClickListener { user: AudienceEntity, isModerator: Boolean ->
                    CommonDialog.Builder(requireContext())
                        .setTitleRes(if (isModerator) R.string.battle_moderation_demote_moderator else R.string.battle_moderation_promote_moderator)
                        .setDesc(requireContext().getString(if (isModerator) R.string.make_audience_moderator else R.string.dialog_add_moderator_msg)
                                .format("${user.first_name} ${user.last_name}"))
                        .setConfirmTextRes(R.string.make_it_now)
                        .setCancelTextRes(R.string.cancel)
                        .setConfirmClick {
                            if (isModerator) {
                                vm.addModerator(user)
                            } else {
                                vm.promoteModerator(user)
                            }
                        }.show()
                }

                recyclerView.setAdapter(adapter)
            }

            // Pull-to-refresh reloads whichever tab is showing, using the same calls as a tab
            // switch.
            recyclerView.setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    if (moderationShowFollows) {
                        val str: String? = root.findViewById<ClearEditText>(R.id.dialog_follow_search)?.text?.toString()
                        vm.searchAudience(str)
                    } else {

                        val str = UserSession.getGuid(requireContext())
                        vm.loadModerators(str)
                    }
                }

                // Load-more pages only the follows search, passing true as the second argument. On
                // the moderators tab it does nothing.
                override fun onLoadMore() {
                    if (moderationShowFollows) {
                        val str = root.findViewById<ClearEditText>(R.id.dialog_follow_search)?.text?.toString()
                        vm.searchAudience(str, true)
                    }
                }
            })
        }

        //search config
        root.findViewById<ClearEditText>(R.id.dialog_follow_search).apply {
            // Runs the search on the keyboard's search action, or on IME_NULL when a key event is
            // attached. Returning false leaves the editor's default handling in place.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null)) {
                    KeyboardUtils.hideSoftInput(v)
                    vm.searchAudience(v.text.toString())
                }
                return@setOnEditorActionListener false
            }
            // Clearing the box reruns the search with no query argument.
            setClearListener { vm.searchAudience() }
        }

        //data request
        vm.searchAudience()

        //init数据
        if (asAttachedFragment) {
            // Embedded mode replaces the count set during tab setup with the one stored on the
            // session's user info.
            val userinfo = UserSession.getUserInfo(requireContext())
            showModeratorNum(userinfo.my_moderator_num)
        }

    }

    interface OnDismissListener {
        fun onDismiss()
    }

    companion object {
        /**
         * @param asAttachedFragment shows the content embedded instead of as a bottom dialog: no background, dialog widgets hidden
         */
        fun newInstance(asAttachedFragment: Boolean = false, showModerationProfileTitle: Boolean = false) =
            AddModeratorDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(asAttachedFragmentKey, asAttachedFragment)
                    putBoolean(showModerationProfileKey, showModerationProfileTitle)
                }
            }
    }
}
