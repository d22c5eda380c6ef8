/*
 * Draws a stroked arc for a fraction of a full circle, starting at the top and running clockwise,
 * but only while enablePercent is true. onMeasure fits the arc's bounds inside the padding, and
 * setVotePercent changes the colour and the fraction.
 */
package net.prilevel.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import app.util.DensityUtil

class VotePercentView(val mContext: Context, attrs: AttributeSet) : View(mContext, attrs, 0) {

  private var progressColor = Color.BLUE

  /**
   * Read as a fraction of 360 degrees: 0.65 gives a sweep of 234 degrees.
   */
  private var percent = .65f

  var enablePercent = false
    set(value) {
      field = value
      invalidate()
    }

  private val contentRect = RectF()

  private val printStrokeWidth = DensityUtil.dpToPx(3f)

  private val paint by lazy {
    Paint().apply {
      isAntiAlias = true
      style = Paint.Style.STROKE
      strokeWidth = printStrokeWidth
    }
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    if (enablePercent) {
      paint.color = progressColor
      canvas?.drawArc(
          contentRect,
          -90f,
          (360) * percent,
          false,
          paint
      )
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // A stroke is centred on its path, so insetting by half the stroke width keeps the whole 3 dp
    // line inside the padding instead of clipped at the edges.
    contentRect.set(
        paddingStart + printStrokeWidth / 2,
        paddingTop + printStrokeWidth / 2,
        measuredWidth.toFloat() - paddingEnd - printStrokeWidth / 2,
        measuredHeight.toFloat() - paddingBottom - printStrokeWidth / 2
    )
  }

  /**
   * The colour defaults to the current one; when drawing is off, only the values are stored, and
   * the next enablePercent = true redraws with them.
   */
  fun setVotePercent(percent: Float, progressColor: Int = this.progressColor) {
    this.progressColor = progressColor
    this.percent = percent
    if (enablePercent) invalidate()
  }
}
