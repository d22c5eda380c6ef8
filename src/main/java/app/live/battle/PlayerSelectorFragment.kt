/*
 * Lets a live-room host give a battle a title, pick its players from a paged audience list or a
 * keyword search, and create the battle. The paged list, the search list and the selected-players
 * list are all built around the one selectedUsers list, which the click handlers change before
 * pushing the change to the adapters. Pages are requested from LiveRoomViewModel2 with
 * currentPage, and each loaded page moves currentPage to the next one, while search results arrive
 * from UserSearchViewModel. Next first switches from the title inputs to player selection, and
 * once more than one player is selected it submits through createBattle. The dialog closes when
 * the view model reports an active battle.
 */
package app.live.battle

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils

import com.chad.library.adapter.base.listener.OnItemClickListener

import common.UserComparators

import app.util.DensityUtil
import app.util.hide
import app.util.hideKeyboard
import app.util.isVisible
import app.util.logDebug
import app.util.setVisibleOrGone
import app.util.show

import app.battle.AlwaysSelectedPlayerAdapter
import app.battle.SelectablePlayerAdapter

import app.live.room.LiveRoomViewModel2
import app.live.room.UserSearchViewModel

import net.prilevel.app.R
import net.prilevel.app.base.NoStatusBarDialogFragment
import net.prilevel.app.entry.user.BaseUserInfo
import net.prilevel.app.widget.AdapterLoadMoreView
import net.prilevel.app.widget.ClearEditText
import net.prilevel.app.widget.LocatedPopupWindow
import net.prilevel.app.widget.NormalEditText
import net.prilevel.app.widget.SemiBoldTextView

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Dialog fragment with a fixed layout and wrap-content height, created through newInstance.
 */
class PlayerSelectorFragment : NoStatusBarDialogFragment() {

    private var isMultiSelect = false // true while more than one player is selected
    /**
     * Adapter for the paged audience list; the only one of the three with load-more switched on.
     */
    private var unselectAdapter: SelectablePlayerAdapter? = null
    private var searchAdapter: SelectablePlayerAdapter? = null
    private var selectedAdapter: AlwaysSelectedPlayerAdapter? = null

    /**
     * Created on the first click past the selection limit and reused after that.
     */
    private var popupWindow: LocatedPopupWindow? = null

    /**
     * Next page to request; set back to 1 on every refresh (first load, empty search, cleared
     * search) and advanced by onPagerLoaded.
     */
    private var currentPage = 1
    /**
     * Players chosen so far, kept sorted by UserComparators, matched by guid and capped at 16 by
     * onUnselectItemClick.
     */
    private val selectedUsers = mutableListOf<BaseUserInfo>()

    /**
     * One listener shared by the paged list and the search list, so a click in either toggles the
     * same entry in selectedUsers.
     */
    private val itemClickListener = OnItemClickListener { adapter, view, position ->
        onUnselectItemClick(adapter, view, position)
    }

    /**
     * Scoped to the hosting activity, so this dialog loads pages, creates the battle and watches
     * battle state through the activity's instance.
     */
    private val liveVM: LiveRoomViewModel2 by viewModel(owner = { ViewModelOwner.from(requireActivity()) })

    /**
     * Obtained from Koin with inject instead of as an activity-scoped view model.
     */
    private val searchVM by inject<UserSearchViewModel>()

    private val unselectHeader by lazy { createStyledLabel(R.string.live_user_list_players_choose) }

    /**
     * Its text is replaced with the formatted count after every selection change.
     */
    private val countText by lazy { createStyledLabel(R.string.live_user_list_players_choose_count) }

    /**
     * Padding arguments follow createStyledLabel's order: top 32dp, end 24dp, bottom 150dp, start
     * 24dp.
     */
    private val emptyView by lazy {
        createStyledLabel(
            R.string.live_user_list_empty,
            DensityUtil.dp(32),
            DensityUtil.dp(24),
            DensityUtil.dp(150),
            DensityUtil.dp(24),
            Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.player_battle_create_dialog
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onPause() {
        // Dismissed before super so the limit popup does not stay showing over a paused fragment.
        popupWindow?.dismiss()
        super.onPause()
    }

    /**
     * The steps run in order: size the panel, build the adapters, wire the buttons and search box,
     * request page 1, then observe the view models.
     */
    override fun onViewCreated(fragmentView: View, viewState: Bundle?) {
        super.onViewCreated(fragmentView, viewState)

        // hide the keyboard when the panel background is tapped
        fragmentView.setOnClickListener {
            onBackClick(it)
        }

        // root container
        val container = requireView().findViewById<FrameLayout>(R.id.pbc_player_list_root)
        val layoutParams = container.layoutParams
        // Height is 45% of ScreenUtils.getScreenHeight(), truncated, e.g. 2000 gives 900 and 1999 gives 899.
        layoutParams.height = (ScreenUtils.getScreenHeight() * 0.45).toInt()
        // Assigning layoutParams back is what applies the new height to the container.
        container.layoutParams = layoutParams

        // RV
        initLists()

        // action buttons
        requireView().findViewById<ImageView>(R.id.pbc_selector_hint_previous).setOnClickListener {
            onSelectorBack(it)
        }
        requireView().findViewById<ImageView>(R.id.pbc_foot_previous).setOnClickListener {
            onFootClick(it)
        }
        requireView().findViewById<SemiBoldTextView>(R.id.pbc_footer_next).setOnClickListener {
            onNextClick(it)
        }

        // search
        requireView().findViewById<ClearEditText>(R.id.pbc_selector_search).let {
            it.setClearListener {
                onClearSearch()
            }
            it.setOnEditorActionListener { v, actionId, event ->
                onEditorAction(v, actionId, event)
            }
        }

        // load data
        currentPage = 1
        // Page 1 is requested here; its result comes back through uiState to onPagerLoaded.
        liveVM.loadSelectorPlayers(currentPage)

        // observe
        liveVM.uiState.observe(this) {
            onPagerLoaded(it)
        }
        liveVM.statusState.observe(this) {
            onDismissSignal(it)
        }
        searchVM.state.observe(this) {
            onSearchResult(it)
        }
    }

    /**
     * Each adapter is built only while its field is null, so a second call leaves existing
     * adapters and listeners in place.
     */
    private fun initLists() {
        // unselect players list
        if (unselectAdapter == null) {
            val adapter = SelectablePlayerAdapter(this, selectedUsers)
            requireView().findViewById<RecyclerView>(R.id.pbc_unselect_list)?.let {
                it.layoutManager = LinearLayoutManager(requireContext())
                it.adapter = adapter
            }
            adapter.setOnItemClickListener(itemClickListener)
            adapter.setHeaderView(unselectHeader)
            adapter.loadMoreModule.loadMoreView = AdapterLoadMoreView()
            // Requests currentPage, which onPagerLoaded has already moved past the last loaded
            // page.
            adapter.loadMoreModule.setOnLoadMoreListener { onLoadMore() }
            adapter.loadMoreModule.isEnableLoadMore = true

            unselectAdapter = adapter
        }

        // search result list
        if (searchAdapter == null) {
            val adapter = SelectablePlayerAdapter(this, selectedUsers)
            requireView().findViewById<RecyclerView>(R.id.pbc_search_result)?.let {
                it.layoutManager = LinearLayoutManager(requireContext())
                it.adapter = adapter
            }
            adapter.setOnItemClickListener(itemClickListener)
            // The search list gets its own label as header and never loads more pages.
            adapter.setHeaderView(createStyledLabel(R.string.live_user_list_players_choose_empty))
            adapter.loadMoreModule.isEnableLoadMore = false

            searchAdapter = adapter
        }

        // selected player list
        if (selectedAdapter == null) {
            val adapter = AlwaysSelectedPlayerAdapter(this, selectedUsers)
            // show the count header only while players are selected
            adapter.registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    if (adapter.data.isNotEmpty()) {
                        // countText is added only while data is non-empty and hasHeaderLayout() returns false;
                        // it is removed once data is empty.
                        if (adapter.hasHeaderLayout() == false) {
                            adapter.setHeaderView(countText)
                        }
                    } else {
                        adapter.removeHeaderView(countText)
                    }
                }
            } )
            requireView().findViewById<RecyclerView>(R.id.pbc_selected_list)?.let {
                it.layoutManager = LinearLayoutManager(requireContext())
                it.adapter = adapter
            }
            adapter.loadMoreModule.isEnableLoadMore = false
            // The handler receives the outer adapter as well, so it can remove the row from the
            // selected list itself.
            adapter.setOnItemClickListener(OnItemClickListener { clickedAdapter, clickedView, position ->
                onSelectedItemClick(adapter, clickedAdapter, clickedView, position)
            })
            // Starts from whatever selectedUsers holds when the lists are built.
            adapter.setList(selectedUsers)

            selectedAdapter = adapter
        }
    }

    // load more data
    private fun onLoadMore() {
        liveVM.loadSelectorPlayers(currentPage)
    }

    // choose from unselect
    private fun onUnselectItemClick(adapter: BaseQuickAdapter<*, *>, touchedView: View, pos: Int) {
        // Clicks on items that are not BaseUserInfo are ignored.
        val user = adapter.getItem(pos) as? BaseUserInfo ?: return
        // find in selected
        val selectedIndex = selectedUsers.indexOfFirst { it.guid == user.guid }
        // is selected, cancel
        if (selectedIndex != -1) {
            // The adapter row is removed at the same index as the list entry, because the selected
            // list shows selectedUsers in the same order.
            selectedAdapter?.remove(selectedIndex)
            selectedUsers.removeAt(selectedIndex)
        // add to selected
        } else {
            // With 16 players already chosen, a 17th click shows the popup under the touched row
            // and returns before counters or adapters change.
            if (selectedUsers.size >= 16) {
                logDebug("selected enough")
                if (popupWindow == null) {
                    popupWindow = LocatedPopupWindow(requireContext())
                }
                popupWindow?.show(
                    touchedView,
                    getString(R.string.pb_selector_player_enough),
                    0xFF398CBB,
                    - DensityUtil.dp(7),
                )
                return
            }
            selectedUsers.add(user)
            // Sorting can move the new user anywhere, so its position is looked up afterwards and
            // the whole list is pushed again.
            selectedUsers.sortWith(UserComparators.instance.get())
            val index = selectedUsers.indexOf(user)
            // refresh selected list
            if (index != -1) {
                selectedAdapter?.setList(selectedUsers)
            }
        }

        // Counts below 2 show the footer and hide the hint; 2 or more do the reverse and set
        // isMultiSelect, e.g. going from 1 to 2 players hides the footer and shows the hint.
        val userCount = selectedUsers.size
        countText.text = getString(R.string.live_user_list_players_choose_count, userCount)

        val footer = requireView().findViewById<FrameLayout>(R.id.pbc_footer)
        footer?.let { it.setVisibleOrGone(userCount < 2) }

        val hint = requireView().findViewById<FrameLayout>(R.id.pbc_selector_hint)
        hint?.let { it.setVisibleOrGone(userCount > 1) }

        requireView().findViewById<SemiBoldTextView>(R.id.pbc_footer_next)?.setText(
            getString(R.string.live_user_list_players_choose_next, userCount)
        )
        isMultiSelect = userCount > 1

        // notify update status
        unselectAdapter?.notifySelectionChanged(user)
        searchAdapter?.notifySelectionChanged(user)
    }

    // cancel from selected
    private fun onSelectedItemClick(
        selected: AlwaysSelectedPlayerAdapter, adapter: BaseQuickAdapter<*, *>, touchedView: View, pos: Int) {
        // Removes the clicked player by guid, then refreshes the count, footer, hint and
        // isMultiSelect with the same rules as onUnselectItemClick.
        val user = adapter.getItem(pos) as? BaseUserInfo ?: return
        // find in selected
        val selectedIndex = selectedUsers.indexOfFirst { it.guid == user.guid }

        if (selectedIndex != -1) { // exists
            selected.removeAt(selectedIndex)
            selectedUsers.removeAt(selectedIndex)
            unselectAdapter?.notifySelectionChanged(user)
            searchAdapter?.notifySelectionChanged(user)
        }

        // update count and footer/hint

        val userCount = selectedUsers.size
        countText.text = getString(R.string.live_user_list_players_choose_count, userCount)

        val footer = requireView().findViewById<FrameLayout>(R.id.pbc_footer)
        footer?.let { it.setVisibleOrGone(userCount < 2) }

        val hint = requireView().findViewById<FrameLayout>(R.id.pbc_selector_hint)
        hint?.let { it.setVisibleOrGone(userCount > 1) }

        requireView().findViewById<SemiBoldTextView>(R.id.pbc_footer_next)?.setText(
            getString(R.string.live_user_list_players_choose_next, userCount)
        )
        isMultiSelect = userCount > 1
    }

    // loaded players for selection
    // update list with loaded data
    private fun onPagerLoaded(uiState: LiveRoomViewModel2.UiState) {
        // A state without audienceList leaves the list and currentPage untouched.
        val audienceList = uiState.audienceList ?: return
        // first/refresh page
        if (audienceList.page == 1) {
            unselectAdapter?.setList(audienceList.list as List<BaseUserInfo>)
        } else {
        // load more
            unselectAdapter?.addData(audienceList.list as List<BaseUserInfo>)
        }

        // Example: after page 3 arrives, currentPage becomes 4, which the next load-more requests.
        currentPage = audienceList.page + 1

        // loadMore
        unselectAdapter?.let {
            // The loading state is ended first, then load-more is left on only while the server
            // reports more pages.
            it.loadMoreModule.loadMoreComplete()

            // When hasMore is false, load more is switched off with isEnableLoadMore = false and
            // emptyView is passed to setEmptyView.
            if (audienceList.hasMore()) {
                it.loadMoreModule.isEnableLoadMore = true
            } else {
                it.loadMoreModule.isEnableLoadMore = false
                it.setEmptyView(emptyView)
            }
        }
    }

    // close the dialog once the battle created from it is active
    private fun onDismissSignal(status: LiveRoomViewModel2.BattleState) {
        // Only a true battleActive closes the dialog; any other state leaves it open.
        if (status.battleActive == true) {
            dismiss()
        }
    }

    // search
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // An IME_NULL action without a KeyEvent is ignored.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Enter arrives as IME_NULL with a KeyEvent. A search action may arrive without an
            // event and is handled as well.
            if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(v)
                val keyword = v.text.toString()
                // An empty keyword acts like clearing the search: page 1 is reloaded and the paged
                // list replaces the search results.
                if (keyword.isEmpty()) {
                    currentPage = 1
                    liveVM.loadSelectorPlayers(currentPage)
                    // switch search result to all players list
                    requireView().findViewById<RecyclerView>(R.id.pbc_search_result)?.let {
                        it.hide()
                    }
                    requireView().findViewById<NestedScrollView>(R.id.pbc_player_list)?.let {
                        it.show()
                    }
                } else {
                    // search request
                    searchVM.searchUsers(keyword)
                    requireView().findViewById<RecyclerView>(R.id.pbc_search_result)?.let {
                        it.show()
                    }
                    requireView().findViewById<NestedScrollView>(R.id.pbc_player_list)?.let {
                        it.hide()
                    }
                }
            }
        }
        // Returning false leaves the action unconsumed.
        return false
    }

    // search result
    private fun onSearchResult(searchState: UserSearchViewModel.UserSearchState) {
        // The loading indicator follows the search state; a state with null users keeps the
        // previous results.
        showLoading(searchState.loading)
        searchState.users?.let {
            // update
            searchAdapter?.setList(it)
            // scroll to top of result
            val rv = view?.findViewById<RecyclerView>(R.id.pbc_search_result)
            rv?.scrollToPosition(0)
        }
    }

    // clear search
    private fun onClearSearch() {
        // show all player list instead of search result
        currentPage = 1
        // Same switch as an empty keyword, without hiding the keyboard.
        liveVM.loadSelectorPlayers(currentPage)
        requireView().findViewById<RecyclerView>(R.id.pbc_search_result)?.let {
            it.hide()
        }
        requireView().findViewById<NestedScrollView>(R.id.pbc_player_list)?.let {
            it.show()
        }
    }

    // tap on the panel background: hide the keyboard
    private fun onBackClick(view: View) {
        requireActivity().hideKeyboard()
    }

    // reset to initial panel
    private fun onSelectorBack(view: View) {
        resetSelection()
    }

    // selector buttons: exit selector or search list or reset search
    private fun onFootClick(view: View) {
        // Checks run in order: visible search results clear the search box, then a multi-selection
        // is reset, and otherwise the dialog closes.
        val resultView = requireView().findViewById<RecyclerView>(R.id.pbc_search_result)
        if (resultView.isVisible()) {
            // reset search
            requireView().findViewById<ClearEditText>(R.id.pbc_selector_search).clearText()
        } else if (isMultiSelect) {
            // back to reset selection
            resetSelection()
        } else {
            dismiss()
        }
    }

    // selector buttons: next (submit the selection / go on to player selection)
    private fun onNextClick(view: View) {
        // lets go
        if (isMultiSelect) {
            submit()
        } else {
            // next
            KeyboardUtils.hideSoftInput(requireView().findViewById<NormalEditText>(R.id.pbc_title_edit_input))
            // hide title text inputs
            requireView().findViewById<Group>(R.id.pbc_group_title)?.hide()
            // shows users
            requireView().findViewById<Group>(R.id.pbc_group_user)?.show()
            // shows hint
            requireView().findViewById<FrameLayout>(R.id.pbc_selector_hint)?.show()
            // change text
            requireView().findViewById<SemiBoldTextView>(R.id.pbc_footer_next)?.setText(
                getString(R.string.live_user_list_players_choose_next, 0)
            )
            requireView().findViewById<FrameLayout>(R.id.pbc_footer)?.hide()
        }
    }

    // create the battle with the selected players
    private fun submit() {
        // Does nothing while no player is selected.
        if (selectedUsers.isNotEmpty()) {
            val title = requireView().findViewById<NormalEditText>(R.id.pbc_title_edit_input)
                .text.toString()
                .ifEmpty {
                    getString(R.string.pb_default_title)
                }
            // Guids are sent in the sorted order of selectedUsers, along with the realtime switch
            // state.
            liveVM.createBattle(
                title,
                selectedUsers.map { it.guid },
                requireView().findViewById<SwitchCompat>(R.id.pbc_realtime_switch).isChecked,
            )
        }
    }

    /**
     * Clears the selection and returns the panel to the title step, undoing what onNextClick and
     * the selection handlers changed.
     */
    private fun resetSelection() {
        selectedUsers.clear()
        selectedAdapter?.setList(selectedUsers)
        // Both audience lists are fully refreshed because any of their rows may have shown as
        // selected.
        unselectAdapter?.notifyDataSetChanged()
        searchAdapter?.notifyDataSetChanged()
        countText.text = getString(R.string.live_user_list_players_choose_count, 0)
        isMultiSelect = false
        requireView().findViewById<Group>(R.id.pbc_group_title)?.show()
        requireView().findViewById<Group>(R.id.pbc_group_user)?.hide()
        requireView().findViewById<FrameLayout>(R.id.pbc_selector_hint)?.hide()
        requireView().findViewById<SemiBoldTextView>(R.id.pbc_footer_next)?.setText(R.string.confirm)
        requireView().findViewById<FrameLayout>(R.id.pbc_footer)?.show()
    }

    /**
     * Parameters take padding in top, end, bottom, start order and are passed to setPadding as
     * start, top, end, bottom.
     */
    private fun createStyledLabel(
        @StringRes text: Int,
        paddingTop: Int = 0,
        paddingEnd: Int = 0,
        paddingBottom: Int = 0,
        paddingStart: Int = 0,
        gravity: Int = Gravity.START,
    ): TextView {
        return SemiBoldTextView(context).apply {
            setText(text)
            setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
            // Size is given in dip units, so it scales with screen density.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(Color.WHITE)
            setGravity(gravity)
            setShadowLayer(1f, 0f, 1f, Color.parseColor("#4d000000"))
        }
    }

    companion object {

        /**
         * Takes no arguments; the dialog loads everything it shows itself once its view is
         * created.
         */
        fun newInstance() = PlayerSelectorFragment()
    }

}
