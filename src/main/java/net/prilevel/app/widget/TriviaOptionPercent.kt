/*
 * Draws one rounded bar whose length is a fraction of the view width. setPercent and
 * setPercentFixed store the fraction, then, in a runnable posted to the view, rebuild the paint
 * and roundRectF from the sizes onMeasure stored and invalidate. onDraw only draws whatever
 * rectangle and paint were last built. The sizes read in the posted block are those from the
 * latest onMeasure, and are zero before the first measure.
 */
package net.prilevel.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import app.util.DensityUtil
import app.util.Loggable

class TriviaOptionPercent(val mContext: Context, attrs: AttributeSet) : View(mContext, attrs, 0), Loggable {
    /**
     * A fraction of the width, where 1 means full width.
     */
    private var currentPercent = 0f
    private var widgetWidth = 0f
    private var widgetHeight = 0f
    private val typeCorrectColor = intArrayOf(Color.parseColor("#02AAB0"), Color.parseColor("#00CDAC"))
    private val typeIncorrectColor = Color.parseColor("#F1044B")
    private val typeNoneColor = Color.parseColor("#515151")
    private val mPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = typeNoneColor
    }
    private var radius = DensityUtil.dpToPx(26).toFloat()
    private var roundRectF = RectF()

    enum class OptionType {
        NONE, CORRECT, INCORRECT
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(roundRectF, radius, radius, mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // corner radius follows half of the measured height
        widgetWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        widgetHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        radius = widgetHeight / 2
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Chooses the fill by type: a two-colour gradient for CORRECT, the incorrect colour for
     * INCORRECT, and the grey otherwise.
     */
    fun setPercent(currentPercent: Float, type: OptionType) {
        this.currentPercent = currentPercent
        post {
            // Reset drops a shader left by an earlier CORRECT call, so later plain colours are not
            // masked by the gradient.
            mPaint.reset()
            mPaint.isAntiAlias = true
            mPaint.style = Paint.Style.FILL
            when (type) {
                OptionType.CORRECT -> {
                    // The gradient runs from 0 to the bar's right end, so both colours fit within
                    // the bar whatever its length.
                    mPaint.shader = LinearGradient(
                        0f,
                        0f,
                        max(widgetWidth * this.currentPercent, widgetHeight),
                        0f,
                        typeCorrectColor,
                        null,
                        Shader.TileMode.CLAMP
                    )
                    // While a shader is set, only this colour's alpha affects the fill.
                    mPaint.color = Color.parseColor("#02AAB0")
                }
                OptionType.INCORRECT -> {
                    mPaint.color = typeIncorrectColor
                }
                else -> {
                    mPaint.color = typeNoneColor
                }
            }
            // A zero fraction gives a height-by-height square, which the half-height radius turns
            // into a circle. Otherwise the bar is never shorter than that: with width 300, height
            // 52 and 0.1 it is max(30, 52) = 52, and with 0.5 it is 150.
            roundRectF = if (this.currentPercent == 0f) {
                RectF(0f, 0f, widgetHeight, widgetHeight)
            } else {
                RectF(
                    0f,
                    0f,
                    max(widgetWidth * this.currentPercent, widgetHeight),
                    widgetHeight
                )
            }
            invalidate()
        }
    }

    /**
     * Same bar with a caller-given ARGB colour. toInt keeps the low 32 bits, so a Long such as
     * 0xFF02AAB0 keeps its alpha. Unlike setPercent, a zero fraction draws nothing.
     */
    fun setPercentFixed(currentPercent: Float, color: Long) {
        this.currentPercent = currentPercent
        post {
            mPaint.reset()
            mPaint.isAntiAlias = true
            mPaint.style = Paint.Style.FILL
            roundRectF = if (this.currentPercent == 0f) {
                mPaint.color = Color.TRANSPARENT
                RectF(0f, 0f, 0f, 0f)
            } else {
                mPaint.color = color.toInt()
                RectF(
                    0f,
                    0f,
                    max(widgetWidth * this.currentPercent, widgetHeight),
                    widgetHeight
                )
            }
            invalidate()
        }
    }
}
