/*
 * Bottom-anchored, full-width action sheet for a scheduled live that offers edit, preview, share
 * and start, and can be dragged down to close. All wiring happens in init, so each button is bound
 * once per instance. onTouchEvent scrolls the FrameLayout root to follow the finger and decides on
 * release whether to dismiss or snap back.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.common.Navigator
import app.common.ShareHelper
import app.util.Loggable
import constants.IntentExtras
import net.prilevel.app.R
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.ui.livecreate.LiveCreateHomeActivity

class LiveThumbnailDialog(
    private val mContext: AppCompatActivity,
    private val liveEntity: BroadCastJoinEntity
) : Dialog(mContext, R.style.Theme_Dialog), Loggable {

    /**
     * Wrapper that the drag gesture scrolls; its negative scrollY is how far the content has been
     * pulled down.
     */
    private val root: ViewGroup = FrameLayout(mContext)
    private var startY = 0F
    private var movedY = 0F
    private var shareDialog: BranchBottomDialog? = null

    init {
        View.inflate(context, R.layout.dialog_live_thumbnail, root)

        setContentView(root)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window?.apply {
            val params = attributes
            params.width = Resources.getSystem().displayMetrics.widthPixels
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // No dimming behind the sheet.
            params.dimAmount = 0.0F
            attributes = params
            setGravity(Gravity.BOTTOM)
        }

        findViewById<ImageView>(R.id.lt_edit).setOnClickListener {
            // live go edit page
            val intent = Bundle().run {
                putSerializable(IntentExtras.LIVE_ENTITY, liveEntity)
                Intent(context, LiveCreateHomeActivity::class.java).apply {
                    putExtras(this@run)
                }
            }
            // The result is delivered to the activity passed in, under REQUEST_EDIT_LIVE.
            mContext.startActivityForResult(intent, IntentExtras.REQUEST_EDIT_LIVE)
            dismiss()
        }
        findViewById<ImageView>(R.id.lt_preview).setOnClickListener {
            // live preview
            Navigator.openLiveAudienceFromItem(mContext, liveEntity)
            dismiss()
        }
        findViewById<ImageView>(R.id.lt_share).setOnClickListener {
            // The share dialog is built once and reused for later taps on this instance.
            if (shareDialog == null) shareDialog = ShareHelper.createBranchShareDialog(mContext, liveEntity)
            shareDialog?.show()
            dismiss()
        }
        // Unlike the other actions, starting leaves this sheet open beneath the stream choice.
        findViewById<LinearLayout>(R.id.lt_start).setOnClickListener {
            // live start
            SelectStreamDialog(mContext, liveEntity).show()
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // Dismisses once the content is dragged down past a third of its height, and
                // otherwise snaps back; with a height of 600, the threshold is a scrollY below
                // -200.
                if (root.scrollY < 0 - root.height / 3) dismiss() else root.scrollTo(0, 0)
            }
            MotionEvent.ACTION_MOVE -> {
                // startY is reset after each move, so movedY is only the change since the last
                // event, negative when the finger moves down.
                movedY = startY - event.y
                // Lets the content move down or back toward rest, but never scroll up past its
                // resting position.
                if (root.scrollY + movedY <= 0F) {
                    root.scrollBy(0, movedY.toInt())
                }
                startY = event.y
            }
        }
        return super.onTouchEvent(event)
    }
}
