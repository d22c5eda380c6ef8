/*
 * A bottom sheet fragment with two outer tabs. The co-host panel lists pending requests and
 * current co-hosts from the activity-shared LiveRoomViewModel2. The moderation panel has inner
 * tabs for promoting audience members and for current moderators, both fed by a fragment-scoped
 * AudienceViewModel. newInstance packs the room entity and flags into arguments, onCreate reads
 * them, and onViewCreated builds the tabs, search, adapters and LiveData observers before
 * registering on EventBus for moderator counts. Row taps open CommonDialog confirmations that end
 * in a view-model call, the substitute listener or a posted ActionEvent.
 */
package net.prilevel.app.widget.dialog

import app.adapter.AudienceRoleAdapter
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.tabs.TabLayout
import app.common.ScreenUtils
import app.common.TimeUtils
import app.common.UserSession
import app.event.ActionEvent
import events.ModeratorCountEvent
import kotlin.properties.Delegates.notNull
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.app.App
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.GroupVideoEntity
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.ClearEditText
import net.prilevel.app.widget.CommRecyclerView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import refresh.RefreshListener
import app.live.room.AudienceViewModel
import app.live.room.LiveRoomViewModel2

/**
 * These are the argument key names; onCreate and newInstance write the same strings as literals,
 * so all three places must change together.
 */
private const val showCoHostBzzKey = "coHostBzz"
private const val liveEntityKey = "entityKey"
private const val asHost = "asHost"

class CoHostDialog : DialogFragment(), Loggable {
    private var root: View by notNull()

    private var liveEntity: BroadCastJoinEntity by notNull()
    /**
     * Decides whether the viewer may remove moderators, as read by the role click handler; it
     * stays true unless the arguments say otherwise.
     */
    private var isHost = true

    /**
     * Records which outer panel is visible: true for co-host, false for moderation. toggleBzz
     * keeps it in step with the panel on screen.
     */
    private var showCoHostBzz = true

    private val liveVM: LiveRoomViewModel2 by sharedViewModel()
    private var inCoHostAdapter: BaseAdapter<GroupVideoEntity>? = null
    private var requestCoHostAdapter: BaseAdapter<AudienceEntity>? = null

    /**
     * Makes the window full screen width and 75% of screen height (a 2000 px screen gives 1500
     * px), anchored at the bottom with no dimming.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            window?.run {
                val attr = attributes
                attr.width = ScreenUtils.getScreenWidth(this@CoHostDialog.context)
                attr.height = (ScreenUtils.getScreenHeight(this@CoHostDialog.context) * 0.75).toInt()
                attr.dimAmount = 0f
                attributes = attr
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.dialog_has_background)
        // The dialog must be created through newInstance, because liveEntity has no value until
        // these arguments supply it and onViewCreated reads it.
        arguments?.let {
            showCoHostBzz = it.getBoolean("coHostBzz")
            liveEntity = it.getSerializable("entityKey") as BroadCastJoinEntity
            isHost = it.getBoolean("asHost")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.dialog_co_host, container, false)
        return root
    }

    /**
     * Registration happens at the end of onViewCreated, so the check avoids unregistering a dialog
     * that never reached that point.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveChangeEvent(event: ModeratorCountEvent?) {
        event?.run {
            if (showCoHostBzz || moderationShowAudiences) {
                showModeratorNum(count)
            } else {
                moderationVM.loadModerators()
            }
        }
    }

    /**
     * Any pause of the host closes the sheet, so it does not stay open across a pause.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This view model is scoped to this fragment, unlike liveVM, which sharedViewModel shares
        // with the activity.
        moderationVM = ViewModelProviders.of(this).get(AudienceViewModel::class.java)
        moderationVM.bindLiveEntity(liveEntity)

        view.findViewById<SemiBoldTextView>(R.id.dialog_layout_cancel).setOnClickListener {
            dismiss()
        }
        val layout = view.findViewById<TabLayout>(R.id.dialog_co_host_tabs)
        val coHostTab = createBoldTextView(getString(R.string.co_host), 22f)
        val moderationTab = createBoldTextView(getString(R.string.moderator), 22f)
        // The second argument preselects whichever tab matches showCoHostBzz.
        layout.addTab(layout.newTab().setCustomView(coHostTab), showCoHostBzz)
        layout.addTab(layout.newTab().setCustomView(moderationTab), !showCoHostBzz)
        layout.setSelectedTabIndicatorColor(resources.getColor(
                if (showCoHostBzz) R.color.co_host_request_title else R.color.red))
        layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Returning to the co-host tab reloads from the current groupVideos value, because the
            // groupVideos observer skips updates while the moderation panel is shown.
            override fun onTabSelected(tab: TabLayout.Tab) {
                layout.setSelectedTabIndicatorColor(resources.getColor(
                        if (tab.position == 0) R.color.co_host_request_title else R.color.red))
                toggleBzz(tab.position == 0)
                if (tab.position == 0) {
                    loadCoHostData(liveVM.groupVideos.value)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
        val tabLayout = view.findViewById<TabLayout>(R.id.layout_moderation_tabs)
        val audiencesTab = createBoldTextView(getString(R.string.add_moderators_title), 12f, 1)
        val moderators = tabLayout.context.getString(R.string.current_moderators_title)
        moderatorsTab = createBoldTextView(String.format(moderators, 0), 12f, 1)
        tabLayout.addTab(tabLayout.newTab().setCustomView(audiencesTab))
        tabLayout.addTab(tabLayout.newTab().setCustomView(moderatorsTab))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Switching sub-tabs first empties the list and the search box, so rows of the other
            // kind are not shown while the new load runs. The search box is visible only for
            // audiences.
            override fun onTabSelected(tab: TabLayout.Tab) {
                moderationShowAudiences = tab.position == 0
                moderationAdapter?.updateList(emptyList(), moderationShowAudiences)
                root.findViewById<ClearEditText>(R.id.layout_moderation_search).setText("")
                if (moderationShowAudiences) {
                    moderationVM.loadAudiences()
                    root.findViewById<ClearEditText>(R.id.layout_moderation_search)?.visibility = View.VISIBLE
                } else {
                    moderationVM.loadModerators()
                    root.findViewById<ClearEditText>(R.id.layout_moderation_search)?.visibility = View.GONE
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        view.findViewById<ClearEditText>(R.id.layout_moderation_search).run {
            setOnEditorActionListener { v, actionId, event ->
                var handled = false
                // An audience search starts a new load with the key, while moderators are filtered
                // locally inside the adapter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    KeyboardUtils.hideSoftInput(v)
                    val searchKey = v.text.toString()
                    if (moderationShowAudiences) {
                        moderationVM.loadAudiences(searchKey)
                    } else {
                        moderationAdapter?.filterByKey(searchKey)
                    }
                    handled = true
                }
                handled
            }
            // Clearing the box reloads the unfiltered audience list.
            setClearListener { moderationVM.loadAudiences() }
        }

        // initCoHostData fills both co-host lists from the current LiveData values before the
        // observers attach. toggleBzz then shows the right panel and builds the moderation adapter
        // that the tab listeners and observers rely on.
        initCoHostData()
        toggleBzz(showCoHostBzz)

        liveVM.run {
            clear()
            // Only the first matching field is acted on, in this order: an error, then a name for
            // an accepted co-host request, then the muted flag, which shows the co-host-full
            // notice.
            uiState.observe(this@CoHostDialog, Observer {
                if (it.errorMessage != null) {
                    CommonDialog.Builder(requireContext()).setTitle(getString(R.string.error_pop_title))
                            .setDesc(it.errorMessage).setConfirmText(getString(R.string.error_pop_confirm)).show()
                } else if (it.name != null) {
                    CommonDialog.Builder(requireContext()).setDesc(String.format(getString(R.string.host_agree_cohost_desc),
                            it.name)).setTitle(getString(R.string.host_agree_cohost_confirm))
                            .setConfirmText(getString(R.string.request_cohost_sent_pop_confirm)).show()
                } else if (it.muted) {
                    showEnoughCoHost()
                }
            })
            audiences.observe(this@CoHostDialog, Observer {
                loadCoHostRequestData(it)
            })
            // Co-host list updates redraw only while the co-host panel is visible; the outer tab
            // listener catches up on return.
            groupVideos.observe(this@CoHostDialog, Observer {
                if (showCoHostBzz) {
                    loadCoHostData(it)
                }
            })
        }

        moderationVM.run {
            // Paging and the moderator count update on every state. After that only the first
            // non-null branch applies, and list data is used only when it matches the visible
            // sub-tab, so a response meant for the other sub-tab is dropped.
            state.observe(this@CoHostDialog, Observer { state ->
                view.findViewById<CommRecyclerView>(R.id.layout_moderation_list).run {
                    setLoadMoreEnable(state.hasMore)
                    showDone()
                }
                // A moderatorNum of -1 or less leaves the tab label unchanged.
                if (state.moderatorNum > -1) {
                    showModeratorNum(state.moderatorNum)
                }
                if (state.errorMessage != null) {
                    CommonDialog.Builder(requireContext()).setTitle(getString(R.string.error_pop_title))
                            .setDesc(state.errorMessage).setConfirmText(getString(R.string.error_pop_confirm)).show()
                } else if (state.moderators != null && !moderationShowAudiences) {
                    showModeratorNum(state.moderators.size)
                    moderationAdapter?.updateList(state.moderators, false)
                } else if (state.audiences != null && moderationShowAudiences) {
                    moderationAdapter?.run {
                        // While refresh is set (a page after the first), the page is appended;
                        // otherwise the rows are replaced.
                        if (state.refresh) addAll(state.audiences) else updateList(state.audiences, true)
                    }
                } else if (state.moderatorAdded != null) {
                    // An added or removed moderator only flips that row's role; the list is not
                    // reloaded.
                    moderationAdapter?.updateRole(state.moderatorAdded, true)
                } else if (state.moderatorRemoved != null) {
                    moderationAdapter?.updateRole(state.moderatorRemoved, false)
                }
            })
        }

        // Registration comes last, after moderationVM is assigned, because onLiveChangeEvent reads
        // it.
        EventBus.getDefault().register(this)
    }

    /**
     * Shows the current co-host section only when data has rows, and sets the request list's empty
     * view text to match. The first call, with no adapter yet, builds one and attaches it to
     * rv_current; later calls replace its rows. Null data leaves the rows unchanged.
     */
    private fun loadCoHostData(data: List<GroupVideoEntity>?) {
        root.findViewById<LinearLayout>(R.id.ll_current)?.run {
            visibility = if (data.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        emptyTextView?.setText(
                if (data.isNullOrEmpty()) R.string.co_host_no_co_host
                else R.string.cohost_list_guide)
        data?.run {
            root.findViewById<RecyclerView>(R.id.rv_current).isNestedScrollingEnabled = false
            inCoHostAdapter?.replaceAll(data) ?: let {
                inCoHostAdapter = object : BaseAdapter<GroupVideoEntity>(requireActivity(),
                        R.layout.layout_co_host_item, data) {
                    override fun onUpdate(holder: BaseViewHolder2?, item: GroupVideoEntity,
                                          position: Int) {
                        holder?.let {
                            // A last name is shortened to its first letter in upper case plus a
                            // dot, so one starting with k gives "K."; an empty or null last name
                            // gives nothing.
                            val lastName = if (item.last_name.isNullOrEmpty()) "" else
                                item.last_name.first().uppercaseChar().toString() + "."
                            it.setVisibleOrGone(R.id.layout_co_host_item_unApprove, true)
                            it.setText2(R.id.layout_co_host_item_name, "${item.first_name} $lastName")
                            it.setText2(R.id.layout_co_host_item_note, "@${item.name}")
                            it.setImageUrl(R.id.layout_co_host_item_logo, item.avatar)
                            it.setVisibleOrGone(R.id.layout_co_host_item_logo_small, true)
                            it.setVisibleOrGone(R.id.layout_co_host_item_remove, true)
                            it.setVisibleOrGone(R.id.layout_co_host_item_approve, false)
                            // The options dialog's confirm button asks for a substitute: it passes
                            // the guid and full name to onSubstituteWantedListener and dismisses.
                            // Its cancel slot, labelled remove, opens a second confirmation.
                            it.setOnClick(R.id.layout_co_host_item_remove) { v ->
                                CommonDialog.Builder(requireContext()).setTitle(String.format(getString(
                                        R.string.edit_cohost_title), item.first_name, item.last_name))
                                        .setConfirmTextRes(R.string.live_manage_settings_yes).setConfirmClick { v ->
                                            onSubstituteWantedListener?.onSubstituteWanted(item.guid,
                                                    "${item.first_name} ${item.last_name}")
                                            dismiss()
                                        }.setAdditionalButtonTextRes(R.string.cancel).setCancelTextRes(R.string.live_remove_cohost)
                                        .setCancelClick { v ->
                                            showRemoveCoHost(item)
                                        }.show()
                            }
                        }
                    }
                }
                root.findViewById<RecyclerView>(R.id.rv_current).adapter = inCoHostAdapter
            }
        }
    }

    /**
     * Sets the header to the request count, so three requests give the title followed by (3), and
     * fills rv_request. The first call builds the adapter and creates emptyTextView, which
     * loadCoHostData later retitles. Null data changes nothing.
     */
    private fun loadCoHostRequestData(data: List<AudienceEntity>?) {
        data?.run {
            root.findViewById<BoldTextView>(R.id.tv_request_num)?.run {
                text = if (data.isEmpty()) getString(R.string.cohost_requests) else
                    "${getString(R.string.cohost_requests)} (${data.size})"
            }
            requestCoHostAdapter?.replaceAll(data) ?: let {
                root.findViewById<RecyclerView>(R.id.rv_request).isNestedScrollingEnabled = false
                requestCoHostAdapter = object : BaseAdapter<AudienceEntity>(requireActivity(),
                        R.layout.layout_co_host_item, data) {
                    override fun onUpdate(holder: BaseViewHolder2?, item: AudienceEntity,
                                          position: Int) {
                        holder?.let {
                            val lastName = if (item.last_name.isNullOrEmpty()) "" else
                                item.last_name.first().uppercaseChar().toString() + "."
                            it.setVisibleOrGone(R.id.layout_co_host_item_unApprove, false)
                            it.setText2(R.id.layout_co_host_item_name, "${item.first_name} $lastName")
                            it.setText2(R.id.layout_co_host_item_note, "@${item.username}")
                            it.setImageUrl(R.id.layout_co_host_item_logo, item.avatar)
                            it.setVisibleOrGone(R.id.layout_co_host_item_remove, false)
                            it.setVisibleOrGone(R.id.layout_co_host_item_approve, true)
                            it.setVisibleState(R.id.layout_co_host_item_apply_status, true)
                            // Shows the minutes since the request was made, with an m suffix.
                            it.setText2(R.id.layout_co_host_item_apply_status,
                                    "${TimeUtils.minutesSince(item.apply_time)}m")
                            // An apply_status of 1 is treated as approved, and
                            // updateApprovedStatus switches the row's controls to match.
                            updateApprovedStatus(it, item.apply_status == 1)
                            // For an approved request, the tap offers removal. Otherwise approval
                            // is refused once hasEnoughCoHost reports the limit. If neither
                            // applies, inviteCoHost gets the request and the current co-host
                            // count, which is 0 when no co-host adapter exists yet.
                            it.setOnClick(R.id.layout_co_host_item_approve) { v ->
                                if (item.apply_status == 1) {
                                    CommonDialog.Builder(mContext).setTitleRes(R.string.room_unmute_guest_title)
                                            .setDesc(getString(R.string.room_unmute_guest_guide,
                                                    "${item.first_name} ${item.last_name}"))
                                            .setConfirmTextRes(R.string.dialog_moderation_confirm).setCancelTextRes(R.string.live_remove_cohost)
                                            .setCancelClick {
                                                liveVM.removeCoHost(item)
                                            }
                                            .show()
                                } else if (hasEnoughCoHost()) {
                                    showEnoughCoHost()
                                } else {
                                    val num = inCoHostAdapter?.mData?.size ?: 0
                                    liveVM.inviteCoHost(item, num)
                                }
                            }
                        }
                    }
                }.apply {
                    setEnableEmpty(true)
                    emptyTextView = createBoldTextView(getString(R.string.co_host_no_co_host),
                            12f, 1, Color.parseColor("#D7E0E8"))
                    setEmptyView(emptyTextView)
                }
                root.findViewById<RecyclerView>(R.id.rv_request).adapter = requestCoHostAdapter
            }
        }
    }

    /**
     * Request data is loaded first so that, when audiences already has a value, emptyTextView
     * exists before loadCoHostData sets its text.
     */
    private fun initCoHostData() {
        loadCoHostRequestData(liveVM.audiences.value)
        loadCoHostData(liveVM.groupVideos.value)
    }

    // Approved requests plus current co-hosts must stay below two.
    private fun hasEnoughCoHost(): Boolean {
        // The limit is not enforced until both adapters exist. For example, one approved request
        // plus one current co-host makes 2, so the result is true.
        return if (requestCoHostAdapter != null && inCoHostAdapter != null) {
            val size = requestCoHostAdapter!!.mData.filter {
                it.apply_status == 1
            }.size
            val inCoHostCount = inCoHostAdapter!!.mData.size
            size + inCoHostCount >= 2
        } else false
    }

    /**
     * Swaps the two panels and records which one is shown. On the first call, made from
     * onViewCreated, it builds the moderation adapter, its refresh and load-more handlers and the
     * role click handler. Showing the moderation panel on the audiences sub-tab starts an
     * unfiltered audience load.
     */
    private fun toggleBzz(show: Boolean) {
        showCoHostBzz = show
        root.findViewById<NestedScrollView>(R.id.dialog_co_host_bzz).visibility =
                if (show) View.VISIBLE else View.GONE
        root.findViewById<LinearLayout>(R.id.dialog_moderation_bzz).visibility =
                if (show) View.GONE else View.VISIBLE

        if (moderationAdapter == null) {
            val user = UserSession.getUserInfo(App.instance)
            root.findViewById<CommRecyclerView>(R.id.layout_moderation_list).apply {
                moderationAdapter = AudienceRoleAdapter(requireActivity(), user.guid, liveEntity.user_id)
                setAdapter(moderationAdapter)
                setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        val key = root.findViewById<ClearEditText>(R.id.layout_moderation_search)?.text?.toString()
                        if (moderationShowAudiences) {
                            moderationVM.loadAudiences(key)
                        } else {
                            moderationVM.loadModerators()
                        }
                    }

                    // Load-more appends the next audience page using the current search key;
                    // moderators have no paging and are reloaded in full.
                    override fun onLoadMore() {
                        val key = root.findViewById<ClearEditText>(R.id.layout_moderation_search)?.text?.toString()
                        if (moderationShowAudiences) {
                            moderationVM.loadAudiences(key, true)
                        } else {
                            moderationVM.loadModerators()
                        }
                    }
                })
            }
            moderationAdapter?.setRoleClickListener { user, isMod ->
                if (!isMod || isHost) {
                    CommonDialog.Builder(requireActivity()).setTitleRes(if (isMod) R.string.room_remove_mod else R.string.room_assign_mod).apply {
                        val name = "${user.first_name} ${user.last_name}"
                        val desc = String.format(getString(if (isMod) R.string.room_remove_mod_desc else R.string.dialog_add_moderator_msg), name)
                        setDesc(desc).setConfirmTextRes(R.string.confirm).setCancelTextRes(R.string.cancel)
                                .setConfirmClick {
                                    moderationVM.updateModerator(user, !isMod)
                                }.show()
                    }
                } else {
                    showNoPermission()
                }
            }
        }
        if (!showCoHostBzz && moderationShowAudiences) {
            moderationVM.loadAudiences()
        }
    }

    /**
     * A positive count is added in parentheses, so 3 gives the title then (3); a count of zero or
     * less shows the title alone.
     */
    private fun showModeratorNum(count: Int) {
        moderatorsTab?.text = if (count > 0) {
            String.format(getString(R.string.current_moderators_title) + "(%s)", count)
        } else {
            getString(R.string.current_moderators_title)
        }
    }

    private fun showEnoughCoHost() {
        CommonDialog.Builder(requireActivity()).setTitle(getString(R.string.cohost_full_title))
                .setDesc(getString(R.string.cohost_full_desc)).setConfirmText(getString(R.string.dialog_moderation_confirm)).show()
    }

    private fun showNoPermission() {
        CommonDialog.Builder(requireActivity()).setTitleRes(R.string.live_room_no_permission)
                .setDescRes(R.string.live_room_ask_for_permission).setConfirmTextRes(R.string.dialog_moderation_confirm)
                .show()
    }

    private fun showModerationOpSuccess(isAddOp: Boolean, name: String) {
        CommonDialog.Builder(requireActivity()).setTitleRes(if (isAddOp) R.string.room_assign_mod_success
        else R.string.room_remove_mod_success)
                .setDesc(String.format(getString(if (isAddOp) R.string.room_assign_mod_success_desc
                else R.string.room_remove_mod_success_desc), name)).setConfirmTextRes(R.string.dialog_moderation_confirm).show()
    }

    /**
     * Confirming posts an ActionEvent with the co-host's id on EventBus rather than calling a view
     * model.
     */
    private fun showRemoveCoHost(item: GroupVideoEntity) {
        CommonDialog.Builder(requireActivity()).setTitle(String.format(
                getString(R.string.remove_cohost_title), item.first_name, item.last_name))
                .setDesc(String.format(getString(R.string.remove_cohost_desc),
                        item.first_name, item.last_name)).setCancelTextRes(R.string.cancel)
                .setConfirmTextRes(R.string.confirm).setConfirmClick { EventBus.getDefault().post(ActionEvent(
                        1, item.id)) }.show()
    }

    /**
     * Approved rows show the small logo and the unApprove marker, and a selected approve button
     * with the unmute text in white. Pending rows get the mute text in the request title colour.
     */
    private fun updateApprovedStatus(holder: BaseViewHolder2, isApprove: Boolean) {
        holder.run {
            setVisibleState(R.id.layout_co_host_item_logo_small, isApprove)
            setSelectedState(R.id.layout_co_host_item_approve, isApprove)
            setVisibleState(R.id.layout_co_host_item_unApprove, isApprove)
            setTextRes(R.id.layout_co_host_item_approve, if (isApprove)
                R.string.room_unmute_guest else R.string.room_mute_guest)
            setTextColor(R.id.layout_co_host_item_approve,
                    resources.getColor(if (isApprove) com.github.jdsjlzx.R.color.white else R.color.co_host_request_title))
        }
    }

    /**
     * A style of 0 or 1 picks NormalTextView, 2 picks SemiBoldTextView, and anything else (default
     * 3) picks BoldTextView. The text is centred, kept to one line and fills the parent's height.
     */
    private fun createBoldTextView(text: String, size: Float, style: Int = 3,
                                   color: Int = resources.getColor(R.color.co_host_request_text)): TextView {
        val textView = when {
            style <= 1 -> NormalTextView(requireContext())
            style == 2 -> SemiBoldTextView(requireContext())
            else -> BoldTextView(requireContext())
        }
        textView.run {
            gravity = Gravity.CENTER
            setTextColor(color)
            textSize = size
            this.text = text
            maxLines = 1
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }
        return textView
    }

    /**
     * Lets the host receive the guid and full name of a co-host the user wants to replace.
     */
    interface OnSubstituteWantedListener {
        fun onSubstituteWanted(guid: String, name: String)
    }

    var onSubstituteWantedListener: OnSubstituteWantedListener? = null
    /**
     * This is the request list's empty view: loadCoHostRequestData creates it and loadCoHostData
     * changes its text.
     */
    private var emptyTextView: TextView? = null
    /**
     * This is the label of the current-moderators sub-tab, which showModeratorNum rewrites.
     */
    private var moderatorsTab: TextView? = null
    private var moderationVM: AudienceViewModel by notNull()
    /**
     * True while the inner sub-tab lists audience members to promote, false while it lists current
     * moderators.
     */
    private var moderationShowAudiences = true
    /**
     * Built once inside toggleBzz, so it stays null until that first call.
     */
    private var moderationAdapter: AudienceRoleAdapter? = null

    companion object {
        /**
         * The three values are stored under the keys that onCreate reads back.
         */
        fun newInstance(liveEntity: BroadCastJoinEntity, coHostBzz: Boolean = true,
                        asHost: Boolean = false): CoHostDialog {
            return CoHostDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("coHostBzz", coHostBzz)
                    putBoolean("asHost", asHost)
                    putSerializable("entityKey", liveEntity)
                }
            }
        }
    }
}
