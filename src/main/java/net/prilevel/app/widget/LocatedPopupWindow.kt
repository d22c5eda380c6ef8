/*
 * Shows a tip bubble in a full-width, transparent popup, with a small indicator under it that
 * points at an anchor view. show() reads the anchor's visible bounds in screen coordinates and
 * takes the horizontal center of those bounds. It moves the indicator and the text to that x
 * through their start margins, keeping the bubble inside the screen width. It then places the
 * window above the anchor using getLocatedY. Subclasses can change the margin, the vertical
 * placement and the width used for these sums.
 */
package net.prilevel.app.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.common.ScreenUtils
import net.prilevel.app.R
import app.util.DensityUtil
import app.util.Loggable
import app.util.logDebug
import kotlin.math.max

open class LocatedPopupWindow(private val mContext: Context, private val layoutId: Int = R.layout.widget_locted_popup) : PopupWindow(),
    Loggable {

    /**
     * With a background drawable set, outside touches are reported to the window, so focusable
     * plus outside-touchable lets a tap outside the popup close it.
     */
    init {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.isOutsideTouchable = true
        this.isFocusable = true
    }

    private var textView: TextView? = null
    private var indicatorView: View? = null

    protected open val contentMargin: Int = DensityUtil.dp(10)
    protected val popupWindowHeight: Int = DensityUtil.dp(31)

    /**
     * The lowest x allowed for the indicator center; with the default 10dp margin this is 17dp
     * from the left edge.
     */
    private val indicatorMinX: Int
        get() = contentMargin + DensityUtil.dp(7)

    init {
        // The view is inflated without a parent because the popup becomes its root, and a tap
        // anywhere on the content dismisses the popup.
        val view = LayoutInflater.from(mContext).inflate(layoutId, null, false)
        view.setOnClickListener { dismiss() }
        textView = view.findViewById(R.id.wlp_tip_text)
        indicatorView = view.findViewById(R.id.wlp_indicator)
        contentView = view
    }

    open fun show(anchorView: View, tipsText: String, bgTintV: Long = 0L, offsetY: Int = 0): LocatedPopupWindow {
        // A second call while the popup is open acts as a toggle: it closes the popup and does not
        // show new text.
        if (isShowing) {
            dismiss()
            return this
        }

        // Only the on-screen part of the anchor counts, so a partly clipped anchor is centered on
        // its visible part.
        val anchorBounds = Rect().apply { anchorView.getGlobalVisibleRect(this) }

        logDebug("anchorView rect=${anchorBounds}")
        logDebug("statusHeight = $statusHeight")
        logDebug("screenWidth = $screenWidth")
        logDebug("popupWindowHeight = $popupWindowHeight")

        // horizontal center of the anchor, kept clear of the left edge
        val popViewCenterX = max((anchorBounds.left + anchorBounds.right) / 2, indicatorMinX)

        indicatorView?.let {
            (it.layoutParams as LinearLayout.LayoutParams).apply {
                // The indicator's start edge sits 6.5dp left of the center; e.g. a center of 200px
                // at density 2 gives a margin of 187px.
                marginStart = (popViewCenterX - DensityUtil.dpF(6.5f)).toInt()
            }

            // A tint value of zero or less leaves the layout's own tint; a Long such as 0xFF336699
            // keeps its ARGB bits after toInt.
            if (bgTintV > 0)
                it.backgroundTintList = ColorStateList.valueOf(bgTintV.toInt())
        }
        textView?.let {
            with(tipsText) {
                it.text = this
                // The bubble width is the measured text plus 21dp of room for its padding.
                val tvWidth = it.paint.measureText(this).toInt() + DensityUtil.dp(21)
                val halfTvWidth = tvWidth / 2

                // If half the bubble fits on both sides of the center, the bubble is centered
                // there; if it overflows on the right, it is pinned contentMargin from the right
                // edge. Otherwise the layout params keep the values they already hold. E.g. screen
                // 1080, center 1000, tvWidth 300: 80 < 150, so marginStart = 1080 - 300 - 20 = 760
                // at density 2.
                when {
                    popViewCenterX > halfTvWidth && (screenWidth - popViewCenterX) > halfTvWidth -> (it.layoutParams as
                            LinearLayout.LayoutParams).apply {
                        marginStart = popViewCenterX - halfTvWidth
                        width = tvWidth
                    }

                    (screenWidth - popViewCenterX) < halfTvWidth -> (it.layoutParams as LinearLayout.LayoutParams)
                        .apply {
                            marginStart = screenWidth - tvWidth - contentMargin
                            width = tvWidth
                        }
                }
                if (bgTintV > 0)
                    it.backgroundTintList = ColorStateList.valueOf(bgTintV.toInt())
                // A measure with spec 0 (unspecified) sizes the text to its content before the
                // window is shown.
                it.measure(0, 0)
            }
        }

        logDebug("sdk_int=${Build.VERSION.SDK_INT}")

        val totalYOffset = getLocatedY(anchorBounds) - offsetY
        logDebug("total yOffset = $totalYOffset")

        // The x argument is the anchor center minus half the screen width, so an anchor centered
        // at 540 on a 1080-wide screen gives 0.
        showAtLocation(
            anchorView, Gravity.TOP,
            (anchorBounds.left + anchorBounds.right) / 2 - screenWidth / 2,
            totalYOffset
        )

        return this
    }

    /**
     * By default the popup's top is set a fixed 31dp above the anchor's top, so the bubble sits
     * right over the anchor; subclasses override this for other placements.
     */
    protected open fun getLocatedY(target: Rect): Int = target.top - popupWindowHeight

    private val statusHeight
        get() = ScreenUtils.getStatusHeight(mContext)

    /**
     * This is read again on each access, so the placement follows the current screen width.
     */
    protected open val screenWidth
        get() = ScreenUtils.getScreenWidth(mContext)
}
