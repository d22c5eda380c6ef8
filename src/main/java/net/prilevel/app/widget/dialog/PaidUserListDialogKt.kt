/*
 * Paged, searchable list of a channel's paid buyers, shown as a bottom dialog and driven by the
 * activity-shared LiveRoomViewModel2. Every request goes through load, which records the page and
 * asks the view model with the current query. Results come back through uiState, and showPage
 * either replaces the list on page 1 or appends later pages. Follow taps go through setMuted, and
 * the resulting mutedUser updates that row's relation in the adapter.
 */
package net.prilevel.app.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.adapter.FollowAudienceAdapter
import app.common.ScreenUtils
import app.listener.OnItemClickListener
import app.live.room.LiveRoomViewModel2
import com.blankj.utilcode.util.KeyboardUtils
import kotlin.properties.Delegates.notNull
import net.prilevel.app.R
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.FocusList
import net.prilevel.app.widget.ClearEditText
import net.prilevel.app.widget.CommRecyclerView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import refresh.RefreshListener

/**
 * Argument key written by newInstance and read in onCreate.
 */
private const val channelIdKey = "channel_id"

/**
 * The buyers of a paid live's tickets, for its host: their number and a paged list that can be
 * searched by name; a row's button follows or unfollows that buyer.
 */
class PaidUserListDialog : DialogFragment() {
    private var channelId: String by notNull()
    private var root: View by notNull()
    /**
     * Scoped to the hosting activity, so other fragments of that activity get this same instance
     * through sharedViewModel.
     */
    private val liveVM: LiveRoomViewModel2 by sharedViewModel()
    private var adapter: FollowAudienceAdapter? = null
    /**
     * Page last requested; onLoadMore asks for the one after it.
     */
    private var page = 1
    /**
     * Current search text, or null for no filter; kept across refresh and load-more until the next
     * search.
     */
    private var query: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogPage)
        // Falls back to an empty id when the argument is missing.
        channelId = requireArguments().getString(channelIdKey, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.dialog_paid_user_list, container, false)
        return root
    }

    override fun onStart() {
        super.onStart()
        // Sized here because the dialog window exists by onStart: full screen width and 75% of the
        // screen height, so 1500 px on a 2000 px screen, anchored to the bottom with no dimming.
        dialog?.window?.run {
            attributes = attributes.apply {
                width = ScreenUtils.getScreenWidth(context)
                height = (ScreenUtils.getScreenHeight(context) * 0.75).toInt()
                dimAmount = 0f
            }
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<CommRecyclerView>(R.id.dialog_ld_paid_user)
        adapter = FollowAudienceAdapter(requireContext()).also {
            it.setFollowClickListener(object : OnItemClickListener<AudienceEntity> {
                override fun onItemClicked(position: Int, item: AudienceEntity) {
                    // Asks for the opposite of the buyer's current follow state.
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
                load(page + 1)
            }
        })
        // Runs on the keyboard search action or an Enter key event; other actions return false so
        // the field handles them itself.
        view.findViewById<ClearEditText>(R.id.dialog_ld_paid_user_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtils.hideSoftInput(v)
                // A blank search clears the filter, and any search restarts from page 1.
                query = v.text.toString().ifBlank { null }
                load(1)
                true
            } else false
        }
        view.findViewById<View>(R.id.dialog_ld_paid_user_more).setOnClickListener { dismiss() }

        liveVM.uiState.observe(viewLifecycleOwner) { state ->
            state.mutedUser?.let { adapter?.updateRelationStatus(it) }
            state.paidList?.let { showPage(it) }
        }
        load(1)
    }

    private fun load(page: Int) {
        this.page = page
        liveVM.loadPaidList(channelId, page, query)
    }

    private fun showPage(paid: FocusList) {
        root.findViewById<TextView>(R.id.dialog_ld_paid_user_count).text =
            getString(R.string.paid_audience_count, paid.paid_total)
        // Uses the page number in the response, not the local page, to decide between replacing
        // and appending.
        if (paid.page == 1) adapter?.replaceAll(paid.list) else adapter?.addAll(paid.list)
        root.findViewById<CommRecyclerView>(R.id.dialog_ld_paid_user).run {
            loadSuccess(paid.list)
            // Load-more stays enabled only while the response reports more pages.
            setLoadMoreEnable(paid.hasMore())
            // The empty view appears only when the first page has no buyers.
            if (paid.page == 1 && paid.list.isEmpty()) showEmpty()
        }
    }

    companion object {
        fun newInstance(channelId: String): PaidUserListDialog {
            return PaidUserListDialog().apply {
                arguments = Bundle().apply {
                    putString(channelIdKey, channelId)
                }
            }
        }
    }
}
