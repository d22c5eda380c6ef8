/*
 * Renders a preview of a live session being created or edited, with every value read from the
 * LiveCreateViewModel it shares with its activity. onViewCreated wires the click handlers and a
 * two-page pager, where page 0 shows the cover card and page 1 shows the video. onResume calls
 * refresh, which rebinds the cached pager pages and redraws the time, price and visibility views
 * from viewModel.preview. View model state goes to handleUiEvent, which may scroll, show a toast,
 * partly refresh or open a delete warning. Picking public or private writes preview.visible as 1
 * or 0, and the first pick after a reset triggers showReady.
 */
package app.live.preview

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.TimeUtils.formatDateLabel
import app.common.TimeUtils.formatHourMinute
import constants.IntentExtras
import app.live.room.LiveCreateViewModel
import app.util.DensityUtil
import app.util.formatDuration
import app.util.hide
import app.util.loadImage
import app.util.loadImageWithPlaceholder
import app.util.loadRoundedCornerImage
import app.util.loadRoundedCornerImageFromFragment
import app.util.setSuperscriptPrice
import app.util.setVisibleOrGone
import app.util.show
import kotlinx.android.synthetic.main.fragment_live_creation_preview.*
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.base.BaseFragment
import net.prilevel.app.entry.LiveEditResultEntity
import net.prilevel.app.widget.ScalePageTransform
import net.prilevel.app.widget.ScrollableDateTimeView
import net.prilevel.app.widget.dialog.CommonDialog
import net.prilevel.app.widget.dialog.DeleteWaningDialog
import net.prilevel.app.widget.mediapick.MediaPreviewActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.text.SimpleDateFormat

class LivePreviewFragment : BaseFragment() {

    companion object {
        fun newInstance(): LivePreviewFragment = LivePreviewFragment()
    }

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so the preview data set up
     * by other screens of that activity is what this fragment reads and changes.
     */
    private val viewModel: LiveCreateViewModel by sharedViewModel()

    /**
     * Maps pager position (0 or 1) to the last view inflated for it, so refresh can rebind pages
     * in place; instantiateItem overwrites an existing entry.
     */
    private val pVs = SparseArray<View>()

    /**
     * Stays null until a visibility option is picked, and refresh sets it back to null when there
     * is no channel id; updateSelection checks only whether it is null.
     */
    private var publicSelected: Boolean? = null

    override fun getLayoutId(): Int = R.layout.fragment_live_creation_preview


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state.observe(viewLifecycleOwner, this::handleUiEvent)

        // With no channel id creating_delete is shown and creating_note is hidden; with a channel
        // id it is the other way round.
        creating_delete.setVisibleOrGone(!viewModel.hasChannelId())
        creating_note.setVisibleOrGone(viewModel.hasChannelId())
        if (viewModel.hasChannelId()) {
            creating_delete.setOnClickListener {
                showCancelDialog(it)
            }
        }

        creating_media_edit.setOnClickListener {
            onMediaEditClick(it)
        }

        creating_time_editor.setOnClickListener {
            onTimeEditClick(it)
        }

        creating_price_editor.setOnClickListener {
            onPriceEditClick(it)
        }

        creating_preview_public.setOnClickListener {
            onPublicOptionClick(it)
        }

        creating_preview_private.setOnClickListener {
            onPrivateOptionClick(it)
        }

        val pager = creating_media_preview
        pager.pageMargin = DensityUtil.dp(20)
        pager.setPageTransformer(false, ScalePageTransform())
        // Always two pages: position 0 shows the cover and details, and position 1 shows the
        // video.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, `object`: Any) = view == `object`
            // POSITION_NONE makes a notifyDataSetChanged call rebuild both pages; refresh instead
            // updates the existing views through pVs.
            override fun getItemPosition(`object`: Any) = POSITION_NONE
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val itemView = LayoutInflater.from(container.context)
                    .inflate(R.layout.item_preview_media, container, false)
                bindPreviewItem(itemView, position)
                pVs.put(position, itemView)
                container.addView(itemView)
                return itemView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The safe call skips the label update if the synthetic view is already gone, and
                // the text tells the user whether the edit button acts on the cover or the video.
                creating_media_edit?.setText(if (position == 0) R.string.layout_edit_media_cover_pick else R.string.layout_edit_media_video_pick)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        refresh(true)
    }

    /**
     * The published state calls this with refreshPreview false, which leaves the cover, title and
     * description as they are and redraws everything else.
     */
    private fun refresh(refreshPreview: Boolean) {
        // With no channel id the visibility resets to -1 with neither option selected and the
        // scroll goes back to the top. Setting publicSelected to null means the next pick calls
        // showReady again.
        if (!viewModel.hasChannelId()) {
            updateSelection(null)
            viewModel.preview.visible = -1
            creating_media_preview_layout.scrollTo(0, 0)
            creating_preview_public.isSelected = false
            creating_preview_private.isSelected = false
        } else {
            // Any value other than 1, including -1, shows the private option as selected.
            if (viewModel.preview.visible == 1) {
                creating_preview_public.isSelected = true
                creating_preview_private.isSelected = false
            } else {
                creating_preview_public.isSelected = false
                creating_preview_private.isSelected = true
            }
        }
        if (refreshPreview) {
            // A non-empty local cover path takes priority over the remote cover_image;
            // bindPreviewItem uses the same rule.
            creating_media_preview_cover.loadImage(requireContext(), if (viewModel.preview.localCover.isNullOrEmpty()) viewModel.preview.cover_image else viewModel.preview.localCover)
            creating_preview_title.text = viewModel.preview.channel_title
            creating_preview_des.text = viewModel.preview.description
        }

        if (pVs.size() > 0) {
            for (index in 0 until pVs.size()) {
                val view = pVs.valueAt(index)
                val position = pVs.keyAt(index)
                bindPreviewItem(view, position)
            }
        }

        creating_time?.apply {
            // The pattern pieces join into text shaped like "Mon, 05 de Jan 18:30" followed by a
            // space and the formatDuration text, using the default locale.
            text = SimpleDateFormat("E, dd").format(viewModel.preview.time) + " de " + SimpleDateFormat("MMM HH:mm").format(viewModel.preview.time) + " " + formatDuration(viewModel.preview.estimated_duration)
        }

        creating_preview_ticket_price?.apply {
            // When is_charge is 0 the price text isn't set here, so the view keeps whatever it
            // showed before.
            if (viewModel.preview.is_charge != 0) {
                setSuperscriptPrice(viewModel.preview.selectedPrice)
            }
        }
        // The price editor and its divider appear only for free sessions (is_charge == 0).
        creating_price_editor.setVisibleOrGone(viewModel.preview.is_charge == 0)
        creating_preview_divider.setVisibleOrGone(viewModel.preview.is_charge == 0)
    }

    /**
     * Position 0 fills the image card with cover, host, category, date, price and title; any other
     * position fills the video card.
     */
    private fun bindPreviewItem(view: View, position: Int) {
        val cover = view.findViewById<ImageView>(R.id.preview_media_content)
        if (position == 0) {
            view.findViewById<View>(R.id.item_preview_image).show()
            view.findViewById<View>(R.id.item_preview_video).hide()
            cover.loadRoundedCornerImageFromFragment(this, if (viewModel.preview.localCover.isNullOrEmpty()) viewModel.preview.cover_image else viewModel.preview.localCover, 8)
            view.findViewById<ImageView>(R.id.item_preview_live_host_avatar).loadImageWithPlaceholder(requireContext(), viewModel.preview.hostAvatar)
            // The category image URL comes from the picked localCategory, or falls back to
            // localCateImg when none is set.
            view.findViewById<ImageView>(R.id.creating_category_img).loadRoundedCornerImage(
                requireContext(),
                viewModel.preview.localCategory?.img_url ?: viewModel.preview.localCateImg)
            view.findViewById<TextView>(R.id.screen_host_name).text = viewModel.preview.hostName
            view.findViewById<ScrollableDateTimeView>(R.id.screen_date).setDateTime(
                formatDateLabel(viewModel.preview.time),
                formatHourMinute(viewModel.preview.time)
            )
            // The price frame is visible for every is_charge value except 1.
            view.findViewById<View>(R.id.layout_schedule_price_frame).setVisibleOrGone(viewModel.preview.is_charge != 1)
            view.findViewById<TextView>(R.id.layout_schedule_price)
                .setSuperscriptPrice(viewModel.preview.selectedPrice)

            view.findViewById<TextView>(R.id.channel_title).text = viewModel.preview.channel_title
        } else {
            view.findViewById<View>(R.id.item_preview_image).hide()
            view.findViewById<View>(R.id.item_preview_video).show()
            // As with the cover, a non-empty localVideo wins over video_url, and that same path is
            // sent as the "path" extra when the thumbnail is tapped.
            cover.loadRoundedCornerImageFromFragment(this, if (viewModel.preview.localVideo.isNullOrEmpty()) viewModel.preview.video_url else viewModel.preview.localVideo, 8)
            cover.setOnClickListener {
                val intent = Intent(requireActivity(), MediaPreviewActivity::class.java)
                intent.putExtra("path", if (viewModel.preview.localVideo.isNullOrEmpty()) viewModel.preview.video_url else viewModel.preview.localVideo)
                startActivity(intent)
            }
        }
    }

    /**
     * getLocalVisibleRect overwrites srcRect with the item's own visible area, so the result is
     * true when any part of item is on screen. It returns false if the scroll view no longer
     * exists.
     */
    private fun isViewVisibleInScroll(item: View): Boolean {
        val srcRect = Rect()
        val scrollView = creating_media_preview_layout ?: return false
        scrollView.getHitRect(srcRect)
        return item.getLocalVisibleRect(srcRect)
    }

    /**
     * Checks run in order: saving first, then published, then editResultTwo, so only one of them
     * is handled per update.
     */
    private fun handleUiEvent(state: LiveCreateViewModel.LiveCreateState) {
        if (true == state.saving) {
            // While saving, a visible note gets a please-wait toast; otherwise the page scrolls to
            // the bottom, which brings the note into view.
            val show = isViewVisibleInScroll(creating_note)
            if (show) {
                (activity as? BaseActivity)?.showToast(getString(R.string.plz_wait))
            } else {
                creating_media_preview_layout.fullScroll(View.FOCUS_DOWN)
            }
        } else if (true == state.published) {
            refresh(false)
        } else {
            state.editResultTwo?.let {
                showDeleteDialog(it)
            }
        }
    }

    /**
     * Confirming removes the session and finishes the activity with RESULT_OK, returning dto under
     * IntentExtras.ENTITY. Declining calls reloadLive instead.
     */
    private fun showDeleteDialog(dto: LiveEditResultEntity) {
        DeleteWaningDialog(requireActivity(), dto).apply {
            listener = { isDelete ->
                if (isDelete) {
                    viewModel.removeLive(dto)
                    this@LivePreviewFragment.activity?.apply {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra(IntentExtras.ENTITY, dto)
                        })
                        finish()
                    }
                } else {
                    viewModel.reloadLive()
                }
            }
        }.show()
    }

    /**
     * Confirming only calls startEditCheck; a later state carrying editResultTwo is what leads
     * handleUiEvent to open showDeleteDialog.
     */
    private fun showCancelDialog(v: View) {
        CommonDialog.Builder(requireActivity())
            .setTitle(getString(R.string.live_delete_task_db_title, viewModel.preview.channel_title))
            .setDescRes(R.string.live_delete_task_db_desc)
            .setCancelTextRes(R.string.cancel)
            .setConfirmTextRes(R.string.delete)
            .setConfirmBg(R.drawable.icon_bg_corner99_edit_memo_bg)
            .setUseSmallerCancelButton(true)
            .setConfirmClick {
                viewModel.startEditCheck()
            }
            .show()
    }

    /**
     * Passes false here while the private option passes true; updateSelection only checks these
     * values against null.
     */
    private fun onPublicOptionClick(it: View) {
        updateSelection(false)
        creating_preview_private.isSelected = false
        it.isSelected = true
        viewModel.preview.visible = 1
    }

    private fun onPrivateOptionClick(it: View) {
        updateSelection(true)
        creating_preview_public.isSelected = false
        it.isSelected = true
        viewModel.preview.visible = 0
    }

    /**
     * These edit handlers only forward to view model picker calls and pass no data from the
     * clicked view.
     */
    private fun onMediaEditClick(it: View) {
        viewModel.openCategoryPicker()
    }

    private fun onTimeEditClick(it: View) {
        viewModel.openCategoryPicker()
    }

    private fun onPriceEditClick(it: View) {
        viewModel.openCoverPicker()
    }

    // Notifies the view model the first time a visibility option gets chosen.
    private fun updateSelection(publicOption: Boolean?) {
        if (null == publicSelected && null != publicOption) {
            viewModel.showReady()
        }
        // Storing null here lets a later non-null pick count as the first one again.
        publicSelected = publicOption
    }
}
