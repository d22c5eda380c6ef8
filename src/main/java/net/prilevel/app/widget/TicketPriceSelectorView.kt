/*
 * Lays out price labels along an arc around a SeekArc and keeps the selected-price text, the label
 * colours and onSelected in step with the arc's progress. addLabel has to run first: it stores the
 * labels, sets the arc's range, builds one TextView per label through getLabelText and places each
 * one by angle. getLabelText records, per label index, the view in textViewList and the character
 * range to tint in heightLightSubList. colorText reads those arrays together with lastColor and
 * repaints only labels whose colour changed; it runs from addLabel and from each in-range progress
 * change.
 */
package net.prilevel.app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Parcel
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import net.prilevel.app.R
import app.util.DensityUtil
import app.util.Loggable
import app.util.extractDigits
import app.util.setSuperscriptPrice

class TicketPriceSelectorView(val mContext: Context, attrs: AttributeSet) : FrameLayout(mContext, attrs, 0),
    Loggable {
    /**
     * Angles are in degrees and are recomputed by each addLabel call.
     */
    private var startAngle = 0.0
    private var peerAngle = 0.0
    private val mRadius = DensityUtil.dpToPx(117)
    private val sweepAngle = 190.0
    private val childHeight = DensityUtil.dpToPx(13)
    private val labelList = mutableListOf<String>()
    private var moneyCurrency = ""
    private val heightLightColor = Color.parseColor("#D6D8E7")
    private val secondaryColor = Color.parseColor("#B2B7C4")
    private val darkColor = Color.parseColor("#515B61")
    private val heightLightSubList = SparseArray<Point>()
    private val textViewList = SparseArray<TextView>()
    /**
     * Last colour applied per label index; a missing key reads as 0, so each label is painted on
     * its first colorText pass.
     */
    private var lastColor = SparseIntArray()

    var onSelected: ((index: Int, value: String) -> Unit)? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_ticket_price_selectior_view, this, true)
        findViewById<SeekArc>(R.id.seek_arc).setOnSeekArcChangeListener(object : SeekArc.OnSeekArcChangeListener {
            override fun onProgressChanged(seekArc: SeekArc, progress: Int, fromUser: Boolean) {
                // Before addLabel the list is empty, so no progress reaches the text or the
                // callback.
                if (progress in labelList.indices) {
                    colorText(progress)
                    // The same digit string is shown in the selected view and passed on as the
                    // value.
                    val cents = labelList[progress].extractDigits()
                    findViewById<BoldTextView>(R.id.ticket_selector_selected).setSuperscriptPrice(cents)
                    onSelected?.invoke(progress, cents)
                }
            }

            override fun onStartTrackingTouch(seekArc: SeekArc) {
            }

            override fun onStopTrackingTouch(seekArc: SeekArc) {
            }
        })
    }

    /**
     * Builds one label whose digits sit between an optional smaller prefix and a raised smaller
     * suffix, dropping the separator between them. For "$12.99", firstDigit is 3 and moneyStart is
     * 1, giving "$1299" with the prefix at 0..1, the tint range 1..3 ("12") and the suffix span
     * 3..5 ("99"). For "12", firstDigit falls back to the length, 2, so there is no suffix and the
     * tint range is 0..2.
     */
    @Suppress("SameParameterValue")
    private fun getLabelText(label: String, index: Int): TextView {
        val trimLabel = label.trim()
        val textView = NormalTextView(mContext)
        textView.setTextColor(darkColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        textView.setShadowLayer(2f, 0f, 2f, Color.parseColor("#40000000"))
        textView.gravity = Gravity.CENTER

        // the last non-digit counts as a separator only when it follows a digit and at most two
        // digits follow it, so a currency symbol before the digits is none
        val firstDigit = trimLabel.indexOfLast { it !in '0'..'9' }
            .takeIf { it != -1 && it >= trimLabel.length - 3 && it > trimLabel.indexOfFirst { c -> c in '0'..'9' } }
            ?: trimLabel.length

        if (firstDigit != -1) {
            // prefix + text + suffix
            val moneyStart = trimLabel.indexOfFirst { it in '0'..'9' }
            val prefix = if (moneyStart > 0) trimLabel.substring(0, moneyStart) else ""
            heightLightSubList.put(index, Point(max(0, moneyStart), firstDigit))
            textViewList.put(index, textView)
            val text = trimLabel.substring(max(0, moneyStart), firstDigit)
            val suffix = if (firstDigit != trimLabel.count()) trimLabel.substring(firstDigit + 1) else ""
            val s = SpannableString(prefix + text + suffix)
            // set span for custom text.
            if (moneyStart > 0) {
                s.setSpan(RelativeSizeSpan(0.75f), 0, moneyStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // The span ends at count - 1 rather than count because the dropped separator makes the
            // built text one character shorter than trimLabel.
            if (suffix.isNotEmpty()) {
                s.setSpan(RelativeSizeSpan(0.6f), firstDigit, trimLabel.count() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val raisedParcel = Parcel.obtain().apply { writeString(suffix) }
                s.setSpan(SuperscriptSpan(raisedParcel), firstDigit, trimLabel.count() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                raisedParcel.recycle()
            }
            textView.text = s
            textView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            textView.text = trimLabel
        }
        return textView
    }

    /**
     * selectedIndex must be a valid index of labelList, because it is read directly to fill the
     * selected text.
     */
    fun addLabel(labelList: List<String>, selectedIndex: Int, moneyCurrency: String) {
        this.moneyCurrency = moneyCurrency
        findViewById<NormalTextView>(R.id.ticket_selector_unit).text = moneyCurrency
        if (findViewById<SeekArc>(R.id.seek_arc) == null) {
            return
        }
        this.labelList.clear()
        this.labelList.addAll(labelList)
        // Labels from an earlier call go, with the colours they were painted.
        repeat(textViewList.size()) { removeView(textViewList.valueAt(it)) }
        lastColor.clear()
        // With max at count - 1, each progress step is exactly one label index.
        findViewById<SeekArc>(R.id.seek_arc).max = labelList.count() - 1
        findViewById<SeekArc>(R.id.seek_arc).progress = selectedIndex
        findViewById<BoldTextView>(R.id.ticket_selector_selected).setSuperscriptPrice(labelList[selectedIndex].extractDigits())
        // The step is negative so labels run clockwise. With 5 labels it is -190 / 4 = -47.5
        // degrees.
        peerAngle = 0 - sweepAngle / (labelList.count() - 1)
        // Centres the 190-degree sweep on the top: -180 + 10 / 2 = -175, so 5 labels sit at -175,
        // -222.5, -270, -317.5 and -365 degrees, overshooting the horizontal by 5 degrees on each
        // side.
        startAngle = -180 + (sweepAngle - 180) / 2
        val baseY = DensityUtil.dpToPx(22)
        repeat(labelList.size) {
            val text = getLabelText(labelList[it], it)
            val angle = startAngle + peerAngle * it
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, childHeight)
            // Margins offset each label from the centre given by Gravity.CENTER. At -175 degrees
            // cos is about -0.996, placing the first label about 117 dp to the left.
            lp.marginStart = (mRadius * cos(Math.toRadians(angle)) + 0).toInt()
            // Screen y grows downward, so the sine is subtracted. At -270 degrees sin is 1, giving
            // 22 - 117 = -95 dp, the top of the arc.
            lp.topMargin = (baseY - mRadius * sin(Math.toRadians(angle))).toInt()
            lp.gravity = Gravity.CENTER
            addView(text, lp)
        }
        colorText(selectedIndex)
    }

    /**
     * Tints each label's digit range by its distance from selectedIndex. For selectedIndex 3,
     * label 3 gets the highlight, labels 2 and 4 the secondary colour and the rest the dark
     * colour.
     */
    fun colorText(selectedIndex: Int) {
        val textViewCount = textViewList.size()
        if (textViewCount <= 0) {
            return
        } else {
            for (index in 0 until textViewCount) {
                val key = textViewList.keyAt(index)
                val view = textViewList.valueAt(index)
                heightLightSubList[key]?.also {
                    val color = when (abs(key - selectedIndex)) {
                        0 -> heightLightColor
                        1 -> secondaryColor
                        else -> darkColor
                    }
                    if (color != lastColor[key]) {
                        // Copying view.text keeps the size and superscript spans set in
                        // getLabelText.
                        val s1 = SpannableString(view.text)
                        s1.setSpan(ForegroundColorSpan(color), it.x, it.y, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        view.text = s1
                        lastColor.put(key, color)
                    }
                }
            }
        }
    }
}
