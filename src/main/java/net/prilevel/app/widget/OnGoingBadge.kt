/*
 * Builds in code a horizontal pill badge: a small dot followed by a white label. The XML attribute
 * playAnimation decides whether the dot pulses. The pulse is started when the badge is attached to
 * a window and cleared when it is detached.
 */
package net.prilevel.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import net.prilevel.app.R
import app.util.DensityUtil
import app.util.Loggable

class OnGoingBadge(val mContext: Context, attrs: AttributeSet) : LinearLayout(mContext, attrs, 0), Loggable {

    private var animationEnable = false
    private var onGoingBadge: View? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.mark_bkg_on_going_badge)
        setPadding(DensityUtil.dp(6), 0, DensityUtil.dp(6), 0)

        onGoingBadge = View(mContext).apply {
            setBackgroundResource(R.drawable.ic_on_going_circle_small)
        }
        addView(onGoingBadge, LayoutParams(DensityUtil.dp(6), DensityUtil.dp(6)))

        val textView = SemiBoldTextView(mContext).apply {
            setText(R.string.live_tag)
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            setTextSize(10f)
        }
        addView(textView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = DensityUtil.dp(6)
            })

        // The styled attributes are read after the children exist, and recycle() returns the
        // TypedArray so it is not held beyond construction.
        val typeArray = mContext.obtainStyledAttributes(attrs, R.styleable.OnGoingBadge)

        // Badges declared without the attribute stay still.
        animationEnable = typeArray.getBoolean(R.styleable.OnGoingBadge_playAnimation,
            false)

        typeArray.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new animation is loaded on each attach and repeats forever in reverse, so the dot
        // scales back and forth. clearAnimation() first stops a reattach from stacking a second
        // animation.
        if (animationEnable) {
            val scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.gift_badge)
            scaleAnimation.repeatCount = Animation.INFINITE
            scaleAnimation.repeatMode = Animation.REVERSE

            onGoingBadge?.apply {
                clearAnimation()
                startAnimation(scaleAnimation)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing on detach stops the endless pulse from running while the badge is off screen.
        onGoingBadge?.clearAnimation()
    }
}
