/*
 * Tip popup placed below its anchor, measured against a screen width that is 51 dp narrower than
 * the parent's. It ignores focus and outside touches, and it closes itself 10 seconds after show
 * unless it is dismissed sooner.
 */
package net.prilevel.app.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.View
import app.util.DensityUtil
import net.prilevel.app.R

class LocatedBottomPopupWindow(val mContext: Context) :
    LocatedPopupWindow(mContext, R.layout.dy_common_popup_view) {

    private val mHandler = Handler()

    init {
        isFocusable = false
        isOutsideTouchable = false
        setBackgroundDrawable(BitmapDrawable())
    }

    override val screenWidth: Int
        get() = super.screenWidth - DensityUtil.dpToPx(51)

    override fun getLocatedY(target: Rect): Int {
        return target.bottom
    }

    override fun show(
        anchorView: View,
        tipsText: String,
        duration: Long,
        marginSize: Int
    ): LocatedPopupWindow {
        super.show(anchorView, tipsText, duration, marginSize)
        mHandler.postDelayed({
            dismiss()
        }, 10000)
        return this
    }

    override fun dismiss() {
        // Removes the pending timeout, so an earlier show cannot dismiss a later one.
        mHandler.removeCallbacksAndMessages(null)
        super.dismiss()
    }
}
