/*
 * Flashes a frame: splash sets isSelected and plays a short alpha animation whose end listener
 * clears the selection, so the selected state lasts only as long as the flash.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout

class TriviaOptionBgLayout(val mContext: Context, attrs: AttributeSet) : FrameLayout(mContext, attrs, 0) {
    private val fadeAnimation by lazy {
        AlphaAnimation(0.2f, 0f).apply {
            duration = 100
            // With repeatCount 2 the 0.2-to-0 fade plays three times, at 100 ms each.
            repeatCount = 2
            fillBefore = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    isSelected = false
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
            startOffset = 50
        }
    }


    override fun onDetachedFromWindow() {
        clearAnimation()
        super.onDetachedFromWindow()
    }

    fun splash() {
        // Clearing first makes a splash during a running flash restart from the beginning.
        clearAnimation()
        isSelected = true
        startAnimation(fadeAnimation)
    }
}
