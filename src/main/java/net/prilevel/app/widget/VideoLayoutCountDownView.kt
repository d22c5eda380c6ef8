/*
 * Shows a five-second countdown overlay with sound, vibration and an optional cancel button.
 * start() fades the root in, starts a looping tick sound and a five-cycle, one-second animator
 * that turns the icon 90 degrees on each repeat, and starts the circular timer for 5000 ms. When
 * the timer reports it has finished, the overlay fades out and the owner is told through
 * OnHideListener; a false result first vibrates and plays a completion sound. The cancellable flag
 * stored by start() decides whether the cancel text is shown and whether clicking it stops the
 * timer and the animator.
 */
package net.prilevel.app.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import app.util.Loggable
import app.util.hide
import app.util.show

import net.prilevel.app.R

class VideoLayoutCountDownView(val mContext: Context, attrs: AttributeSet) : FrameLayout(mContext, attrs, 0), Loggable {

  var onHiddenListener: OnHideListener? = null
  /**
   * Set on each start(); while false, clicks on the cancel text do nothing.
   */
  private var cancellable = false
  /**
   * Kept so that the cancel click and stop() can cancel the tick animator after start() returns.
   */
  private var mainAnimator: ValueAnimator? = null

  private val mVibrator: Vibrator by lazy {
    mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
  }

  private val succeedMedia: MediaPlayer by lazy {
    MediaPlayer.create(mContext, R.raw.object_complete)
  }

  /**
   * Created on first use and set to loop, so the tick keeps sounding until hideView pauses it.
   */
  private val didaMidea: MediaPlayer by lazy {
    MediaPlayer.create(mContext, R.raw.object_timer).apply {
      isLooping = true
    }
  }

  init {
    LayoutInflater.from(mContext).inflate(R.layout.video_container_count_down, this, true)

    // The overlay is hidden in both cases; a true flag is passed straight on, while false first
    // plays the success feedback and then reports false.
    findViewById<CircularProgressView>(R.id.cd_timer).onFinishListener = {
      hideView()
      if (it) {
        onHiddenListener?.onHidden(true)
      } else {
        onSucceed()
        onHiddenListener?.onHidden(false)
      }
    }

    findViewById<NormalTextView>(R.id.cd_cancel).setOnClickListener {
      if (cancellable) {
        findViewById<CircularProgressView>(R.id.cd_timer)?.stop()
        mainAnimator?.cancel()
      }
    }
  }

  private fun hideView() {
    // Without this pause the looping tick would go on sounding after the overlay is gone.
    didaMidea.pause()
    findViewById<RelativeLayout>(R.id.cd_root)?.let { view ->
      val hideAnim = AnimationUtils.loadAnimation(mContext, R.anim.obj_alpha_zoom_hide).apply {
        setAnimationListener(object : Animation.AnimationListener {
          override fun onAnimationRepeat(animation: Animation?) {
          }

          // The views are hidden only once the fade has ended, so the fade stays visible.
          override fun onAnimationEnd(animation: Animation?) {
            view.findViewById<RelativeLayout>(R.id.cd_root)?.hide()
            view.findViewById<NormalTextView>(R.id.cd_cancel)?.hide()
          }

          override fun onAnimationStart(animation: Animation?) {
          }

        })
      }
      view.startAnimation(hideAnim)
    }
  }

  private fun onSucceed() {
    mVibrator.vibrate(20)
    succeedMedia.start()
  }

  private fun rotateIcon() {
    findViewById<AppCompatImageView>(R.id.cd_icon)?.let {
      val current = it.rotation
      val setRotate = ObjectAnimator.ofFloat(it, "rotation", current, current + 90).apply {
        duration = 200
      }
      setRotate.start()
    }
  }

  private fun showCancelText() {
    findViewById<NormalTextView>(R.id.cd_cancel)?.let {
      val cancelTxt = mContext.getString(R.string.bt_cancel)
      it.text = cancelTxt
      // The width grows from 0 to the text's pixel width over 300 ms while alpha follows the
      // fraction from 0 to 1, so the label slides open as it fades in.
      val animator = ValueAnimator.ofInt(0, it.getTextWidth(cancelTxt).toInt()).apply {
        addUpdateListener { animation ->
          it.layoutParams = it.layoutParams.apply {
            width = animation.animatedValue as Int
          }
          it.alpha = animation.animatedFraction
        }
        duration = 300
      }
      animator.start()
      it.show()
    }
  }

  override fun getLoggerTag(): String {
    return super.getLoggerTag()
  }

  private fun startAnimateView(cancelable: Boolean) {
    val showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.obj_alpha_zoom_show)
    findViewById<RelativeLayout>(R.id.cd_root)?.let {
      it.startAnimation(showAnimation)
      it.show()
    }
    // The values 1 and 0 are never read; only the timing is used: after a 300 ms delay, one run
    // plus 4 repeats of 1000 ms last 5 s, the same as the timer, and the 4 repeats turn the icon 4
    // × 90 = 360 degrees.
    val animator = ValueAnimator.ofInt(1, 0).apply {
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
          rotateIcon()
        }

        override fun onAnimationEnd(animation: Animator?) {
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
          didaMidea.start()
        }

      })
      duration = 1000
      repeatCount = 4
      startDelay = 300
    }
    animator.start()
    mainAnimator = animator
    if (cancelable) showCancelText()
  }

  fun start(cancellable: Boolean) {
    this.cancellable = cancellable
    startAnimateView(cancellable)
    findViewById<CircularProgressView>(R.id.cd_timer)?.start(5 * 1000, 0)
  }

  /**
   * The listener is cleared before stopping, so any finish callback that follows reaches no owner.
   */
  fun stop() {
    onHiddenListener = null
    findViewById<CircularProgressView>(R.id.cd_timer)?.stop()
    mainAnimator?.cancel()
  }

  interface OnHideListener {
    fun onHidden(timeout: Boolean)
  }
}
