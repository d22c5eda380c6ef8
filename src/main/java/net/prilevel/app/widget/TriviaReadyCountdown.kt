/*
 * Counts a duration down as text, ticking once per second through an RxJava interval observed on
 * the main thread, and calls onEndListener when the interval completes. The text is formatted with
 * sdf and, when stringTemp is set, substituted into that template, so configText should run before
 * startCountdown. The subscription is disposed on detach, on any visibility change, and when a new
 * countdown starts.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import io.reactivex.android.schedulers.AndroidSchedulers
import app.util.Loggable

class TriviaReadyCountdown(private val mContext: Context, set: AttributeSet?) : SemiBoldTextView(mContext, set),
    Loggable {
    private var timer: Disposable? = null
    private var remainsTime = 0L
    private var sdf = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Three minutes, the largest time the text will show.
     */
    private val maxDuration = 1000L * 60 * 3

    private var stringTemp = ""
    private val date = Date()

    private fun updateRemains() {
        // remainsTime is in seconds. It is clamped to 0..180000 ms and formatted in UTC so the
        // pattern shows an elapsed time rather than a local clock time.
        date.time = min(max(0L, remainsTime) * 1000, maxDuration)
        val text = if (stringTemp.isEmpty()) {
            sdf.format(date)
        } else {
            // stringTemp is a String.format template that takes the formatted time as its single
            // argument.
            stringTemp.format(sdf.format(date))
        }
        setText(text)
    }

    var onEndListener: (() -> Unit)? = null

    fun configText(stringTemp: String, formatReg: String) {
        sdf = SimpleDateFormat(formatReg, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        this.stringTemp = stringTemp
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (timer != null && !timer!!.isDisposed)
            timer?.dispose()
        timer = null
    }

    /**
     * Any visibility change, including to VISIBLE, stops the countdown without calling
     * onEndListener.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (timer != null && !timer!!.isDisposed)
            timer?.dispose()
        timer = null
    }

    fun startCountdown(duration: Long) {
        if (timer != null && !timer!!.isDisposed)
            timer?.dispose()
        // Whole seconds only. For 5300 ms this is 5.
        remainsTime = duration / 1000

        updateRemains()
        // The first tick comes after the leftover 300 ms and the rest follow every 1000 ms, giving
        // ticks at 300 through 4300 ms. The 5000 ms take window lets all five through, bringing
        // remainsTime to 0, then completes and fires onEndListener.
        timer = Flowable.interval(duration % 1000, 1000, TimeUnit.MILLISECONDS)
            .take(remainsTime * 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                remainsTime -= 1
                updateRemains()
            }.doOnComplete {
                onEndListener?.invoke()
            }
            .subscribe()
    }
}
