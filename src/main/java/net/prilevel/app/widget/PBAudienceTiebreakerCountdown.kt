/*
 * Counts down a tiebreaker for the audience, with a title, a progress bar and a Lottie fire
 * animation from its layout. startCountdown takes the time left in milliseconds, shows whole
 * seconds, and updates them once a second until zero. It then tells onEndListener and hides
 * itself. The single timer is disposed on detach, on any visibility change, and when the viewer
 * becomes a moderator.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import anim.EmptyAnimatorListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import net.prilevel.app.R
import net.prilevel.app.widget.gift.CustomLottieView
import app.util.Loggable

class PBAudienceTiebreakerCountdown(mContext: Context, attrs: AttributeSet?) : FrameLayout(mContext, attrs), Loggable {
    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_pb_tiebreaker_countdown, this, true)
    }

    var onEndListener: EmptyAnimatorListener? = null

    private var asModerator = false

    private var timer: Disposable? = null

    /**
     * Sixty seconds is only the starting value of duration; startCountdown overwrites it.
     */
    private val maxDuration = 60L
    private var duration = maxDuration

    private fun releaseTimer() {
        timer?.let {
            if (!it.isDisposed)
                it.dispose()
        }
        timer = null
    }

    private fun updateRemains(remainsTime: Long) {
        findViewById<NormalTextView>(R.id.layout_pb_cd_title)?.apply {
            // Seconds are clamped at zero so the title never shows a negative number.
            text = context.getString(R.string.battle_time_over_title, max(remainsTime, 0L))
        }

        // The progress is set to the whole seconds left, so the bar's range is taken from the
        // layout.
        findViewById<ProgressBar>(R.id.layout_pb_cd_progress)?.progress = remainsTime.toInt()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseTimer()
    }

    /**
     * Any visibility change cancels the timer, including the GONE set when the countdown
     * completes.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        releaseTimer()
    }

    fun startCountdown(remainsTime: Long) {
        timer?.let { if (!it.isDisposed) it.dispose() }
        // E.g. 12,400 ms gives 12 s shown at once. Ticks then come at 400 ms, 1,400 ms and so on,
        // showing 12, 11, … down to 0 at 12,400 ms, and then completion follows.
        duration = remainsTime / 1000
        findViewById<CustomLottieView>(R.id.layout_pb_cd_fire)?.playAnimation()
        updateRemains(duration)

        // the first tick waits out the sub-second remainder, then one tick per second
        timer = Observable.intervalRange(0L, duration + 1, remainsTime % 1000, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // No Animator drives this countdown, so the listener gets null.
                onEndListener?.onAnimationEnd(null)
                visibility = View.GONE
            }
            .subscribe {
                updateRemains(duration - it)
            }
    }

    /**
     * Becoming moderator stops the countdown but leaves the view visible with its last value.
     */
    fun updateMyRole(asModerator: Boolean) {
        this.asModerator = asModerator
        if (asModerator) {
            releaseTimer()
        }
    }
}
