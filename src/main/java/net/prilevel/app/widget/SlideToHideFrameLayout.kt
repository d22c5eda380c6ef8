/*
 * Lets the user drag the single child toward slideGravity (right/end, left/start or bottom), then
 * animates it out of view or springs it back. onInterceptTouchEvent records the down point and
 * takes over the gesture once movement along the slide axis beats the touch slop. onTouchEvent
 * then shifts the child's translation, clamped to that direction. On release, it compares the
 * fraction moved with threshold. hideChild animates a full width or height away and, through
 * HideAnimatorListener, asks actionHandler to close when the animation ends; restoreChild animates
 * back to zero. Both give the animation a share of maxDuration in proportion to the distance left.
 */
package net.prilevel.app.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import app.util.Loggable
import app.util.logDebug

/**
 * 手指按 slideGravity 方向滑动，即可隐藏子视图
 */
class SlideToHideFrameLayout(
        mContext: Context,
        attrs: AttributeSet? = null
) : FrameLayout(mContext, attrs), Loggable {

    private val mScaleTouchSlop: Int by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with the raw move coordinates for
     * the slop test.
     */
    private val firstPoint = PointF()
    private var inDragMode = false

    /**
     * Fraction of the child's width (or of this layout's height for BOTTOM) past which a release
     * hides rather than restores; with 0.28 and 1000px, more than 280px hides.
     */
    var threshold = 0.28
    /**
     * Milliseconds for a full-distance animation; shorter distances get a proportional share.
     */
    var maxDuration = 350
    var actionHandler: ActionHandler? = null
    /**
     * Matched only as these whole values: RIGHT or END, LEFT or START, or BOTTOM; any other value
     * turns off both dragging and the outside-touch check.
     */
    var slideGravity = Gravity.RIGHT or Gravity.END
        set(value) {
            if (!inDragMode) {
                field = value
            }
        }

    private val onHideAnimatorListener by lazy {
        HideAnimatorListener(this)
    }

    /**
     * Last local position seen in a drag; each move adds only the change since the previous event.
     */
    private var startX: Float = 0f
    private var startY: Float = 0f
    /**
     * Cached after the first lookup, which succeeds only when exactly one child exists; with zero
     * or several children the lookup returns null and is retried on the next call.
     */
    private var rootChild: View? = null
    private var animator: ObjectAnimator? = null

    private fun getRootChild(): View? {
        if (rootChild != null) return rootChild
        if (rootChild == null && childCount == 1) {
            rootChild = getChildAt(0)
        } else {
            logDebug("should has only one child")
        }
        // A clickable child consumes ACTION_DOWN, so later moves still pass through
        // onInterceptTouchEvent, where the drag can be taken over.
        rootChild?.isFocusable = true
        rootChild?.isClickable = true
        return rootChild
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                val rc = getRootChild()
                rc?.apply {
                    // true when the touch lands on the content
                    val check = when (slideGravity) {
                        Gravity.BOTTOM -> {
                            top + translationY < ev.y
                        }
                        Gravity.LEFT or Gravity.START -> {
                            right + translationX > ev.x
                        }
                        Gravity.RIGHT or Gravity.END -> {
                            // The content starts at the child's left edge plus its current shift;
                            // with left 100 shifted by 50, touches at x > 150 count as inside.
                            left + translationX < ev.x
                        }
                        else -> true
                    }
                    // If the handler claims a down outside the content, a close is requested, the
                    // event goes on to the children and firstPoint is not updated.
                    if (!check && actionHandler?.onContentOutSideTouched() == true) {
                        actionHandler?.onCloseWanted()
                        return false
                    }
                }
                firstPoint.set(ev.rawX, ev.rawY)
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag is taken away from the child only once travel along the slide axis
                // passes the slop and exceeds travel across it.
                val dx = Math.abs(ev.rawX - firstPoint.x)
                val dy = Math.abs(ev.rawY - firstPoint.y)
                val horizontal = (Gravity.RIGHT or Gravity.END == slideGravity || Gravity.LEFT or Gravity.START == slideGravity) && dx > mScaleTouchSlop && dx > dy
                val vertical = Gravity.BOTTOM == slideGravity && dy > mScaleTouchSlop && dy > dx
                if (horizontal || vertical) {
                    // The intercepting event's local position becomes the base for the first delta
                    // in onTouchEvent.
                    startY = ev.y
                    startX = ev.x
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch that reaches this layout stops any running hide or restore, so the
                // finger takes over from the current offset.
                animator?.cancel()
                animator = null
            }
            MotionEvent.ACTION_MOVE -> {
                getRootChild()?.apply {
                    when (slideGravity) {
                        Gravity.BOTTOM -> {
                            // The clamp keeps the child from passing its rest position against the
                            // slide direction: translationY 10 with a move of -30 gives 0, not
                            // -20.
                            translationY = Math.max(0f, translationY + (event.y - startY))
                            startY = event.y
                        }
                        Gravity.LEFT or Gravity.START -> {
                            translationX = Math.min(0f, translationX + (event.x - startX))
                            startX = event.x
                        }
                        Gravity.RIGHT or Gravity.END -> {
                            translationX = Math.max(0f, translationX + (event.x - startX))
                            startX = event.x
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                getRootChild()?.apply {
                    when (slideGravity) {
                        Gravity.BOTTOM -> {
                            // BOTTOM measures against this layout's height, while the horizontal
                            // cases measure against the child's width.
                            if (threshold < Math.abs(translationY / this@SlideToHideFrameLayout.height)) {
                                hideChild()
                            } else {
                                restoreChild()
                            }
                        }
                        Gravity.LEFT or Gravity.START -> {
                            if (threshold < Math.abs(translationX / width)) {
                                hideChild()
                            } else {
                                restoreChild()
                            }
                        }
                        Gravity.RIGHT or Gravity.END -> {
                            if (threshold < Math.abs(translationX / width)) {
                                hideChild()
                            } else {
                                restoreChild()
                            }
                        }
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }


    private fun hideChild() {
        getRootChild()?.also {
            when (slideGravity) {
                Gravity.BOTTOM -> {
                    animator = ObjectAnimator.ofFloat(it, "translationY", it.translationY, it.height.toFloat())
                    animator?.apply {
                        // Duration is the share of maxDuration left to travel: with 350 and the
                        // child a third of the way down, about 233 ms.
                        duration = (maxDuration * (1 - it.translationY / it.height)).toLong()
                        interpolator = AccelerateDecelerateInterpolator()
                        // Only hide animations get this listener, so only they end in
                        // onCloseWanted.
                        addListener(onHideAnimatorListener)
                        start()
                    }
                }
                Gravity.LEFT or Gravity.START -> {
                    animator = ObjectAnimator.ofFloat(it, "translationX", it.translationX, -it.width.toFloat())
                    animator?.apply {
                        // translationX is negative here, so 1 + tx / width is the share left; at
                        // -0.5 of the width that is 175 ms.
                        duration = (maxDuration * (1 + it.translationX / it.width)).toLong()
                        interpolator = AccelerateDecelerateInterpolator()
                        addListener(onHideAnimatorListener)
                        start()
                    }
                }
                Gravity.RIGHT or Gravity.END -> {
                    animator = ObjectAnimator.ofFloat(it, "translationX", it.translationX, it.width.toFloat())
                    animator?.apply {
                        duration = (maxDuration * (1 - it.translationX / it.width)).toLong()
                        interpolator = AccelerateDecelerateInterpolator()
                        addListener(onHideAnimatorListener)
                        start()
                    }
                }
            }
        }
    }

    private fun restoreChild() {
        getRootChild()?.also {
            when (slideGravity) {
                Gravity.BOTTOM -> {
                    animator = ObjectAnimator.ofFloat(it, "translationY", it.translationY, 0f)
                    animator?.apply {
                        // Proportional to the distance back to zero; a 100px offset in a
                        // 1000px-tall layout takes 35 ms.
                        duration = Math.abs(maxDuration * it.translationY / height).toLong()
                        interpolator = AccelerateDecelerateInterpolator()
                        start()
                    }
                }
                Gravity.LEFT or Gravity.START,
                Gravity.RIGHT or Gravity.END -> {
                    animator = ObjectAnimator.ofFloat(it, "translationX", it.translationX, 0f)
                    animator?.apply {
                        duration = Math.abs(maxDuration * it.translationX / it.width).toLong()
                        interpolator = AccelerateDecelerateInterpolator()
                        start()
                    }
                }
            }
        }
    }


    /**
     * Host callbacks: onCloseWanted runs when a hide animation ends or when an outside touch is
     * claimed. onContentOutSideTouched returns true to make a down outside the content request a
     * close, and returns false by default.
     */
    interface ActionHandler {
        fun onCloseWanted()
        fun onContentOutSideTouched(): Boolean {
            return false
        }
    }

}
