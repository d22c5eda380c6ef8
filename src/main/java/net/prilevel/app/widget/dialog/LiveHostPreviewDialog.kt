/*
 * Shows a live channel's details to its host in a bottom sheet that cannot be hidden, built from a
 * BroadCastJoinEntity that newInstance puts in the fragment arguments. onCreate reads that entity.
 * onViewCreated fills in the title, description, price and schedule and asks the view model for
 * the first page of paid buyers. Each paidList pushed through uiState rebuilds the horizontal
 * buyer strip, which shows up to six avatars plus an overflow count. Tapping an avatar or the
 * click area opens PaidUserListDialog with the full list.
 */
package net.prilevel.app.widget.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.text.SimpleDateFormat
import kotlin.properties.Delegates
import app.live.room.LiveRoomViewModel2
import app.util.Loggable
import app.util.setSuperscriptPrice
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.FocusList
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.mediapick.utils.DensityUtils
import app.listener.OnItemClickListener
import org.koin.android.ext.android.inject

/**
 * Argument key shared by newInstance, which writes the entity, and onCreate, which reads it back.
 */
private const val channelEntityKey = "channel_entity"

class LiveHostPreviewDialog : Fragment(), Loggable {

    var onDismissListener: OnDismissListener? = null
    private var channelEntity: BroadCastJoinEntity by Delegates.notNull()
    /**
     * Paid buyer total from the latest paidList; ListAdapter2 reads it to fill its overflow slot,
     * so it must be set before that adapter binds.
     */
    private var totalPaid: Int? = 0
    private var mAdapter: ListAdapter2? = null
    private var root: View by Delegates.notNull()
    private var peekHeight = 0

    private fun initBottom() {
        // The px2dp result is treated as a dp value and scaled by the display density back to
        // pixels for the collapsed height.
        peekHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            DensityUtils.px2dp(context, resources.displayMetrics.heightPixels / 5).toFloat(),
            resources.displayMetrics
        ).toInt()
        val view = requireView().findViewById<ConstraintLayout>(R.id.cl_root)
        // This call throws if cl_root is not laid out under a CoordinatorLayout with a bottom
        // sheet behavior, so the layout must provide one.
        val bottomSheetBehavior = BottomSheetBehavior.from(view)
        // With hiding disabled, the sheet moves only between collapsed at peekHeight and expanded
        // and cannot be swiped off screen.
        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.peekHeight = peekHeight
        // Fades the sheet in over 500 ms.
        ObjectAnimator.ofFloat(view, "alpha", 0F, 1F).setDuration(500).start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was not built through newInstance, since a missing or wrongly
        // typed argument becomes null before the non-null assertion.
        channelEntity = (arguments?.getSerializable(channelEntityKey) as? BroadCastJoinEntity)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_live_bottom_sheet_host, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initBottom can call requireView here because onCreateView has already returned the root.
        initBottom()
        // Every non-null paidList in the state rebuilds the buyer strip through onPaidList; states
        // without one leave the strip unchanged.
        vm.uiState.observe(viewLifecycleOwner) {
            it.paidList?.let { it1 -> onPaidList(it1) }
        }
        root.findViewById<BoldTextView>(R.id.live_bt_sheet_title).text = channelEntity.title
        root.findViewById<NormalTextView>(R.id.live_bt_sheet_des).text =
            channelEntity.description
        root.findViewById<SemiBoldTextView>(R.id.live_bt_sheet_close).setOnClickListener {
            // Closes the whole hosting activity, not just this sheet.
            activity?.finish()
        }
        root.findViewById<SemiBoldTextView>(R.id.live_bt_sheet_moderation).setOnClickListener {
            AddModeratorDialog.newInstance().show(
                requireActivity().supportFragmentManager,
                AddModeratorDialog::class.java.simpleName
            )
        }
        root.findViewById<TextView>(R.id.live_host_bt_price).setSuperscriptPrice(channelEntity.ticket_price)
        root.findViewById<NormalTextView>(R.id.live_host_bt_time).apply {
            // Each part uses the default locale; for example, 19:30 on Tuesday the 5th of March
            // with duration 1h gives "Tue, 05 de Mar, 19:30 1h", and a null duration leaves a
            // trailing space.
            val day = SimpleDateFormat("EE, dd").format(channelEntity.scheduled_time)
            val month = SimpleDateFormat("MMM").format(channelEntity.scheduled_time)
            val starts = SimpleDateFormat("HH:mm").format(channelEntity.scheduled_time)
            val duration = channelEntity.estimated_duration
            text = "$day de $month, $starts ${duration ?: ""}"
        }

        // Requests page 1 of the paid buyers; the result arrives through the observer above.
        vm.loadPaidList(channelEntity.channel_id, 1)
    }

    /**
     * Creates a fresh adapter on each call and attaches it to the strip, so the strip reflects
     * only the latest list.
     */
    private fun onPaidList(list: FocusList) {
        // Stored before the adapter is built so that its overflow slot reads this total.
        totalPaid = list.paid_total
        mAdapter = ListAdapter2(requireContext(), object : OnItemClickListener<AudienceEntity> {
            override fun onItemClicked(pos: Int, item: AudienceEntity) {
            }
        })
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.live_bt_sheet_buyer).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.live_bt_sheet_buyer).adapter = mAdapter

        // A null list is shown as empty.
        mAdapter?.replaceAll(list.list ?: listOf())

        list.paid_total.also {
            root.findViewById<NormalTextView>(R.id.live_paid_num)?.text = it.toString()
        }
        // The click area opens the same full buyer list as tapping an avatar.
        requireView().findViewById<View>(R.id.click_view).setOnClickListener {
            showPaidUser()
        }
    }

    /**
     * Binds at most seven buyers into the horizontal strip: positions 0 to 5 show avatars, and
     * position 6 becomes an overflow badge instead of an avatar.
     */
    inner class ListAdapter2(mContext: Context, private val onItemClickListener: OnItemClickListener<AudienceEntity>) :
        BaseAdapter<AudienceEntity>(mContext, R.layout.item_live_buyer) {
        override fun getItemCount(): Int {
            // Caps the strip at seven slots whatever the list size; with 12 buyers, only positions
            // 0 to 6 are bound.
            return if (mData.size > 7) 7 else mData.size
        }

        override fun onUpdate(helper: BaseViewHolder2, item: AudienceEntity, pos: Int) {
            // The last visible slot shows how many more buyers there are instead of an avatar
            if (pos == 6) {
                helper.setVisibleOrGone(R.id.buyer_other, true)
                // Throws if totalPaid is null. With totalPaid 10, the badge reads 4, counting
                // everyone beyond the six avatars shown; at 6 or fewer, its text is left unset.
                if (totalPaid!! > 6) {
                    helper.setText2(R.id.buyer_other, (totalPaid?.minus(6)).toString())
                }
            } else {
                helper.setVisibleOrGone(R.id.buyer_other, false)
                helper.setImageUrl(R.id.buyer_avatar, item.avatar_small)
                helper.setOnClick(R.id.buyer_avatar) {
                    showPaidUser()
                }
            }
        }
    }

    private fun showPaidUser() {
        // Opens the full buyer list for this channel in the activity's fragment manager, tagged
        // with the dialog's class name.
        PaidUserListDialog.newInstance(channelEntity.channel_id)
            .show(requireActivity().supportFragmentManager, PaidUserListDialog::class.java.simpleName)
    }

    interface OnDismissListener {
        fun onDismiss()
    }

    companion object {
        /**
         * Build the fragment through here, since onCreate requires the entity in the arguments.
         */
        fun newInstance(
            channelEntity: BroadCastJoinEntity
        ): LiveHostPreviewDialog {
            return LiveHostPreviewDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(channelEntityKey, channelEntity)
                }
            }
        }
    }

    /**
     * Resolved lazily through Koin on first use, which happens in onViewCreated.
     */
    private val vm: LiveRoomViewModel2 by inject()
}
