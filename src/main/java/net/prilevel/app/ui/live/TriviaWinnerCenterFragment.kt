/*
 * Shows a full-width, bottom-anchored dialog that celebrates a trivia winner: the winner's avatar
 * pulses, and a Lottie animation plays with a sound. For players, onViewCreated asks the shared
 * LiveRoomViewModel2 for a lose reason. It then maps that reason to a DialogType and an optional
 * TriviaPlayer, depending on whether the current user is the winner. Non-players get
 * LOSE_BY_NON_PLAYER at once. The readyToDismiss flag links the result and animation paths, and
 * players are also closed by a timer. onDismiss passes the final type and player to the registered
 * listener.
 */
package net.prilevel.app.ui.live

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.common.UserSession
import app.live.room.LiveRoomViewModel2
import app.util.Loggable
import app.util.loadImageFromFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.prilevel.app.R
import net.prilevel.app.entry.trivia.TriviaEntity
import net.prilevel.app.entry.trivia.TriviaPlayer
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.dialog.TriviaResultDialog.DialogType
import net.prilevel.app.widget.gift.CustomLottieView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TriviaWinnerCenterFragment : DialogFragment(), Loggable {
    private var trivia: TriviaEntity? = null
    private var isPlayer = false
    private val viewModel: LiveRoomViewModel2 by sharedViewModel()
    /**
     * Stays LOSE_BY_NON_PLAYER unless the lose-reason observer overwrites it, and is what the
     * listener receives on dismiss.
     */
    private var resultType: DialogType = DialogType.LOSE_BY_NON_PLAYER
    private var mediaPlayer: MediaPlayer? = null
    private var resultPlayer: TriviaPlayer? = null
    /**
     * Set once a result is known; the animation's end handler dismisses only when this is true, so
     * whichever of the two finishes last closes the dialog.
     */
    private var readyToDismiss = false
    private var onResultListener: ((DialogType, TriviaPlayer?) -> Unit)? = null
    private var dismissDelayMillis: Long = 15000L // 자동 종료까지의 대기 시간

    fun setOnResultListener(listener: ((DialogType, TriviaPlayer?) -> Unit)?) {
        onResultListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFullScreenWithoutDimStyle)
        // A missing or wrong-typed argument leaves trivia null, which makes onViewCreated stop
        // before any animation or timer is set up.
        trivia = arguments?.getSerializable(KEY_TRIVIA) as? TriviaEntity
        isPlayer = arguments?.getBoolean(KEY_IS_PLAYER) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window gets full width, no dim, zero decor padding and bottom gravity before the
        // layout is inflated.
        dialog?.window?.also {
            it.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = it.attributes
            layoutParams.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0f
            }
            it.attributes = layoutParams
            it.setGravity(Gravity.BOTTOM)
        }
        return inflater.inflate(R.layout.dialog_trivia_winner, container, false)
    }

    override fun onDestroyView() {
        // Stops the pulse and releases the sound. It also strips the Lottie listeners so that a
        // late end callback cannot call dismiss or touch the released player.
        mAnimator?.takeIf { it.isRunning }?.cancel()

        mediaPlayer?.run {
            if (isPlaying) this.stop()
            release()
        }
        mediaPlayer = null

        requireView().findViewById<CustomLottieView>(R.id.dialog_winner_animation)?.run {
            removeAllAnimatorListeners()
            if (this.isAnimating) this.cancelAnimation()
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Fires on every dismissal path, including the timer's dismissAllowingStateLoss, with
        // whatever result was set by then.
        onResultListener?.invoke(resultType, resultPlayer)
        super.onDismiss(dialog)
    }

    private var mAnimator: AnimatorSet? = null

    private fun playAvatarPulse() {
        // Scale goes 0 → 0.7 → 1.3 → 0.8 → 1 over 4 s after a 0.5 s delay, so the avatar pops in,
        // overshoots and settles.
        val keyframes = floatArrayOf(0f, 0.7f, 1.3f, 0.8f, 1f)

        val avatar = requireView().findViewById<ImageFilterView>(R.id.dialog_win_avatar)
        val set = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(avatar, "scaleX", *keyframes),
                ObjectAnimator.ofFloat(avatar, "scaleY", *keyframes)
            )
            interpolator = OvershootInterpolator()
            duration = 4000
            startDelay = 500
        }

        set.start()
        mAnimator = set
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player is created before the winner check, so it exists even when the method returns
        // early.
        mediaPlayer = MediaPlayer.create(requireContext(), R.raw.winner_sound)
        val winner = trivia?.winner ?: return
        requireView().findViewById<ImageFilterView>(R.id.dialog_win_avatar)
            .loadImageFromFragment(this, winner.avatar)
        playAvatarPulse()

        // The observer ignores states with no loseReason and waits for one that carries it.
        viewModel.uiState.observe(this) { uiState ->
            val result = uiState.loseReason ?: return@observe

            val winnerIsMe = UserSession.getGuid(requireContext()) == winner.guid
            // Only reasons 5, 6 and 7 select the time, join and join-incorrect variants; any other
            // value gives WIN or LOSE_BY_INCORRECT.
            resultType = when (result.lost_reason) {
                5 -> if (winnerIsMe) DialogType.WIN_BY_TIME else DialogType.LOSE_BY_TIME
                6 -> if (winnerIsMe) DialogType.WIN_BY_JOIN else DialogType.LOSE_BY_JOIN
                7 -> if (winnerIsMe) DialogType.WIN_BY_JOIN_INCORRECT else DialogType.LOSE_BY_JOIN_INCORRECT
                else -> if (winnerIsMe) DialogType.WIN else DialogType.LOSE_BY_INCORRECT
            }
            // A result player is built for any reason above 4, including values above 7 that fell
            // to the else branch.
            if (result.lost_reason > 4) {
                resultPlayer = TriviaPlayer.create(UserSession.getUserInfo(requireContext()), result)
            }
            this@TriviaWinnerCenterFragment.view?.findViewById<CustomLottieView>(R.id.dialog_winner_animation)?.run {
                // If the animation already reached its last frame, no end callback will come, so
                // the dialog is dismissed here instead.
                if (progress == 1f) {
                    dismiss()
                    return@observe
                }
            }
            readyToDismiss = true
        }

        // Non-players need no lose reason, so they are ready to close as soon as the animation
        // ends.
        if (!isPlayer) {
            resultType = DialogType.LOSE_BY_NON_PLAYER
            readyToDismiss = true
        } else {
            // 우승 애니메이션 시작 시간을 기록
@Suppress("UNUSED_VARIABLE")
            val winnerAnimationStartTime = System.currentTimeMillis()
            
            // 패배 사유를 로드
            viewModel.loadLoseReason()
            
            // 고정 시간(15초) 후 자동 종료
            lifecycleScope.launch {
                // Players are dismissed after 15 s whether or not the lose reason or the animation
                // has finished, also when the app is in the background by then.
                delay(dismissDelayMillis)
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<CustomLottieView>(R.id.dialog_winner_animation).apply {
            addAnimatorUpdateListener {
                onAvatarAnimationUpdate(it)
            }
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The sound is tied to the Lottie animation's start, not to the avatar pulse.
                    mediaPlayer?.start()
                }

                override fun onAnimationEnd(animation: Animator) {
                    mediaPlayer?.run {
                        if (isPlaying) this.stop()
                        release()
                    }
                    // Clearing the field keeps onDestroyView from stopping or releasing the same
                    // player again.
                    mediaPlayer = null

                    if (readyToDismiss) dismiss()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        // An empty username still shows a bare "@".
        requireView().findViewById<NormalTextView>(R.id.dialog_winner_name).text =
            buildString {
                append("@")
                append(trivia?.winner?.username.orEmpty())
            }
    }

    private fun onAvatarAnimationUpdate(take: ValueAnimator) {
        // Over the last tenth of the animation, the avatar shrinks to nothing. For example, a
        // fraction of 0.95 gives (1 − 0.95) / 0.1 = 0.5, and a fraction of 1.0 gives 0.
        if (take.animatedFraction > 0.9f) {
            val scale = (1f - take.animatedFraction) / 0.1f
            requireView().findViewById<ImageFilterView>(R.id.dialog_win_avatar).apply {
                scaleX = scale
                scaleY = scale
            }
        }
    }

    companion object {
        private const val KEY_TRIVIA = "key_trivia"
        private const val KEY_IS_PLAYER = "key_is_player"

        /**
         * Arguments go in a Bundle so that onCreate can read them back after the fragment is
         * recreated.
         */
        fun newInstance(entity: TriviaEntity, isPlayer: Boolean): TriviaWinnerCenterFragment {
            return TriviaWinnerCenterFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_TRIVIA, entity)
                    putBoolean(KEY_IS_PLAYER, isPlayer)
                }
            }
        }
    }
}
