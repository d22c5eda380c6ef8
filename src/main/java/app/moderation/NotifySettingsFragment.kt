/*
 * A dialog with three switches that lets the user choose which push notifications to receive, and
 * passes that choice to a view model shared with the host activity. When the view is created,
 * bindSwitches reads the stored notify_type from the user session and sets the switch states.
 * Every switch change then goes through syncPushType, which rebuilds pushType from the three
 * switches. Checking the all switch also checks and dims the other two groups. onPause hands the
 * latest pushType to the view model's setNotifyType.
 */
package app.moderation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import app.common.UserSession
import app.util.logDebug
import app.util.setVisibleOrGone
import kotlin.LazyThreadSafetyMode
import net.prilevel.app.R
import net.prilevel.app.base.ThemedDialogFragment
import net.prilevel.app.widget.GroupEx
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SlideToHideFrameLayout
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class NotifySettingsFragment : ThemedDialogFragment() {

    companion object {
        fun newInstance() = NotifySettingsFragment()
    }

    // 1 = all, 2 = recommend, 3 = interest, 4 = none, 5 = recommend and interest
    private var pushType = 1
    /**
     * Scoped to the host activity through ViewModelOwner, so this dialog shares the activity's
     * ProfileViewModel instance. The lazy delegate uses no locking and is first read in onPause.
     */
    private val viewModel: ProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(null, ProfileViewModel::class, { ViewModelOwner.from(requireActivity()) }, null)
    }

    /**
     * The all switch wins over the others. For example, all off with recommend and interest on
     * gives 5, and all three off gives 4. The none tip's visibility is then set from whether
     * pushType differs from 4.
     */
    private fun syncPushType() {
        val all = requireView().findViewById<SwitchCompat>(R.id.fn_notify_all_switch).isChecked
        val recommend = requireView().findViewById<SwitchCompat>(R.id.fn_notify_recommend_switch).isChecked
        val interest = requireView().findViewById<SwitchCompat>(R.id.fn_notify_interest_switch).isChecked
        pushType = if (all) {
            1
        } else if (recommend && interest) {
            5
        } else if (recommend) {
            2
        } else if (interest) {
            3
        } else {
            4
        }
        requireView().findViewById<NormalTextView>(R.id.fn_notify_none_tip).setVisibleOrGone(pushType != 4)
    }

    /**
     * Moves the content panel in from the start edge by 26% of the screen width. On a 1080-pixel
     * screen the margin is 280.8, truncated to 280. The cast needs content_parent to sit in a
     * FrameLayout, and nothing happens if that view is absent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val group = super.onCreateView(inflater, container, savedInstanceState)
        group?.findViewById<View>(R.id.content_parent)?.let { contentParent ->
            val params = contentParent.layoutParams as FrameLayout.LayoutParams
            params.marginStart = (contentParent.resources.displayMetrics.widthPixels * 0.26).toInt()
        }
        return group
    }

    override fun getLayoutId() = R.layout.fragment_notify_settings
    override fun getHeight() = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Checking the two switches here fires their own listeners, which call syncPushType before
     * this method's final call. Unchecking all leaves recommend and interest as they were and only
     * re-enables their groups, so pushType then becomes 5 if both are still on.
     */
    private fun onAllSwitchChanged(button: CompoundButton, checked: Boolean) {
        if (checked) {
            requireView().findViewById<SwitchCompat>(R.id.fn_notify_recommend_switch).isChecked = true
            requireView().findViewById<SwitchCompat>(R.id.fn_notify_interest_switch).isChecked = true
            requireView().findViewById<GroupEx>(R.id.fn_group_recommend).run { setEnableAndAlpha(false, 0.3f) }
            requireView().findViewById<GroupEx>(R.id.fn_group_interest).run { setEnableAndAlpha(false, 0.3f) }
        } else {
            requireView().findViewById<GroupEx>(R.id.fn_group_recommend).run { setEnableAndAlpha(true, 1f) }
            requireView().findViewById<GroupEx>(R.id.fn_group_interest).run { setEnableAndAlpha(true, 1f) }
        }
        syncPushType()
    }

    private fun onRecommendSwitchChanged(button: CompoundButton, checked: Boolean) {
        syncPushType()
    }

    private fun onInterestSwitchChanged(button: CompoundButton, checked: Boolean) {
        syncPushType()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun bindSwitches() {
        pushType = UserSession.getUserInfo(requireContext()).notify_type
        logDebug("current pushType=$pushType")
        requireView().findViewById<SwitchCompat>(R.id.fn_notify_all_switch).isChecked = 1 == pushType
        // Recommend is on for 2, for any value at or below 2 (so 1 too), and for 5. Interest is on
        // for 1, 3 and 5. A stored 3, for example, turns on only interest.
        requireView().findViewById<SwitchCompat>(R.id.fn_notify_recommend_switch).isChecked =
            2 >= pushType || 5 == pushType
        requireView().findViewById<SwitchCompat>(R.id.fn_notify_interest_switch).isChecked =
            1 == pushType || 3 == pushType || 5 == pushType
        requireView().findViewById<NormalTextView>(R.id.fn_notify_none_tip).setVisibleOrGone(4 != pushType)
        // Matches the dimming that onAllSwitchChanged applies, so the first display looks the same
        // as toggling all by hand.
        if (1 == pushType) {
            requireView().findViewById<GroupEx>(R.id.fn_group_recommend).run { setEnableAndAlpha(false, 0.3f) }
            requireView().findViewById<GroupEx>(R.id.fn_group_interest).run { setEnableAndAlpha(false, 0.3f) }
        } else {
            requireView().findViewById<GroupEx>(R.id.fn_group_recommend).run { setEnableAndAlpha(true, 1f) }
            requireView().findViewById<GroupEx>(R.id.fn_group_interest).run { setEnableAndAlpha(true, 1f) }
        }
    }

    /**
     * Runs on every pause, not only on close, so leaving the app also sends the current choice. If
     * nothing was toggled, this is the value read from the session.
     */
    override fun onPause() {
        viewModel.setNotifyType(pushType)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((view as? SlideToHideFrameLayout))?.run {
            actionHandler = (object : SlideToHideFrameLayout.ActionHandler {
                override fun onContentOutSideTouched() = true
                override fun onCloseWanted() = dismiss()
            })
        }

        // Switch states are set here before any listener is attached, so this setup does not run
        // the change handlers.
        bindSwitches()
        // register listeners
        requireView().findViewById<SwitchCompat>(R.id.fn_notify_all_switch)
                .setOnCheckedChangeListener { b, c -> onAllSwitchChanged(b, c) }
        requireView().findViewById<SwitchCompat>(R.id.fn_notify_recommend_switch)
                .setOnCheckedChangeListener { b, c -> onRecommendSwitchChanged(b, c) }
        requireView().findViewById<SwitchCompat>(R.id.fn_notify_interest_switch)
                .setOnCheckedChangeListener { b, c -> onInterestSwitchChanged(b, c) }
        requireView().findViewById<ImageView>(R.id.notification_switch_off)
                .setOnClickListener { v -> onCloseClicked(v) }
    }
}
