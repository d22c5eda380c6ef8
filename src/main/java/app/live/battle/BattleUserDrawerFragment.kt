/*
 * Shows a dialog listing the current battle's users and sends row taps and child-button taps to
 * different actions. onViewCreated sizes the list from the broadcast's user count, attaches the
 * adapter and both listeners, asks liveVM to load battle users, then refills the adapter on each
 * statusState emission. Tapping a row posts an ActionEvent carrying the user's guid and closes the
 * dialog. The select button hands the guid to the hosting activity, and social buttons confirm
 * through a dialog before opening the matching link.
 */
package app.live.battle

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.battle.BattleUserSocialAdapter
import app.common.Navigator
import app.event.ActionEvent
import app.live.room.LiveRoomViewModel
import app.live.room.LiveRoomViewModel2
import app.util.DensityUtil
import app.util.hideKeyboard
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import net.prilevel.app.R
import net.prilevel.app.base.NoStatusBarDialogFragment
import net.prilevel.app.entry.paidbattle.BattleUserSocial
import net.prilevel.app.ui.live.LiveAudienceActivity
import net.prilevel.app.widget.dialog.CommonDialog
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class BattleUserDrawerFragment : NoStatusBarDialogFragment() {

    private var playerAdapter: BattleUserSocialAdapter? = null

    private val drawerVM: LiveRoomViewModel by sharedViewModel()
    private val liveVM: LiveRoomViewModel2 by sharedViewModel()


    private val userSelectListener by lazy {
        // Does nothing if the adapter is gone or the item at the tapped position is not a
        // BattleUserSocial.
        OnItemClickListener { _, _, position ->
            val friend = playerAdapter?.getItem(position) as? BattleUserSocial ?: return@OnItemClickListener
            EventBus.getDefault().post(ActionEvent(5, friend.guid))
            dismiss()
        }
    }

    private val socialClickListener by lazy {
        OnItemChildClickListener { _, view, position ->
            val friend = playerAdapter?.getItem(position) as? BattleUserSocial ?: return@OnItemChildClickListener
            // Any child id other than the select button goes to showOpenLinkDialog, which itself
            // ignores ids it has no network for.
            if (view.id == R.id.btn_user_select)
                selectPlayer(friend)
            else
                showOpenLinkDialog(view.id, friend)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener(::onBackClick)
        // Without a broadcast, battle or user list the size falls back to 4, the tallest case.
        // Heights step by 87dp per user: 0 to 2 users give 174dp, 3 give 261dp, 4 or more cap at
        // 348dp.
        val size = liveVM.broadcast?.battle?.userList?.size?:4
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.pb_player_drawer_list)
        recyclerView.layoutParams.height = when {
            size < 3 -> DensityUtil.dp(174)
            size < 4 -> DensityUtil.dp(261)
            else -> DensityUtil.dp(348)
        }
        playerAdapter = BattleUserSocialAdapter(this).also {
            recyclerView.adapter = it
            // Only views registered here report to the child click listener; other child views
            // fall through to the row click.
            it.addChildClickViewIds(
                R.id.tv_drawer_social_ins,
                R.id.tv_drawer_social_youtube,
                R.id.tv_drawer_social_spotify,
                R.id.btn_user_select
            )
            it.setOnItemClickListener(userSelectListener)
            it.setOnItemChildClickListener(socialClickListener)
        }
        liveVM.loadBattleUsers()
        // Each emission replaces the whole list; an emission with null battleUsers leaves the
        // current list shown.
        liveVM.statusState.observe(this, ::onLiveListChanged)
    }


    private fun onBackClick(view: View) {
        requireActivity().hideKeyboard()
    }

    private fun onLiveListChanged(status: LiveRoomViewModel2.BattleState) {
        status.battleUsers?.let { playerAdapter?.setList(it) }
    }

    override fun getLayoutId(): Int {
        return R.layout.pb_player_drawer_fragment
    }

    override fun getHeight(): Int {
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the dialog height follows its
        // content.
        return -2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showOpenLinkDialog(id: Int, player: BattleUserSocial) {
        val socialNetwork = when (id) {
            R.id.tv_drawer_social_ins -> "Instagram"
            R.id.tv_drawer_social_spotify -> "Spotify"
            R.id.tv_drawer_social_youtube -> "Youtube"
            else -> ""
        }
        // An unmapped id shows no dialog at all.
        if (socialNetwork.isEmpty()) return
        CommonDialog.Builder(requireContext())
            .setDesc(getString(R.string.player_drawer_desc, socialNetwork, player.first_name + " " + player.last_name))
            .setCancelTextRes(R.string.player_drawer_cancel)
            .setConfirmTextRes(R.string.player_drawer_confirm)
            .setConfirmClick {
                // Dispatches on the same id as the label above, so the opened link always matches
                // the network named in the description.
                when (id) {
                    R.id.tv_drawer_social_ins -> Navigator.openUrl(requireContext(), player.instagram)
                    R.id.tv_drawer_social_spotify -> Navigator.openUrl(requireContext(), player.spotify)
                    R.id.tv_drawer_social_youtube -> Navigator.openUrl(requireContext(), player.youtube)
                }
            }
            .show()
    }

    private fun selectPlayer(player: BattleUserSocial) {
        // Only an explicit false blocks selection; a null value, such as before anything is set,
        // lets it through.
        if (drawerVM.switchFlag.value == false) return
        (activity as? LiveAudienceActivity)?.showHostName(player.guid)
        dismiss()
    }

    companion object {
        fun newInstance(): BattleUserDrawerFragment = BattleUserDrawerFragment()
    }
}
