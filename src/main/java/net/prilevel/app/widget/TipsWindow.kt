/*
 * Shows the tips layout in a popup that wraps its content, closes on an outside touch and takes
 * focus; show returns the window so calls can be chained.
 */
package net.prilevel.app.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import net.prilevel.app.R
import app.util.DensityUtil

class TipsWindow(private val mContext: Context) : PopupWindow() {
    init {
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_tips_window, null, false)
    }

    fun show(anchorView: View): TipsWindow {
        // Shifts the popup left by half the difference between 296 dp and the anchor width,
        // centring a 296 dp wide popup under the anchor. At density 1 with a 100 px anchor the x
        // offset is -98, and the -16 dp y offset pulls it up over the anchor.
        showAsDropDown(anchorView, 0 - (DensityUtil.dpToPx(296) - anchorView.width) / 2, DensityUtil.dpToPx(-16), Gravity.START)
        return this
    }
}
