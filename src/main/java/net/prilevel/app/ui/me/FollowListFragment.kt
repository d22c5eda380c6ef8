/*
 * Shows a paged, searchable list of users tied to one user id and lets the viewer follow or
 * unfollow each entry through ProfileViewModel. newInstance packs the id and the following flag
 * into arguments, and onViewCreated reads them back. It then wires pull-to-refresh, load-more and
 * the search box to fetchFollowPage. The view model's UI state either fills the adapter or updates
 * one user's follow status. The keyword field is shared state, so paging stays within the current
 * search.
 */
package net.prilevel.app.ui.me

import app.adapter.FollowAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.KeyboardUtils
import constants.IntentExtras
import app.listener.OnItemClickListener
import refresh.RefreshListener
import app.util.Loggable
import app.util.logDebug
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.entry.user.BaseUser
import net.prilevel.app.widget.ClearEditText
import net.prilevel.app.widget.CommRecyclerView
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.common.UserSession
import app.moderation.ProfileViewModel

class FollowListFragment : Fragment(), Loggable {

    companion object {
        /**
         * Creates a follow list fragment for the given user.
         *
         * @param guid The target user's identifier.
         * @param following Passed to the view model when loading the list.
         */
        fun newInstance(guid: String, following: Boolean): FollowListFragment {
            val fragment = FollowListFragment()
            val args = Bundle()
            // onViewCreated reads these back under the same "guid" and "following" keys, so the
            // keys must stay in sync.
            args.putString("guid", guid)
            args.putBoolean("following", following)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onViewCreated before any fetch; reading it earlier would throw because it is
     * lateinit.
     */
    private lateinit var guid: String
    private var following: Boolean = true
    private val vm: ProfileViewModel by viewModel()
    private var adapter: FollowAdapter? = null
    /**
     * Current search filter, sent with every refresh and load-more, and reset to empty by the
     * clear button.
     */
    private var keyword: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_follow_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to the signed-in user's guid when there are no arguments or no "guid" key.
        guid = arguments?.getString("guid", UserSession.getGuid(App.instance)) ?: UserSession.getGuid(App.instance)
        following = arguments?.getBoolean("following", true) ?: true
        val mAdapter = FollowAdapter(requireContext()).apply {
            setOnFollowListener(object : OnItemClickListener<BaseUser> {
                override fun onItemClicked(position: Int, item: BaseUser) {
                    // The result comes back through uiStateLiveData as a state with user set,
                    // handled in the observer below.
                    vm.toggleFollow(item)
                }
            })
        }
        val followList = view.findViewById<CommRecyclerView>(R.id.follow_list)
        followList.setAdapter(mAdapter)
        followList.setEnableRefresh(true)
        followList.refreshListener = object : RefreshListener {
            override fun onLoadMore() {
                // false asks for the next page; refresh and search pass true to restart from the
                // first page.
                fetchFollowPage(false)
            }

            override fun onRefresh() {
                this@FollowListFragment.logDebug("on refresh")
                fetchFollowPage(true)
            }
        }

        this.adapter = mAdapter
        view.findViewById<ClearEditText>(R.id.follow_search).apply {
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(v)
                    keyword = v.text.toString()
                    fetchFollowPage(true)
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                false
            }
            setClearListener {
                keyword = ""
                fetchFollowPage(true)
            }
        }

        vm.uiStateLiveData.observe(viewLifecycleOwner) {
            // A list takes precedence; the user branch runs only when the state carries no list.
            if (it.audienceList != null) {
                logDebug("follow list = ${it.audienceList!!.joinToString {item -> item.username }}")
                // A later page is appended; the first page replaces the whole adapter contents.
                if (it.isLaterPage) {
                    adapter?.addAll(it.audienceList)
                } else {
                    adapter?.replaceAll(it.audienceList)
                }

                requireView().findViewById<CommRecyclerView?>(R.id.follow_list)?.apply {
                    // A page shorter than IntentExtras.PAGE_SIZE turns load-more off. A full page
                    // keeps it on, so a list whose size is an exact multiple of PAGE_SIZE ends
                    // with one empty page.
                    setLoadMoreEnable(it.audienceList!!.size >= IntentExtras.PAGE_SIZE)
                    showDone()
                }

            } else if (it.user != null) {
                adapter?.updateFollowStatus(it.user!!)
            }
        }
        // Runs only after the refresh listener and the observer are attached, so the first load is
        // handled.
        requireView().findViewById<CommRecyclerView>(R.id.follow_list).refresh()
    }

    /**
     * Requests a page of the follow list from the view model.
     *
     * @param refresh `true` when refreshing, `false` when loading more.
     */
    private fun fetchFollowPage(refresh: Boolean) {
        vm.loadFollowList(guid, refresh, following, keyword)
    }
}
