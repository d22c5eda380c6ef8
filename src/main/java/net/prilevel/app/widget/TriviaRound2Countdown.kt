/*
 * Shows the whole seconds left on a CountDownTimer, switching to the fight string near the end,
 * and calls onEndListener when the timer finishes, or at once for a very short duration. Any
 * visibility change or detach cancels the timer without calling onEndListener.
 */
package net.prilevel.app.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import net.prilevel.app.R
import app.util.Loggable

class TriviaRound2Countdown(private val mContext: Context, set: AttributeSet?) : BoldTextView(mContext, set), Loggable {
    private var timer: CountDownTimer? = null

    internal fun updateRemains(remainsMillisecond: Long) {
        // Subtracting 850 ms shifts the display: 3000 ms shows 2, and anything under 1850 ms shows
        // the fight string.
        val seconds = (remainsMillisecond - 850) / 1000
        if (seconds < 1)
            setText(R.string.fight)
        else
            text = seconds.toString()
    }

    var onEndListener: (() -> Unit)? = null

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        timer?.cancel()
        timer = null
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }

    fun startCountdown(remainsMillisecond: Long) {
        // Under 150 ms no timer starts and the end listener runs immediately.
        if (remainsMillisecond < 150) {
            onEndListener?.invoke()
        } else {
            updateRemains(remainsMillisecond)
            // Cancelling the previous timer keeps a restart from leaving two timers updating the
            // same text.
            timer?.cancel()
            timer = null
            timer = object : CountDownTimer(remainsMillisecond, 1000) {
                override fun onFinish() {
                    onEndListener?.invoke()
                }

                override fun onTick(millisUntilFinished: Long) {
                    updateRemains(millisUntilFinished)
                }
            }
            timer?.start()
        }
    }
}
