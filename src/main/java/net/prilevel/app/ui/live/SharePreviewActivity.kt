/*
 * Builds a share card for a broadcast from intent extras, then screenshots the screen and sends
 * the image through a share intent. initViews fills the views and picks the title and description
 * by broadcast type and by whether the viewer is the host. It then schedules shareToInstagram 1.5
 * seconds later; that method captures the screen, wraps the file in a URI, starts the share and
 * finishes the activity. onDestroy cancels the pending call so the capture never runs after the
 * activity is gone.
 */
package net.prilevel.app.ui.live

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import app.common.ScreenUtils
import app.common.TimeUtils
import app.common.UserSession
import app.util.loadUri
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.android.synthetic.main.activity_share_preview.*
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.utils.ImageFileUtils
import net.prilevel.app.widget.FrescoImageView
import org.greenrobot.eventbus.EventBus

class SharePreviewActivity : BaseActivity() {
    private var title: String = ""
    private var description: String = ""
    /**
     * The Handler is created with the main thread's Looper, so the delayed share runs on the UI
     * thread.
     */
    private val handler = android.os.Handler()

    override fun createLayout(): Int = R.layout.activity_share_preview

    override fun initStatusBar() {
        ScreenUtils.setTransparent(this)
    }

    override fun initViews() {
        super.initViews()
        (llayout_upcoming as LinearLayout).isSelected = true

        val url: String? = intent.getStringExtra("url")
        val coverUrl: String? = intent.getStringExtra("cover")
        val avatarUrl: String? = intent.getStringExtra("avatar")
        val userName: String? = intent.getStringExtra("username")
        val userGuid: String? = intent.getStringExtra("guid")
        val topicTitle: String? = intent.getStringExtra("title")
        val shareType: Int = intent.getIntExtra("type", 1) // 1: live
        val time: Long = intent.getLongExtra("time", 1L)

        // A missing guid extra never matches a non-null session guid, so the viewer is then
        // treated as audience.
        val existBroadcast: Boolean = UserSession.getGuid(this) == userGuid

        tv_date.text = TimeUtils.formatDateLabel(time)
        tv_time.text = TimeUtils.formatHourMinute(time)

        // A missing type extra defaults to 1 and takes this live branch. Any other value gets the
        // non-live layout and texts.
        if (shareType == 1) {
            llayout_live.visibility = View.VISIBLE

            tv_back.setImageResource(R.drawable.ic_back_ff0064)

            if (existBroadcast) {
                description = getString(R.string.share_ins_living_des_host)
                title = getString(R.string.share_ins_living_title_host)
            } else {
                description = getString(R.string.share_ins_living_des_audience)
                title = getString(R.string.share_ins_living_title_audience)
            }

        } else {
            llayout_live.visibility = View.GONE

            tv_back.setImageResource(R.drawable.ic_back_32beff)

            // Outside live, host and audience get the same title and differ only in the
            // description.
            if (existBroadcast) {
                description = getString(R.string.share_ins_des_host)
                title = getString(R.string.share_ins_title)
            } else {
                description = getString(R.string.share_ins_des_audience)
                title = getString(R.string.share_ins_title)
            }
        }


        tv_title.text = topicTitle
        (img_content as SimpleDraweeView).loadUri(coverUrl)
        (img_avatar as FrescoImageView).setImageUri(avatarUrl)
        tv_name.text = userName

        tv_dec.text = description
        tv_live_title.text = title

        handler.postDelayed({

            shareToInstagram(url = url, title = topicTitle)
        }, 1500L)

    }

    private fun shareToInstagram(url: String?, title: String?) {
        val view = ImageFileUtils.captureScreenshot(this)

        val targetUri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(view)
        } else {
            FileProvider.getUriForFile(
                this,
                "com.photo.picker.prilevel",
                view
            )
        }

        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, url)
        share.putExtra(Intent.EXTRA_TITLE, title)
        share.putExtra(Intent.EXTRA_STREAM, targetUri)
        share.type = "image/*"
        // Limiting the intent to one package means startActivity throws ActivityNotFoundException
        // when that app is not installed.
        share.setPackage("com.instagram.android")
        startActivity(share)
        // Finishing right after starting the share takes this card screen off the back stack.
        finish()
    }

    override fun onDestroy() {
        // Removes the pending delayed share so it cannot capture the screen or start an activity
        // after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
