/*
 * Shows the confirmation screen after a live session is created. It reads a preview entity and a
 * join entity from the launching intent, fills the title, host, schedule and price views from the
 * preview, plays a success sound, and loops the local preview video if there is one. The player is
 * built at most once by initVideoPlayer, paused and resumed with the activity, and released on
 * destroy. The share grid lists installed social apps plus email and link, and each tap hands the
 * join entity to ShareHelper. Opening the moderator dialog slides the bottom sheet, and the
 * dialog's dismiss listener runs the same animation again.
 */
package net.prilevel.app.ui.livecreate

import android.animation.ObjectAnimator
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import app.common.ScreenUtils
import app.common.ShareHelper
import app.common.TimeUtils
import constants.IntentExtras
import kotlin.properties.Delegates
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.GetSocialShareEntity
import net.prilevel.app.entry.LiveCreatePreviewEntity
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.ScrollableDateTimeView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.dialog.AddModeratorDialog
import app.util.DensityUtil
import app.util.Loggable
import app.util.loadImageWithPlaceholder
import app.util.setSuperscriptPrice
import app.util.setVisibleOrGone

class LiveCreateResultActivity : BaseActivity(), Loggable {

    /**
     * Delegates.notNull throws if this is read before it is assigned. Both entity fields are set
     * only when both intent extras are present, so every method that reads them depends on
     * initViews having taken that branch.
     */
    private var livePreviewEntity by Delegates.notNull<LiveCreatePreviewEntity>()

    private var liveEntity by Delegates.notNull<BroadCastJoinEntity>()

    /**
     * Stays null until initVideoPlayer builds it, and that happens only when the preview has a
     * non-empty local video path. Every use goes through a safe call, so a screen without video
     * skips playback.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Volume read from the new player, which the audio switch restores after muting.
     */
    private var savedVolume: Float = 0f

    /**
     * Fallback height for the bottom sheet animation when the sheet has not been measured yet.
     */
    private val screenHeight: Int by lazy { resources.displayMetrics.heightPixels }

    /**
     * One listener instance, reused for every moderator dialog opened from this screen.
     */
    private val dismissListener by lazy { ModeratorDismissListener(this) }

    override fun initStatusBar() {
        ScreenUtils.setStatusBarLightMode(this, false)
        // Moves the host badge below the status bar by adding the status bar height to its top
        // margin. If the view is missing or its parent is not a ConstraintLayout, the method
        // returns without changes.
        val v = findViewById<LinearLayout>(R.id.result_host_badge) ?: return
        val p = v.layoutParams as? ConstraintLayout.LayoutParams ?: return
        p.topMargin += ScreenUtils.getStatusBarHeight(this)
        v.layoutParams = p
    }

    override fun initViews() {
        super.initViews()
        // Both extras are read with a safe cast, so a missing extra or one of another type gives
        // null, and the screen finishes instead of showing partial data.
        val previewEntity = intent.getSerializableExtra(IntentExtras.LIVE_PREVIEW_ENTITY) as? LiveCreatePreviewEntity
        val joinEntity = intent.getSerializableExtra(IntentExtras.BROADCAST_JOIN_ENTITY) as? BroadCastJoinEntity

        if (previewEntity != null && joinEntity != null) {
            livePreviewEntity = previewEntity
            liveEntity = joinEntity
            //region Layout configuration
            liveEntity.local_cover_image = livePreviewEntity.localCover ?: liveEntity.cover_image

            findViewById<SemiBoldTextView>(R.id.live_bt_sheet_close).setOnClickListener { onSheetCloseClick(it) }

            findViewById<ImageView>(R.id.result_close).setOnClickListener { onResultCloseClick(it) }

            findViewById<ImageView>(R.id.result_audio_switch).setOnClickListener { onAudioSwitchClick(it) }

            findViewById<SemiBoldTextView>(R.id.live_bt_sheet_moderation).setOnClickListener {
                onModerationClick(
                    it
                )
            }

            with(findViewById<BoldTextView>(R.id.creating_result_live_name)) {
                text = livePreviewEntity.channel_title
            }

            with(findViewById<NormalTextView>(R.id.creating_result_live_des)) {
                // An is_charge of exactly 1 counts as paid. Any other value, including 0, gets the
                // free description.
                val isPaidLive = livePreviewEntity.is_charge == 1
                setText(if (isPaidLive) R.string.live_creating_paid_succeed_des else R.string.live_creating_free_succeed_des)
            }

            with(findViewById<SemiBoldTextView>(R.id.result_host_full_name)) {
                text = livePreviewEntity.hostName
            }

            with(findViewById<ImageView>(R.id.result_host_avatar)) {
                loadImageWithPlaceholder(this@LiveCreateResultActivity, livePreviewEntity.hostAvatar)
            }

            with(findViewById<ScrollableDateTimeView>(R.id.layout_schedule_time)) {
                val date = TimeUtils.formatDateLabel(livePreviewEntity.time)
                val time = TimeUtils.formatHourMinute(livePreviewEntity.time)
                setDateTime(date, time)
            }

            // The price frame is gone when is_charge is 1 and visible otherwise. The price text
            // below is filled in either case.
            val hideSchedulePrice = livePreviewEntity.is_charge == 1

            with(findViewById<FrameLayout>(R.id.layout_schedule_price_frame)) {
                setVisibleOrGone(!hideSchedulePrice)
            }

            with(findViewById<SemiBoldTextView>(R.id.layout_schedule_price)) {
                setSuperscriptPrice(livePreviewEntity.selectedPrice)
            }
            //endregion

            initVideoPlayer()

            initShareList()

            // Initiate sound
            MediaPlayer.create(this, R.raw.create_success).apply {
                // Each success sound gets its own MediaPlayer, which is released as soon as
                // playback completes.
                setOnCompletionListener { it.release() }
                start()
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player that initVideoPlayer built. The other lifecycle callbacks only pause
        // and resume it.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        // play() does nothing while no player exists. initVideoPlayer returns at once when a
        // player is already built, so repeated resumes never create a second one.
        player?.play()
        initVideoPlayer()
    }

    override fun createLayout() = R.layout.activity_live_create_result

    private fun onSheetCloseClick(view: View) {
        finish()
    }

    private fun onResultCloseClick(view: View) {
        finish()
    }

    /**
     * Mutes or unmutes, but only while the video is playing. If the current volume equals
     * savedVolume it mutes, otherwise it restores savedVolume. With savedVolume 1.0, the first tap
     * sets 0 and selects the button, and the second tap compares 0 with 1.0 and restores 1.0. Taps
     * while paused or with no player change neither the volume nor the button.
     */
    private fun onAudioSwitchClick(view: View) {
        player?.also {
            when {
                it.isPlaying -> {
                    // Generate the new volume value.
                    val toVolume = when (savedVolume == it.volume) {
                        true -> 0f
                        else -> savedVolume
                    }
                    it.setVolume(toVolume)
                    // update button style.
                    view.isSelected = it.volume == 0f
                }
            }
        }
    }

    /**
     * Opens the moderator dialog and starts the bottom sheet slide at the same moment. The
     * dialog's dismiss listener triggers the slide back.
     */
    private fun onModerationClick(view: View) {
        AddModeratorDialog.newInstance(showModerationProfileTitle = true).also {
            it.onDismissListener = dismissListener
        }.show(supportFragmentManager, AddModeratorDialog::class.simpleName)
        animateBottomSheet()
    }

    /**
     * Animates translationY from its current value to (sheet height − 128 dp) − current value, so
     * successive calls alternate between two positions. With a 1000 px sheet and 128 dp converting
     * to 384 px, the target is 616: the first call goes 0 → 616, and the call on dismiss goes 616
     * → 0. A sheet not yet measured (height 0) uses the screen height instead.
     */
    private fun animateBottomSheet() {
        findViewById<View>(R.id.result_bottom_sheet)?.also {
            val height = if (it.height == 0) {
                screenHeight
            } else {
                it.height
            }
            val dp128 = DensityUtil.dpToPx(128)
            val to = height - dp128
            val oa = ObjectAnimator.ofFloat(it, "translationY", it.translationY, to - it.translationY)
            oa.interpolator = DecelerateInterpolator()
            oa.setDuration(300L).start()
        }
    }

    /**
     * Builds the looping player once, and only when the preview carries a non-empty local video
     * path. The volume is saved before playback so onAudioSwitchClick has a level to restore.
     * Setting play-when-ready before prepare starts playback as soon as the media is loaded.
     */
    private fun initVideoPlayer() {
        // check if player is not already initialized
        if (player == null) {
            // initiate player here
            livePreviewEntity.localVideo
                ?.takeIf { it.isNotEmpty() }
                ?.also {
                    val player = SimpleExoPlayer.Builder(this@LiveCreateResultActivity).build()
                    findViewById<PlayerView>(R.id.video_player).setPlayer(player)
                    // Loop video.
                    player.setRepeatMode(Player.REPEAT_MODE_ALL)
                    // Keeps the player's initial volume so the audio switch can restore it.
                    savedVolume = player.volume
                    // Add video link
                    val path = Uri.parse(livePreviewEntity.localVideo)
                    val mediaItem = MediaItem.fromUri(path)
                    player.setMediaItem(mediaItem)
                    player.setPlayWhenReady(true)
                    player.prepare()
                    this.player = player
                }
        }
    }

    /**
     * WhatsApp, Instagram, Facebook and Twitter appear in that order, each only if its package is
     * installed. Email and Link are always added last, so the list holds two to six entries and
     * fits in one row of the six-column grid.
     */
    private fun initShareList() {
        @Suppress("PrivatePropertyName")
        val PACKAGE_NAME_WA = "com.whatsapp"
        @Suppress("PrivatePropertyName")
        val PACKAGE_NAME_IG = "com.instagram.android"
        @Suppress("PrivatePropertyName")
        val PACKAGE_NAME_FB = "com.facebook.katana"
        @Suppress("PrivatePropertyName")
        val PACKAGE_NAME_TW = "com.twitter.android"
        val list = ArrayList<GetSocialShareEntity>()
        if (isPackageInstalled(PACKAGE_NAME_WA)) {
            list.add(GetSocialShareEntity(R.drawable.icn_wts, "WhatsApp", "whatsapp"))
        }
        if (isPackageInstalled(PACKAGE_NAME_IG)) {
            list.add(GetSocialShareEntity(R.drawable.icn_ig, "Instagram", "instagram"))
        }
        if (isPackageInstalled(PACKAGE_NAME_FB)) {
            list.add(GetSocialShareEntity(R.drawable.icn_fb, "Facebook", "facebook"))
        }
        if (isPackageInstalled(PACKAGE_NAME_TW)) {
            list.add(GetSocialShareEntity(R.drawable.icn_twitter, "Twitter", "twitter"))
        }
        list.add(GetSocialShareEntity(R.drawable.icn_email, "Email", "email"))
        list.add(GetSocialShareEntity(R.drawable.icn_copy_link, "Link", "copy"))

        with(findViewById<RecyclerView>(R.id.live_bt_sheet_buyer)) {
            layoutManager = GridLayoutManager(this@LiveCreateResultActivity, 6, GridLayoutManager.VERTICAL, false)

            adapter = object : BaseAdapter<GetSocialShareEntity>(this@LiveCreateResultActivity, R.layout.item_share_target) {

                override fun onUpdate(helper: BaseViewHolder2, item: GetSocialShareEntity, position: Int) {
                    helper.setImageRes(R.id.item_share_icon, item.logo)
                    helper.setText2(R.id.item_share_name, item.name)

                    // Looks up the tapped item in mData at the bound position and passes its
                    // inviteChannel, together with the join entity, to ShareHelper.
                    helper.setOnClick(R.id.item_share_container) {
                        val entity = mData[position]
                        ShareHelper.shareLive(this@LiveCreateResultActivity, liveEntity, entity.inviteChannel)
                    }
                }

            }.also { it.replaceAll(list) }
        }
    }

    /**
     * Returns whether a package is installed
     *
     * @param packageName package name to check
     * @return true if package is installed
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        // Any package the package manager cannot find gives false, including one hidden by
        // Android's package visibility rules. Flags 0 asks for no extra metadata.
        return try {
            packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }
    }

    /*region Companions*/
    companion object

    /**
     * Holds the activity for as long as the dialog keeps this listener. On dismiss it replays
     * animateBottomSheet, which slides the sheet back to its position before the dialog opened.
     */
    private class ModeratorDismissListener(private val activity: LiveCreateResultActivity) : AddModeratorDialog.OnDismissListener {
        override fun onDismiss() {
            activity.animateBottomSheet()
        }
    }
    /*endregion*/
}
