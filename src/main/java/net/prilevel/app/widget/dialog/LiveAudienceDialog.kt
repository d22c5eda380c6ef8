/*
 * Runs a paged list with two tabs on top of a view model shared with the hosting screen. Each tab
 * change, refresh or load-more calls a loader on LiveRoomViewModel2 with a page number. Results
 * come back through uiState, which this fragment observes to fill the rows, the counters and the
 * visibility switch. The page field ties the two halves together: a result is treated as a first
 * page or an appended page according to the page last requested. Create instances through
 * newInstance so the join entity is present in the arguments.
 */
package net.prilevel.app.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import app.adapter.FollowAudienceAdapter
import app.common.ScreenUtils
import app.listener.OnItemClickListener
import app.live.room.LiveRoomViewModel2
import app.util.setVisibleOrGone
import kotlin.properties.Delegates.notNull
import net.prilevel.app.R
import net.prilevel.app.agora.AgoraService
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.live.LiveAudienceList
import net.prilevel.app.widget.CommRecyclerView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import refresh.RefreshListener

private const val liveEntityKey = "entityKey"

/**
 * The room's audience as a bottom dialog: those watching now and those who have left, in two tabs,
 * each paged; a row's button follows or unfollows that viewer. The host and moderators also get
 * the switch that shows or hides the audience count to everyone in the room.
 */
class LiveAudienceDialog : DialogFragment() {
    /**
     * A notNull property throws if it is read before it is assigned. liveEntity is set in onCreate
     * and root in onCreateView, and both happen before onViewCreated reads them.
     */
    private var liveEntity: BroadCastJoinEntity by notNull()
    private var root: View by notNull()
    private val liveVM: LiveRoomViewModel2 by sharedViewModel()
    private var adapter: FollowAudienceAdapter? = null
    private var showCurrent = true
    /**
     * Holds the page last requested. showPage checks it to decide whether to replace the rows or
     * append to them.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogPage)
        // requireArguments throws when no arguments were set, which newInstance takes care of.
        liveEntity = requireArguments().getSerializable(liveEntityKey) as BroadCastJoinEntity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.dialog_live_audience, container, false)
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            attributes = attributes.apply {
                width = ScreenUtils.getScreenWidth(context)
                // The window takes the full width and 60% of the screen height, for example 1200px
                // on a 2000px-tall screen, with no dimming behind it.
                height = (ScreenUtils.getScreenHeight(context) * 0.6).toInt()
                dimAmount = 0f
            }
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<CommRecyclerView>(R.id.dialog_audience_list)
        adapter = FollowAudienceAdapter(requireContext()).also {
            it.setFollowClickListener(object : OnItemClickListener<AudienceEntity> {
                override fun onItemClicked(position: Int, item: AudienceEntity) {
                    // Passes the item and the negation of its current followed state to setMuted.
                    // Rows are updated when uiState later carries a mutedUser.
                    liveVM.setMuted(item, !item.isFollowed())
                }
            })
            list.setAdapter(it)
        }
        list.setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                load(1)
            }

            override fun onLoadMore() {
                // Asks for the page after the one last requested.
                load(page + 1)
            }
        })
        view.findViewById<View>(R.id.dialog_audience_current).setOnClickListener { selectTab(true) }
        view.findViewById<View>(R.id.dialog_audience_history).setOnClickListener { selectTab(false) }

        // Only the host and the moderators may show or hide the audience count.
        val switcher = view.findViewById<SwitchCompat>(R.id.show_audience_switcher)
        view.findViewById<View>(R.id.dialog_audience_show_title).setVisibleOrGone(liveEntity.isModerator())
        // isPressed is true only for a user touch, so when the observer below sets isChecked, the
        // value is not sent back to AgoraService.
        switcher.setOnCheckedChangeListener { button, checked ->
            if (button.isPressed) AgoraService.getInstance().updateAudienceVisible(checked)
        }

        liveVM.uiState.observe(viewLifecycleOwner) { state ->
            state.endEnabled?.let { switcher.isChecked = it }
            state.mutedUser?.let { adapter?.updateRelationStatus(it) }
            // Only the list for the selected tab is rendered. The current tab reads audienceList
            // with its total, and the history tab reads coHostList with offline_user_count.
            if (showCurrent) state.audienceList?.let { showPage(it, it.total, R.id.dialog_audience_current_count) }
            else state.coHostList?.let { showPage(it, it.offline_user_count, R.id.dialog_audience_history_count) }
        }
        // Selecting the current tab here triggers the first load of page 1, after the observer is
        // already in place.
        selectTab(true)
    }

    private fun selectTab(current: Boolean) {
        showCurrent = current
        root.findViewById<View>(R.id.dialog_audience_current).isSelected = current
        root.findViewById<View>(R.id.dialog_audience_history).isSelected = !current
        // Rows from the other tab are cleared right away, so they are not shown while page 1 of
        // the new tab loads.
        adapter?.replaceAll(emptyList())
        load(1)
    }

    private fun load(page: Int) {
        this.page = page
        if (showCurrent) liveVM.loadSelectorPlayers(page) else liveVM.loadLiveAudienceList(page)
    }

    private fun showPage(list: LiveAudienceList, count: Int, countViewId: Int) {
        root.findViewById<TextView>(countViewId).text = count.toString()
        root.findViewById<TextView>(R.id.dialog_audience_moderator).text =
            getString(R.string.dialog_audience_moderators, list.moderator_num)
        if (page == 1) adapter?.replaceAll(list.list) else adapter?.addAll(list.list)
        root.findViewById<CommRecyclerView>(R.id.dialog_audience_list).run {
            loadSuccess(list.list)
            setLoadMoreEnable(list.hasMore())
            // The empty state appears only when the first page has no rows; an empty later page
            // just adds nothing.
            if (page == 1 && list.list.isEmpty()) showEmpty()
        }
    }

    companion object {
        fun newInstance(liveEntity: BroadCastJoinEntity): LiveAudienceDialog {
            return LiveAudienceDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(liveEntityKey, liveEntity)
                }
            }
        }
    }
}
