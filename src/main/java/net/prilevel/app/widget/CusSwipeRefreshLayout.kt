/*
 * Extends the pull-to-refresh layout. It records where each touch starts, and it declines to
 * intercept a move whose horizontal travel is larger than its vertical travel. All other gestures
 * go to the base class.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class CusSwipeRefreshLayout : SwipeRefreshLayout {
    private var startX: Int = 0
    private var startY: Int = 0


    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    // Let horizontal drags pass through to children instead of starting a refresh
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x.toInt()
                startY = ev.y.toInt()
            }

            // When horizontal and vertical travel are equal, the event still goes to the base
            // class, which may start a refresh.
            MotionEvent.ACTION_MOVE -> if ((abs(ev.x.toInt() - startX) > abs(ev.y.toInt() - startY)))
                return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
