/*
 * Shows a date row and a time row in a box one row high, and on a timer slides the two-row column
 * up and back so the rows take turns. setDateTime builds the column on its first call, shrinks the
 * frame to one row, sets the texts and restarts the timer. The timer thread posts each tick to the
 * view's handler, so the animation runs on the UI thread. Ticks stop on detach and start again on
 * reattach, once content exists.
 */
package net.prilevel.app.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DensityUtil
import app.util.Loggable
import java.util.Timer
import java.util.TimerTask

class ScrollableDateTimeView @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet) :
        FrameLayout(mContext, attrs, 0), Loggable {
    /**
     * Height of one text row; the frame shows one row while the column inside it holds two.
     */
    private val contentHeight: Int = DensityUtil.dpToPx(16)
    private var linearLayout: LinearLayout? = null
    private var dateText: TextView? = null
    private var timeText: TextView? = null
    /**
     * Non-null only while a schedule is live; it is cleared on detach so onAttachedToWindow can
     * tell whether to restart.
     */
    private var timer: Timer? = null

    private fun createLayoutParams(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight).apply {
            this.gravity = Gravity.CENTER
            this.height = contentHeight
        }
    }

    private fun createTextView(): TextView {
        return SemiBoldTextView(mContext).apply {
            setGravity(Gravity.CENTER)
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            includeFontPadding = false
            maxLines = 1
        }
    }

    private fun doAnimator() {
        // A posted tick can still run right after detach, so animate only while attached.
        if (!isAttachedToWindow) return
        linearLayout?.apply {
            // Moves between rest (date row showing) and one row up (time row showing); any offset
            // other than exactly 0, including one left mid-animation, goes back to 0.
            val isZero = translationY == 0f
            val va = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, translationY, if (isZero) -contentHeight.toFloat() else 0f)
            va.duration = 800
            va.start()
        }
    }

    private fun start() {
        // Cancelling first keeps repeated setDateTime calls from stacking schedules; the first
        // flip comes after 2000 ms, then one every 2800 ms, so each 800 ms slide is followed by a
        // 2000 ms pause.
        timer?.cancel()

        timer = Timer().also { th ->
            th.schedule(object : TimerTask() {
                override fun run() {
                    // handler is null while the view is detached, so a tick that fires then is
                    // dropped.
                    handler?.post {
                        doAnimator()
                    }
                }
            }, 2000, 2800)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only if content has been set and no schedule is already running.
        if (dateText != null && timer == null) start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    /**
     * Content appears only after this is called; the first call builds the views, and later calls
     * only replace the text and reset the flip cycle.
     */
    fun setDateTime(date:String,time: String) {
        if (dateText == null) {
            linearLayout = LinearLayout(mContext).apply layout@{
                orientation = LinearLayout.VERTICAL
                dateText = createTextView().apply {
                    this@layout.addView(this, createLayoutParams())
                }
                timeText = createTextView().apply {
                    this@layout.addView(this, createLayoutParams())
                }
            }
            // The column is two rows tall inside a frame one row tall, so only one row is visible
            // at a time.
            addView(linearLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,contentHeight*2))

            // Needs layout params already present, as when the view is inflated from XML; the
            // frame itself is cut to one row.
            layoutParams.also {
                it.height = contentHeight
                layoutParams = it
            }
        }
        dateText?.text = date
        timeText?.text = time
        start()
    }
}
