/*
 * Draws a grey track arc, a lighter arc from the start up to the progress angle, and a white thumb
 * at that angle. Every change of progress goes through updateProgress, whether it comes from the
 * progress setter, a shrinking max or a touch; it clamps the value, ignores non-changes, tells the
 * listener and redraws. A touch gesture runs in order: down claims the gesture from the parent and
 * starts tracking, moves update progress, and up or cancel hands the gesture back and stops
 * tracking.
 */
package net.prilevel.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A seek bar bent into an arc of 190 degrees, opening downwards: progress 0 sits just below the
 * left end of the horizontal and max just below the right end. Progress moves in whole steps
 * from 0 to max.
 */
class SeekArc(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * fromUser is true only for changes made by touch; onStartTrackingTouch and
     * onStopTrackingTouch wrap each gesture.
     */
    interface OnSeekArcChangeListener {
        fun onProgressChanged(seekArc: SeekArc, progress: Int, fromUser: Boolean)

        fun onStartTrackingTouch(seekArc: SeekArc)

        fun onStopTrackingTouch(seekArc: SeekArc)
    }

    /**
     * Degrees clockwise from 3 o'clock, as Canvas.drawArc measures them; the arc ends at 175 + 190
     * = 365, that is 5 degrees.
     */
    private val startAngle = 175f
    private val sweepAngle = 190f
    private val density = resources.displayMetrics.density
    private val arcBounds = RectF()
    private var listener: OnSeekArcChangeListener? = null

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * density
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#515B61")
    }

    /**
     * Copying arcPaint keeps its stroke style, width and round cap, so only the colour differs.
     */
    private val progressPaint = Paint(arcPaint).apply { color = Color.parseColor("#D6D8E7") }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var current = 0

    var max = 100
        set(value) {
            // A negative max becomes 0, and a smaller max pulls progress down through the setter,
            // so the listener sees fromUser false.
            field = value.coerceAtLeast(0)
            if (current > field) progress = field
            invalidate()
        }

    var progress: Int
        get() = current
        set(value) = updateProgress(value, false)

    fun setOnSeekArcChangeListener(listener: OnSeekArcChangeListener?) {
        this.listener = listener
    }

    private fun updateProgress(value: Int, fromUser: Boolean) {
        val clamped = value.coerceIn(0, max)
        // Returning early means a drag that stays within one step reports nothing.
        if (clamped == current) return
        current = clamped
        listener?.onProgressChanged(this, clamped, fromUser)
        invalidate()
    }

    /**
     * With max 100 and progress 50 this gives 175 + 190 * 50 / 100 = 270, straight up; max 0 skips
     * the division.
     */
    private fun progressAngle(): Float =
        startAngle + if (max == 0) 0f else sweepAngle * current / max

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val thumbRadius = 8 * density
        // Half the smaller padded side, less the thumb radius, so the thumb circle stays inside
        // the view.
        val radius = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f - thumbRadius
        if (radius <= 0) return
        val cx = width / 2f
        val cy = height / 2f
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint)
        // The sweep is zero at progress 0 and 190 at max.
        canvas.drawArc(arcBounds, startAngle, progressAngle() - startAngle, false, progressPaint)
        val rad = Math.toRadians(progressAngle().toDouble())
        // y grows downwards, so cos and sin of the clockwise angle place the thumb on the arc.
        canvas.drawCircle(cx + radius * cos(rad).toFloat(), cy + radius * sin(rad).toFloat(), thumbRadius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops a scrolling parent from taking the drag away.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                updateProgress(progressAt(event.x, event.y), true)
            }
            MotionEvent.ACTION_MOVE -> updateProgress(progressAt(event.x, event.y), true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.onStopTrackingTouch(this)
            }
        }
        // Returning true keeps the moves and the up of the gesture coming to this view.
        return true
    }

    /**
     * The nearest step to the touch angle. Touches in the gap below the arc snap to whichever end
     * is closer.
     */
    private fun progressAt(x: Float, y: Float): Int {
        // atan2 gives -180..180, measured clockwise because y grows downwards, as drawArc
        // measures.
        val angle = Math.toDegrees(atan2((y - height / 2f).toDouble(), (x - width / 2f).toDouble())).toFloat()
        // Measured clockwise from startAngle, in 0..360.
        var offset = (angle - startAngle + 360f) % 360f
        // Straight below the centre the angle is 90, so offset is 275 and both gaps are 85; the
        // tie goes to the start (0). At angle 80, offset 265 is 75 from the end and 95 from the
        // start, so it snaps to the end.
        if (offset > sweepAngle) {
            offset = if (offset - sweepAngle < 360f - offset) sweepAngle else 0f
        }
        // An offset of 95 with max 100 gives 95 / 190 * 100 = 50.
        return if (max == 0) 0 else (offset / sweepAngle * max).roundToInt()
    }
}
