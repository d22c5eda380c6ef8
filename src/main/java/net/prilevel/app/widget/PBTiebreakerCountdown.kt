/*
 * A text view that acts as the tiebreaker countdown and status button. startCountdown turns the
 * milliseconds left into seconds and ticks once a second, and updateRemains handles each second.
 * For moderators it writes the count; for everyone it starts a looping alarm at ten seconds,
 * vibrates for each remaining second up to ten, and pauses the alarm at zero. updateMyRole stores
 * the role and battle, and updateBtStatus picks the tint and label from them. The timer and media
 * player are shared fields, freed on detach or any visibility change.
 */
package net.prilevel.app.widget

import android.content.Context
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.util.AttributeSet
import anim.EmptyAnimatorListener
import app.common.MessageIdGenerator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import net.prilevel.app.R
import net.prilevel.app.entry.paidbattle.BattleEntity
import app.util.Loggable
import app.util.logDebug
import app.util.vibrate

class PBTiebreakerCountdown(mContext: Context, attrs: AttributeSet?) : NormalTextView(mContext, attrs), Loggable {

    var onEndListener: EmptyAnimatorListener? = null

    private var asModerator = false

    private var battle: BattleEntity? = null
    private var timer: Disposable? = null
    private var duration = 60L
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The listener restarts playback when a seek finishes, which is how a reused player replays
     * from the start.
     */
    private val seekListener by lazy {
        MediaPlayer.OnSeekCompleteListener {
            logDebug("seek complete")
            it?.start()
        }
    }

    /**
     * An existing player is rewound with seekTo(0) and restarted by the seek listener. Otherwise a
     * new looping player is created and started directly.
     */
    private fun playAudio() {
        mediaPlayer?.let {
            it.seekTo(0)
        } ?: run {
            mediaPlayer = MediaPlayer.create(context, R.raw.general_alarm_1_s).apply {
                isLooping = true
                setOnSeekCompleteListener(seekListener)
                start()
            }
        }
    }

    /**
     * The player is released and nulled, so the next playAudio builds a fresh one.
     */
    private fun releaseSource() {
        timer?.let {
            if (!it.isDisposed)
                it.dispose()
        }
        timer = null

        mediaPlayer?.let {
            if (it.isPlaying)
                it.stop()
        }

        mediaPlayer?.release()

        mediaPlayer = null
    }

    private fun updateRemains(remainsTime: Long) {
        if (asModerator) {
            text = context.getString(R.string.battle_tiebreaker_countdown, max(remainsTime, 0L))
        }

        // The alarm starts only when the count is exactly 10; a countdown that starts below 10
        // never hits this, so startCountdown starts it itself.
        if (remainsTime == 10L) {
            playAudio()
        }

        // E.g. at 10 the alarm starts and the device vibrates, 9 to 1 vibrate, and 0 pauses the
        // alarm without vibrating.
        if (remainsTime == 0L) {
            mediaPlayer?.let {
                if (it.isPlaying) it.pause()
            }
        } else if (remainsTime <= 10L) {
            context.vibrate(180)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseSource()
    }

    /**
     * Audience members are enabled at once. Moderators are dimmed while ten ticks fire one second
     * apart, the first at once, each with a vibration. When the last tick completes, after about
     * nine seconds, they get full opacity and are enabled. This uses the same timer field as
     * startCountdown, so either call cancels the other.
     */
    fun setPublicResultStart() {
        updateBtStatus()
        if (!asModerator) {
            isEnabled = true
            return
        }
        timer?.let { if (!it.isDisposed) it.dispose() }
        alpha = 0.3f
        timer = Observable.intervalRange(0L, 10L, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                alpha = 1.0f
                isEnabled = true
            }
            .subscribe {
                context.vibrate(135, 70)
            }
    }

    override fun setVisibility(visibility: Int) {
        logDebug("setVisibility = $visibility")
        super.setVisibility(visibility)
        releaseSource()
    }

    fun startCountdown(remainsTime: Long) {
        logDebug("startCountdown:remainsTime=$remainsTime .. timer=${timer?.isDisposed}")
        timer?.let { if (!it.isDisposed) it.dispose() }
        // Pausing here stops a restarted countdown from ringing on until it reaches 10 again.
        mediaPlayer?.let { if (it.isPlaying) it.pause() }
        duration = remainsTime / 1000
        updateRemains(duration)

        if (duration < 10) {
            playAudio()
        }

        // the first tick waits out the sub-second remainder, then one tick per second
        timer = Observable.intervalRange(0L, (duration + 1), remainsTime % 1000, 1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                onEndListener?.onAnimationEnd(null)
            }
            .subscribe {
                updateRemains(duration - it)
            }
        updateBtStatus()
    }

    /**
     * Nothing changes until updateMyRole has set a battle. The audience gets a tint from
     * publishResult and a waiting text with the user count, or 2 when there is no list. For
     * moderators the checks run in order: results published, closeTime unset, closeTime already
     * passed. In the last case only the tint is cleared, and the text stays as updateRemains set
     * it.
     */
    fun updateBtStatus() {
        battle?.let {
            when {
                !asModerator -> {
                    backgroundTintList = if (1 == it.publishResult) {
                        // Unsigned hex literals turned into Int keep their full ARGB bits for the
                        // tint.
                        ColorStateList.valueOf(0xFF01A7D0u.toInt())
                    } else {
                        ColorStateList.valueOf(0xFF202020u.toInt())
                    }
                    text = context.getString(R.string.battle_waiting_tiebreaker, it.userList?.size ?: 2)
                }
                1 == it.publishResult -> {
                    backgroundTintList = ColorStateList.valueOf(0xFFF1044Bu.toInt())
                    setText(R.string.battle_viewing_public_results)
                }

                it.closeTime == 0L -> {
                    backgroundTintList = ColorStateList.valueOf(0xFFF1044Bu.toInt())
                    setText(R.string.battle_waiting_lock_countdown)
                }

                it.closeTime < MessageIdGenerator.now() -> {
                    backgroundTintList = ColorStateList.valueOf(0xFF00CEACu.toInt())
                    setText(R.string.battle_reached_limit)
                }

                else -> {
                    backgroundTintList = ColorStateList.valueOf(0x00000000u.toInt())
                }
            }
        }
    }

    fun updateMyRole(asModerator: Boolean, battleEntity: BattleEntity) {
        this.asModerator = asModerator
        this.battle = battleEntity
        updateBtStatus()
    }
}
