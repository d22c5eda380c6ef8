/*
 * Shows a two-tab list of users, backed by a ModeratorAdapter and a ProfileViewModel shared with
 * the hosting activity. Selecting a tab sets isFirstTab and clears the adapter. It then fills the
 * adapter from the view model's cached audiences or hosts and asks the view model to reload them
 * for the signed-in user's guid. Replies arrive through uiStateLiveData in onModerationChanged,
 * which refreshes both tab counts and then applies one user added or removed, or a whole list
 * matching the selected tab. After every update the empty placeholder is visible exactly when the
 * adapter holds no data.
 */
package app.moderation

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import app.adapter.ModeratorAdapter
import app.common.UserSession
import net.prilevel.app.R
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.dialog.CommonDialog
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

/**
 * Created through Factory.newInstance with no arguments, so all of its data comes from the shared
 * view model.
 */
class ModerationFragment : Fragment() {

    // View model shared with the hosting activity
    private val vm: ProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Because the owner is requireActivity(), every fragment of the same activity gets this
        // one instance. NONE skips locking, which holds only while first access stays on one
        // thread.
        getSharedViewModel(null, ProfileViewModel::class, { ViewModelOwner.from(requireActivity()) }, null) as ProfileViewModel
    }
    /**
     * Needs requireContext(), so it must first be touched after the fragment is attached.
     */
    private val adapter: ModeratorAdapter by lazy { ModeratorAdapter(requireContext()) }

    /**
     * True while the tab at position 0 is selected. It decides which list loadModerators fetches
     * and which incoming list onModerationChanged accepts.
     */
    private var isFirstTab = true
    /**
     * Set once a hosts list has arrived and never cleared here. From then on, every tab selection
     * re-checks the empty placeholder right after the reload.
     */
    private var pendingRefresh = false
    /**
     * Despite its name, this view sits at tab position 0; firstTabView sits at position 1.
     */
    private var secondTabView: TextView? = null
    private var firstTabView: TextView? = null

    /**
     * No-op handler for the confirm button of the removal notice dialog.
     */
    private object EmptyBooleanCallback : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {}
    }
    /**
     * Reads the nullable context, so it is only called while attached, from onViewCreated.
     */
    private fun createTabView(text: String): SemiBoldTextView = SemiBoldTextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(context.resources.getColor(R.color.color_989a9d))
        textSize = 13f
        this.text = text
        maxLines = 1

        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
    }
    companion object Factory {
        fun newInstance(): ModerationFragment = ModerationFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_moderation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tabLayout = view.findViewById<TabLayout>(R.id.profile_moderation_tab)
        // The count is appended by formatting the whole concatenated string. For example,
        // myModeratorNum 3 produces a label ending in " (3)".
        secondTabView = createTabView(String.format(getString(R.string.active_moderators_text) + " (%s)", vm.myModeratorNum))
        firstTabView = createTabView(String.format(getString(R.string.followers) + " (%s)", vm.beusedModeratorNum))

        // This tab is selected on add, before the listener exists, so no onTabSelected fires for
        // it. The loadModerators call at the end of onViewCreated covers that first load.
        tabLayout.addTab(tabLayout.newTab().setCustomView(secondTabView), true)
        tabLayout.addTab(tabLayout.newTab().setCustomView(firstTabView))
        isFirstTab = true
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                isFirstTab = tab.position == 0
                loadModerators()
                if (pendingRefresh) {
                    val emptyContainer = view.findViewById<LinearLayout>(R.id.profile_moderation_empty)
                    // Runs only after a hosts list has arrived, and reflects whatever
                    // loadModerators just put into the adapter.
                    emptyContainer?.visibility = if (adapter.mData.isNotEmpty()) View.GONE else View.VISIBLE
                }
            }
            override fun onTabUnselected(p0: TabLayout.Tab?) {}
            override fun onTabReselected(p0: TabLayout.Tab?) {}
        })

        val addBtn = view.findViewById<AppCompatImageView>(R.id.profile_moderation_add)
        addBtn.setOnClickListener { onAddClick(it) }

        // Tied to the view lifecycle, so emissions stop reaching this view once it is destroyed.
        vm.uiStateLiveData.observe(viewLifecycleOwner) { state ->
            onModerationChanged(view, state)
        }

        val recycler = view.findViewById<RecyclerView>(R.id.profile_moderation_list)
        // Shows a confirm dialog naming the row's user as "first last". Confirming calls
        // vm.addModerator, and the outcome returns through uiStateLiveData.
        adapter.setOnItemActionListener { data, pos ->
            CommonDialog.Builder(requireContext())
                .setTitleRes(R.string.settings_add)
                .setDesc(String.format(requireContext().getString(R.string.dialog_remove_moderator_msg), "${data.first_name} ${data.last_name}"))
                .setConfirmTextRes(R.string.settings_add_the_message)
                .setCancelTextRes(R.string.common_cancel)
                .setConfirmClick { vm.addModerator(data) }
                .show()
        }
        adapter.setOnAvatarClickListener { vm.showUserDialog(it) }
        recycler.adapter = adapter

        // Initial load for position 0, since adding the selected tab did not trigger the listener.
        loadModerators()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handle add moderator click.
     */
    private fun onAddClick(v: View) {
        vm.showUploadProgress()
    }

    /**
     * Called when a moderation task completes.
     */
    private fun onModerationChanged(view: View, state: ProfileViewModel.UiState) {
        // pageCount feeds the position 0 label and moderatorCount feeds the position 1 label, on
        // every emission.
        secondTabView?.text = String.format(getString(R.string.active_moderators_text) + " (%s)", state.pageCount)
        firstTabView?.text = String.format(getString(R.string.followers) + " (%s)", state.moderatorCount)
        // Only the first matching branch runs, in the order hostUser, selectedUser, hostList,
        // audiences. A state carrying both hostUser and a list therefore only adds that single
        // user.
        if (state.hostUser != null) {
            adapter.addModerator(state.hostUser!!)
        } else if (state.selectedUser != null) {
            // The removal and the notice dialog run only while the tab views exist.
            if (firstTabView != null) {
                adapter.removeModerator(state.selectedUser!!)
                CommonDialog.Builder(requireContext())
                    .setTitleRes(R.string.end_beuse_alert_title)
                    .setDesc(getString(R.string.end_beuse_alert_desc, "${state.selectedUser!!.first_name} ${state.selectedUser!!.last_name}"))
                    .setConfirmTextRes(R.string.common_confirm)
                    .setConfirmClick(EmptyBooleanCallback)
                    .show()
            }
        } else if (state.hostList != null && !isFirstTab) {
            // A list is accepted only when its tab is selected, so a late reply for the other tab
            // cannot replace the visible rows.
            adapter.setModerators(state.hostList!!, false)
            pendingRefresh = true
        } else if (state.audiences != null && isFirstTab) {
            adapter.setModerators(state.audiences!!, true)
        }

        val emptyContainer = view.findViewById<LinearLayout>(R.id.profile_moderation_empty)
        // Applied after every branch, including when no branch matched.
        emptyContainer?.visibility = if (adapter.mData.isNotEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Clears the adapter first so rows from the previous tab never show under the new one. It then
     * shows the cached list at once and requests a fresh one. The add button is visible only on
     * tab 0.
     */
    private fun loadModerators() {
        adapter.replaceAll(emptyList())
        val view = view
        if (isFirstTab) {
            view?.findViewById<AppCompatImageView>(R.id.profile_moderation_add)?.visibility = View.VISIBLE
            view?.findViewById<BoldTextView>(R.id.profile_moderation_empty_tip1)?.setText(R.string.office_mange_role)
            adapter.setModerators(vm.audiences, true)
            val uid = UserSession.getUserInfo(context).guid
            vm.loadModerators(uid)
        } else {
            view?.findViewById<AppCompatImageView>(R.id.profile_moderation_add)?.visibility = View.GONE
            view?.findViewById<BoldTextView>(R.id.profile_moderation_empty_tip1)?.setText(R.string.moderator_empty_tip1)
            adapter.setModerators(vm.hosts, false)
            val uid = UserSession.getUserInfo(context).guid
            vm.loadHosts(uid)
        }
    }
}
