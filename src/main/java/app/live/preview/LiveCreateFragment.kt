/*
 * Drives the form for setting up a live channel: title, description, start date and time,
 * duration, category, a cropped cover image and a video. Every edit is written into
 * viewModel.preview, which is shared with the host activity, so values survive trips to the
 * pickers and are repainted onto the views in onResume. Image and video picks come back through
 * onActivityResult: an image is cropped with UCrop first, then the chosen file goes to the view
 * model for upload. Loaded categories and upload results return on viewModel.state, where
 * onLiveStateChanged stores them in preview and shows them.
 */
package app.live.preview

import app.adapter.LiveCategoryAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.EmptyUtils
import app.common.TimeUtils
import storage.CacheDirs
import constants.IntentExtras
import java.io.File
import net.prilevel.app.R
import net.prilevel.app.base.BaseFragment
import net.prilevel.app.ui.livecreate.LiveCreateHomeActivity
import net.prilevel.app.ucrop.UCrop
import net.prilevel.app.utils.ImageFileUtils
import net.prilevel.app.widget.CustomDatePicker3
import net.prilevel.app.widget.CustomDurationPicker
import net.prilevel.app.widget.NormalEditText
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.mediapick.MediaPicker
import net.prilevel.app.widget.mediapick.MediaPreviewActivity
import net.prilevel.app.widget.mediapick.entity.MediaEntity
import net.prilevel.app.widget.mediapick.utils.UriUtils
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.util.formatDuration
import app.util.hide
import app.util.loadRoundedCornerImageFromFragment
import app.util.show
import app.live.room.LiveCreateViewModel

/**
 * Besides the view model, only categoryAdapter and datePicker are kept as fields; all form values
 * live in viewModel.preview.
 */
class LiveCreateFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_channel_creating

    companion object Factory {
        /**
         * Takes no arguments; the fragment gets its data from the shared view model rather than a
         * Bundle.
         */
        fun newInstance(): LiveCreateFragment {
            return LiveCreateFragment()
        }
    }

    /**
     * Koin's sharedViewModel resolves the view model from the host activity, so this fragment and
     * the activity see the same preview and state.
     */
    private val viewModel: LiveCreateViewModel by sharedViewModel()

    /**
     * Stays null until onViewCreated builds it; the safe calls in onResume and onLiveStateChanged
     * depend on that.
     */
    private var categoryAdapter: LiveCategoryAdapter? = null

    /**
     * Runs on first show and again after returning from the pickers, cropper or preview screen,
     * repainting views from preview. For both cover and video, a local path is used before the
     * uploaded URL, and the remove buttons are shown only when one of them is set.
     */
    override fun onResume() {
        super.onResume()
        // This is also false while the adapter is null, so categories are requested only once the
        // list exists and is empty.
        if (categoryAdapter?.mData?.isEmpty() == true) {
            viewModel.loadCategories()
        }
        // When a channel is being edited, the text fields are refilled. setText on the title and
        // description fires their watchers, which write the same values back into preview and
        // refresh the counters.
        if (viewModel.hasChannelId()) {
            bindLiveInfo()
        }
        if (!viewModel.preview.localCover.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.creating_image_cover).loadRoundedCornerImageFromFragment(
                this,
                viewModel.preview.localCover,
                6
            )
            requireView().findViewById<View>(R.id.creating_image_remove).show()
        } else if (viewModel.preview.cover_image.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.creating_image_cover).loadRoundedCornerImageFromFragment(
                this,
                viewModel.preview.cover_image,
                6
            )
            requireView().findViewById<View>(R.id.creating_image_remove).show()
        }
        if (!viewModel.preview.localVideo.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.creating_video_cover).loadRoundedCornerImageFromFragment(
                this,
                viewModel.preview.localVideo,
                6
            )
            requireView().findViewById<View>(R.id.creating_video_cover).show()
            requireView().findViewById<View>(R.id.creating_video_remove).show()
            requireView().findViewById<View>(R.id.creating_video_play).show()
        } else if (viewModel.preview.video_url.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.creating_video_cover).loadRoundedCornerImageFromFragment(
                this,
                viewModel.preview.video_url,
                6
            )
            requireView().findViewById<View>(R.id.creating_video_cover).show()
            requireView().findViewById<View>(R.id.creating_video_remove).show()
            requireView().findViewById<View>(R.id.creating_video_play).show()
        }
        // Re-highlights the category stored earlier by onCategorySelected or onLiveStateChanged.
        viewModel.preview.localCategory?.let {
            categoryAdapter?.selectCategory(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.creating_image_remove)
            .setOnClickListener { onRemoveImageClick(it) }
        requireView().findViewById<ImageView>(R.id.creating_video_remove)
            .setOnClickListener { onRemoveVideoClick(it) }
        requireView().findViewById<RelativeLayout>(R.id.creating_image)
            .setOnClickListener { onImageClick(it) }
        requireView().findViewById<RelativeLayout>(R.id.creating_video)
            .setOnClickListener { onVideoClick(it) }
        requireView().findViewById<NormalEditText>(R.id.live_creating_date)
            .setOnClickListener { onDateClick(it) }
        requireView().findViewById<NormalEditText>(R.id.live_creating_time)
            .setOnClickListener { onTimeClick(it) }
        requireView().findViewById<NormalEditText>(R.id.live_creating_duration)
            .setOnClickListener { onDurationClick(it) }
        val layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.live_category_list)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)

        val adapter = LiveCategoryAdapter(requireContext())
        categoryAdapter = adapter
        // Each tap stores the tapped item in preview through onCategorySelected.
        adapter.setItemClickListener { position ->
            onCategorySelected(adapter, position)
        }
        recyclerView.adapter = adapter

        requireView().findViewById<NormalEditText>(R.id.live_creating_live_title).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The title has a 50-character budget; a 12-character title shows 38. The
                    // counter switches colour only when exactly 0 remain.
                    val remain = 50 - s.toString().length
                    requireView().findViewById<NormalTextView>(R.id.live_creating_live_title_remain_text)
                        .apply {
                            text = remain.toString()
                            setTextColor(Color.parseColor(if (remain == 0) "#FF2D55" else "#4E4B66"))
                        }
                    // Each change writes the full text into preview, so preview always matches the
                    // field.
                    viewModel.preview.channel_title = s.toString()
                }
            })
        }

        requireView().findViewById<NormalEditText>(R.id.live_creating_live_des).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The description follows the same pattern with a 300-character budget; this
                    // watcher looks up the counter through the nullable view.
                    val remain = 300 - s.toString().length
                    this@LiveCreateFragment.view
                        ?.findViewById<NormalTextView>(R.id.live_creating_live_des_remain_text)
                        ?.apply {
                            text = remain.toString()
                            setTextColor(Color.parseColor(if (remain == 0) "#FF2D55" else "#4E4B66"))
                        }
                    viewModel.preview.description = s.toString()
                }
            })
        }
        // Observing with viewLifecycleOwner stops callbacks once the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner) {
            onLiveStateChanged(it)
        }
        // Applies only to a new channel. The duration is preset to 1800 seconds, which the hint
        // shows as 0:30. Date and time get only hints from the next rounded slot, and preview.time
        // is not set here.
        if (!viewModel.hasChannelId()) {
            viewModel.preview.estimated_duration = 1800
            requireView().findViewById<NormalEditText>(R.id.live_creating_duration)
                .setHint("0:30")
            val time = TimeUtils.roundedNextSlot()
            requireView().findViewById<NormalEditText>(R.id.live_creating_date)
                .setHint(TimeUtils.formatDayWithWeekday(time))
            requireView().findViewById<NormalEditText>(R.id.live_creating_time)
                .setHint(TimeUtils.formatTimeOfDay(time))
        }
    }

    /**
     * Handles three request codes; a cancelled result of any kind is dropped before media results
     * are read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        val mediaEntities = MediaPicker.obtainMediaResults(data)
        if (requestCode == IntentExtras.REQUEST_PICK_VIDEO) {
            if (mediaEntities != null && mediaEntities.isNotEmpty()) {
                // Only the first picked video is used.
                val entity = mediaEntities.first()
                handleVideoPicked(entity)
            }
        } else if (requestCode == IntentExtras.REQUEST_PICK_IMAGE) {
            if (mediaEntities != null && mediaEntities.size > 0) {
                // An image whose path does not start with the image cache directory is first
                // copied there as a JPEG, so UCrop always reads from that directory. The crop
                // output goes to the same directory as crop_<millis>.jpeg. uri.path!! throws if
                // the picked URI has no path.
                val file = File(CacheDirs.imageDir(requireContext()))
                val uri = mediaEntities[0].uri
                val path = uri.path!!
                // images outside the cache dir are copied in before cropping
                val crop = UCrop.of(
                    if (!path.startsWith(file.absolutePath))
                        ImageFileUtils.copyUriToJpg(requireContext(), file, uri)
                    else uri,
                    Uri.fromFile(
                        File(
                            file.absoluteFile,
                            "crop_" + System.currentTimeMillis() + ".jpeg"
                        )
                    )
                )
                // Free-style cropping is enabled together with a 12:19 aspect ratio.
                val options = UCrop.Options()
                options.setFreeStyleCropEnabled(true)
                options.withAspectRatio(12.0f, 19.0f)
                crop.withOptions(options)
                // Because the crop is started from the activity, UCrop's result is delivered to
                // the activity; the REQUEST_CROP branch below runs when that result reaches this
                // fragment.
                crop.start(requireActivity())
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // crop result
            if (data != null) {
                handleCropResult(data)
            }
        }
    }

    /**
     * A selected local video is played in MediaPreviewActivity. Otherwise the picker opens,
     * including when only an uploaded video_url exists. If the host is not LiveCreateHomeActivity,
     * the safe cast makes the tap do nothing.
     */
    private fun onVideoClick(view: View) {
        if (viewModel.preview.localVideo.isNullOrEmpty()) {
            // no local video yet, so pick one

            (requireActivity() as? LiveCreateHomeActivity)?.openVideoPicker()

        } else {
            // play the selected video
            var intent: Intent = Intent(requireActivity(), MediaPreviewActivity::class.java)
            intent.putExtra("path", viewModel.preview.localVideo)
            startActivity(intent)
        }
    }

    private fun onImageClick(view: View) {
        (requireActivity() as? LiveCreateHomeActivity)?.openImagePicker()
    }

    /**
     * Date and time share one picker because its callback sets both fields at once.
     */
    private fun onDateClick(view: View) {
        showDatePicker()
    }

    private fun onTimeClick(view: View) {
        showDatePicker()
    }

    /**
     * Created on first use and then reused, so every later open runs the same callback.
     */
    private var datePicker: CustomDatePicker3? = null

    private fun showDatePicker() {
        if (datePicker == null) {
            datePicker = CustomDatePicker3(requireContext()) {
                viewModel.preview.time = it
                requireView().findViewById<NormalEditText>(R.id.live_creating_date)
                    .setText(TimeUtils.formatDayWithWeekday(it))
                requireView().findViewById<NormalEditText>(R.id.live_creating_time)
                    .setText(TimeUtils.formatTimeOfDay(it))
            }
        }
        // Opens seeded with the stored time; the callback writes the chosen time to preview and to
        // both the date and time fields.
        datePicker?.show(viewModel.preview.time)
    }

    /**
     * Builds a fresh picker each time, seeded with the stored duration in seconds. The result is
     * converted back to seconds and shown as h:mm: hour 1 and minute 5 give 3600 + 300 = 3900
     * seconds and the text 1:05.
     */
    private fun onDurationClick(view: View) {
        CustomDurationPicker(
            requireContext(),
            viewModel.preview.estimated_duration
        ) { hour, minute ->
            viewModel.preview.estimated_duration = (hour * 60 * 60 + minute * 60).toLong()
            this@LiveCreateFragment.view
                ?.findViewById<NormalEditText>(R.id.live_creating_duration)
                ?.apply {
                    setText(hour.toString() + ":" + if (minute < 10) "0$minute" else minute.toString())
                }
        }.show()
    }

    /**
     * Fills only the text fields from preview; cover and video previews are restored separately in
     * onResume.
     */
    private fun bindLiveInfo() {
        requireView().findViewById<NormalEditText>(R.id.live_creating_live_title)
            .setText(viewModel.preview.channel_title)

        requireView().findViewById<NormalEditText>(R.id.live_creating_live_des)
            .setText(viewModel.preview.description)
        requireView().findViewById<NormalEditText>(R.id.live_creating_date)
            .setText(TimeUtils.formatDayWithWeekday(viewModel.preview.time))
        requireView().findViewById<NormalEditText>(R.id.live_creating_time)
            .setText(TimeUtils.formatTimeOfDay(viewModel.preview.time))
        requireView().findViewById<NormalEditText>(R.id.live_creating_duration)
            .setText(formatDuration(viewModel.preview.estimated_duration))
    }

    /**
     * A null output ends here. Otherwise the cropped file's path goes to uploadCoverPath. The
     * image remove button is then clicked in code, which hides it and clears the image and both
     * cover fields. The new cover appears once state reports localCover.
     */
    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result) ?: return
        if (EmptyUtils.isNotEmpty(resultUri)) {
            val path = UriUtils.getPathForUri(requireContext(), resultUri)
            viewModel.uploadCoverPath(path)
            view?.findViewById<ImageView>(R.id.creating_image_remove)?.callOnClick()
        }

    }

    /**
     * Uses the same copy-into-cache rule as images, but with the video cache directory and an MP4.
     * The file is passed to uploadCover, and the shown video is cleared through the video remove
     * handler. It reappears when state reports remoteCover.
     */
    private fun handleVideoPicked(entity: MediaEntity) {
        val dir = CacheDirs.videoDir(requireContext())
        val file = File(dir)
        val path = entity.uri.path
        val cache = path?.startsWith(file.absolutePath) == true
        val videoFile = if (cache) File(path) else
            ImageFileUtils.copyUriToMp4(requireContext(), file, entity.uri)
        viewModel.uploadCover(videoFile)

        view?.findViewById<ImageView>(R.id.creating_video_remove)?.callOnClick()
    }

    /**
     * The view passed in is the remove button itself; setImageResource(0) clears the drawable.
     */
    private fun onRemoveImageClick(view: View) {
        view.hide()
        requireView().findViewById<ImageView>(R.id.creating_image_cover).setImageResource(0)
        viewModel.preview.localCover = null
        viewModel.preview.cover_image = ""
    }

    /**
     * Clearing both the local path and the uploaded URL leaves onResume nothing to restore and
     * makes onVideoClick open the picker.
     */
    private fun onRemoveVideoClick(view: View) {
        requireView().findViewById<ImageView>(R.id.creating_video_play).hide()
        requireView().findViewById<ImageView>(R.id.creating_video_cover).hide()
        view.hide()
        viewModel.preview.localVideo = null
        viewModel.preview.video_url = ""
    }

    /**
     * Stores the item itself, not its id, using the position from the adapter's click callback.
     */
    private fun onCategorySelected(adapter: LiveCategoryAdapter, position: Int) {
        viewModel.preview.localCategory = adapter.mData[position]
    }

    /**
     * Handles only one part per emission, checked in the order categories, localCover,
     * remoteCover, so a state carrying categories skips the cover branches. For an existing
     * channel, the category with the matching category_id is selected, stored and scrolled to. If
     * none matches, indexOfFirst returns -1 and nothing is selected.
     */
    private fun onLiveStateChanged(state: LiveCreateViewModel.LiveCreateState) {
        if (state.categories != null) {
            categoryAdapter?.replaceAll(state.categories!!)
            if (viewModel.hasChannelId()) {
                val index = state.categories!!.indexOfFirst {
                    it.category_id == viewModel.preview.category_id
                }
                if (index >= 0) {
                    categoryAdapter?.selectCategory(state.categories!![index])
                    viewModel.preview.localCategory = state.categories!![index]
                    view?.findViewById<RecyclerView>(R.id.live_category_list)
                        ?.smoothScrollToPosition(index)
                }
            }
        } else if (state.localCover != null) {
            // Both the uploaded URL and the local path are kept, so onResume can redraw from the
            // local file first.
            viewModel.preview.cover_image = state.localCover!!.url
            viewModel.preview.localCover = state.localCover!!.path
            view?.findViewById<ImageView>(R.id.creating_image_cover)?.apply {
                loadRoundedCornerImageFromFragment(
                    this@LiveCreateFragment,
                    state.localCover!!.path,
                    6
                )
            }
            view?.findViewById<ImageView>(R.id.creating_image_remove)?.apply {
                show()
            }
        } else if (state.remoteCover != null) {
            // remoteCover carries the video: its url becomes video_url and its path becomes
            // localVideo, so the next tap on the video area plays it instead of picking.
            viewModel.preview.video_url = state.remoteCover!!.url
            viewModel.preview.localVideo = state.remoteCover!!.path
            requireView().findViewById<ImageView>(R.id.creating_video_cover).apply {
                loadRoundedCornerImageFromFragment(
                    this@LiveCreateFragment,
                    state.remoteCover!!.path,
                    6
                )
                show()
            }
            requireView().findViewById<ImageView>(R.id.creating_video_remove).apply {
                show()
            }
            requireView().findViewById<ImageView>(R.id.creating_video_play).apply {
                show()
            }
        }
    }
}
