/*
 * Drives a full-screen trivia overlay through its phases: the pre-game ready countdown, an
 * optional round-2 countdown, the timed pick window with a Lottie animation and sound, and the
 * result reveal. Callers push game state through configMyRole, showTriviaStartCountdown,
 * showQuestion and showQuestionResult, and the view reports taps and timer ends back through
 * ActionHandler. Remaining times come from entity end times minus
 * MessageIdGenerator.currentTimeMillis(), and deferred steps are posted on one main-looper
 * Handler. configMyRole has to run first, because it creates the option adapter, loads the sounds
 * and attaches the lifecycle observer; option calls before that do nothing.
 */
package net.prilevel.app.widget

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TriviaOptionAdapter
import app.common.AnalyticsLogger
import app.common.MessageIdGenerator
import app.util.DensityUtil
import app.util.Loggable
import app.util.hide
import androidx.core.view.isVisible
import app.util.logDebug
import app.util.makeInvisible
import app.util.show
import kotlin.math.max
import net.prilevel.app.R
import net.prilevel.app.entry.TriviaOptionEntity
import net.prilevel.app.entry.trivia.TriviaEntity
import net.prilevel.app.widget.gift.CustomLottieView

/**
 * Holds the role and round state (isHost, audienceStatus, currentQuestion, hasPublishedAnswer)
 * that every show method reads to choose which panel, strings and option mode to use.
 */
class TriviaGameMonitor @JvmOverloads constructor(
    val mContext: Context, attrs: AttributeSet
) : FrameLayout(mContext, attrs, 0), Loggable {

    /**
     * Receives every outward event; when it is null, taps and timer ends still update the view but
     * are not reported.
     */
    var actionHandler: ActionHandler? = null

    /**
     * One handler is shared by all deferred steps, so enablePublicResult and releaseMedia drop
     * every pending post at once, including delayed question or countdown starts.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val mVibrator by lazy {
        mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Acts only when the value changes, and assumes the view already has layout params; true gives
     * a 36 dp strip, false fills the parent height.
     */
    var isMinSize: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                val lp = layoutParams
                lp.height = if (field) DensityUtil.dp2px(36) else LayoutParams.MATCH_PARENT
                layoutParams = lp
            }
        }

    /**
     * -1 : no result shown
     * 1 : right
     * 0, 2 : not right
     */
    var audienceStatus = -1
        /**
         * Written only inside this class: configMyRole and updateUserType map userType (0 to -1, 1
         * to 1, anything else to 2), and showQuestionResult advances it after each answer.
         */
        private set
    /**
     * Becomes true once the host publishes the answer for the current question, and is reset by
     * setCurrentQuestion when a different or null question arrives.
     */
    private var hasPublishedAnswer = false
    private var isHost: Boolean = false
    private var currentQuestion: TriviaEntity? = null
    private var optionAdapter: TriviaOptionAdapter? = null

    /**
     * The players stay null until their prepared callback stores them, so every use goes through a
     * null-safe call.
     */
    private var submitCountdownMedia: MediaPlayer? = null
    private var correctMedia: MediaPlayer? = null
    private var incorrectMedia: MediaPlayer? = null
    /**
     * Cleared by releaseMedia so that prepared callbacks arriving later no longer store players.
     */
    private var attached = true

    /**
     * Inflates the layout and wires the callbacks of each child timer; the listeners read isHost
     * and currentQuestion when they fire, not when they are set up.
     */
    init {
        LayoutInflater.from(mContext).inflate(R.layout.view_trivia_game_monitor, this, true)
        val normalTypeface = TypefaceHelper.getNormalTypeface(context)

        // When the 15 s result hint finishes, the result text is removed and the whole monitor
        // goes invisible.
        findViewById<TriviaReadyCountdown>(R.id.trivia_gaming_hidden_hint).apply {
            if (normalTypeface != null)
                setTypeface(normalTypeface)
            onEndListener = {
                hideMyResult()
                this@TriviaGameMonitor.makeInvisible()
            }
        }

        findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer).apply {
            if (normalTypeface != null)
                setTypeface(normalTypeface)
            configText(mContext.getString(R.string.trivia_close_countdown_hint), "s")

            // The host's publish button disables itself right away, so each press starts a single
            // 15 s countdown.
            setOnClickListener {
                isSelected = false
                isEnabled = false

                // The flag passed here is its value before the press, so the first press for a
                // question reports false and later calls report true.
                actionHandler?.onPublicQuestionResultWanted(currentQuestion, hasPublishedAnswer)
                hasPublishedAnswer = true

                this@TriviaGameMonitor.findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer)
                    .startCountdown(15000)
            }
            onEndListener = {
                this@TriviaGameMonitor.findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer)?.makeInvisible()
                this@TriviaGameMonitor.makeInvisible()
            }
        }

        findViewById<TriviaReadyCountdown>(R.id.trivia_ready_countdown).apply {
            // Acts only if the ready panel is still showing, so a countdown ending after the game
            // panel has taken over neither hides the monitor nor reports the end.
            onEndListener = {
                val readyLayout = this@TriviaGameMonitor.findViewById<View>(R.id.trivia_ready)
                if (readyLayout != null && readyLayout.isVisible) {
                    this@TriviaGameMonitor.makeInvisible()
                    actionHandler?.onTriviaReadyCountdownEnd()
                }
            }
        }

        findViewById<CustomLottieView>(R.id.trivia_submit_countdown).apply {
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}

                override fun onAnimationCancel(animation: Animator?) {
                    submitCountdownMedia?.pause()
                }

                // The end of the pick animation closes the pick window: audience options are
                // locked, while the host gets a disabled publish button that enablePublicResult
                // unlocks 10,000 ms later.
                override fun onAnimationEnd(animation: Animator?) {
                    submitCountdownMedia?.pause()
                    if (!isHost) {
                        optionAdapter?.disableSelection()
                    } else {
                        this@TriviaGameMonitor.findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer)?.apply {
                            show()
                            isEnabled = false
                            isSelected = false
                            setText(R.string.trivia_submit_countdown_digital)
                        }

                        mHandler.postDelayed({
                            enablePublicResult()
                        }, maxPickDuration)
                    }

                    // Reported for both roles, after the role-specific step.
                    actionHandler?.onPickDurationEnd()

                    // The card colour switches from the pick-phase colour set in updatePlayerPick
                    // and showQuestionForAudience to the post-pick colour.
                    this@TriviaGameMonitor.findViewById<CardView>(R.id.trivia_box_root)
                        ?.setCardBackgroundColor(Color.parseColor("#80000000"))
                }

                override fun onAnimationRepeat(animation: Animator?) {}
            })
        }

        findViewById<TriviaRound2Countdown>(R.id.trivia_round2_ready_countdown).apply {
            // After the round-2 countdown the host moves on to live aggregated picks, while the
            // audience gets the full 10,000 ms pick window instead of a value measured from
            // end_time.
            onEndListener = {
                if (isHost) {
                    updatePlayerPick()
                } else {
                    showQuestionForAudience(maxPickDuration)
                }
                actionHandler?.onRound2ReadyCountdownEnd()
            }
        }

        findViewById<NormalTextView>(R.id.trivia_ready_invite).setOnClickListener {
            actionHandler?.onInviteWanted()
        }
    }


    /**
     * The times are in milliseconds: 4,000 for the round-2 ready countdown, 10,000 for the pick
     * window, and 180,000 added to the ready end time.
     */
    private val maxTiebreakerReadyDuration = 4000L
    private val maxPickDuration = 10000L
    private val maxReadyDuration = 3 * 60000L


    /**
     * Hides both the personal result text and its 15 s countdown.
     */
    private fun hideMyResult() {
        findViewById<NormalTextView>(R.id.trivia_my_result).hide()
        findViewById<TriviaReadyCountdown>(R.id.trivia_gaming_hidden_hint).hide()
    }

    /**
     * Runs once; the adapter keeps the isHost value it was given at creation. A tap is forwarded
     * only while a current question exists.
     */
    private fun initOptionAdapter() {
        if (null == optionAdapter) {
            optionAdapter = TriviaOptionAdapter(mContext, isHost)
            optionAdapter?.optionClickListener = { option ->
                currentQuestion?.apply {
                    actionHandler?.onPickOption(this, option)
                }
            }
            findViewById<RecyclerView>(R.id.trivia_option_list).apply {
                layoutManager = LinearLayoutManager(mContext)
                adapter = optionAdapter
            }
        }
    }

    /**
     * The guard checks only the countdown player, so calls that come before it is stored can start
     * loading all three sounds again.
     */
    private fun loadMedia() {
        if (null != submitCountdownMedia) return
        MediaPlayer.create(mContext, R.raw.pick_countdown).setOnPreparedListener {
            if (attached)
                submitCountdownMedia = it
        }
        MediaPlayer.create(mContext, R.raw.pick_right).setOnPreparedListener {
            if (attached)
                correctMedia = it
        }
        MediaPlayer.create(mContext, R.raw.pick_wrong).setOnPreparedListener {
            if (attached)
                incorrectMedia = it
        }
    }

    /**
     * Called on ON_DESTROY of the linked lifecycle; it also cancels every pending post, so no
     * deferred step runs afterwards.
     */
    private fun releaseMedia() {
        attached = false

        submitCountdownMedia?.release()
        submitCountdownMedia = null

        correctMedia?.release()
        correctMedia = null

        incorrectMedia?.release()
        incorrectMedia = null

        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Relies on TriviaEntity equality: passing an equal question keeps the publish flag, while a
     * different or null one clears it.
     */
    private fun setCurrentQuestion(entity: TriviaEntity?) {
        if (null == entity || entity != currentQuestion) {
            hasPublishedAnswer = false
        }
        currentQuestion = entity
    }

    /**
     * isHost can only be switched on here and is never switched back. For an audience member,
     * userType 0 gives -1, 1 gives 1 and, for example, 3 gives 2.
     */
    fun configMyRole(isHost: Boolean, userType: Int, linkedLifecycleOwner: AppCompatActivity) {
        logDebug("configMyRole，isHost=$isHost, userType=$userType , srcAudienceStatus = $audienceStatus")
        if (isHost) {
            this.isHost = true
        } else {
            audienceStatus = when (userType) {
                0 -> -1
                1 -> 1
                else -> 2
            }
        }

        // One-time setup, keyed on the adapter not existing yet, so later calls only refresh
        // audienceStatus and the adapter's status.
        if (null == optionAdapter) {
            linkedLifecycleOwner.lifecycle.addObserver(linkedViewLifecycleListener)
            loadMedia()
            initOptionAdapter()

            if (isHost) {
                findViewById<NormalTextView>(R.id.trivia_round2_ready_warning)?.hide()
                findViewById<NormalTextView>(R.id.trivia_ready_des)?.setText(R.string.trivia_ready_des_host)
            } else {
                findViewById<Group>(R.id.trivia_ready_group_player)?.show()
                findViewById<NormalTextView>(R.id.trivia_ready_invite)?.show()
                findViewById<NormalTextView>(R.id.trivia_ready_des)
                    ?.setText(R.string.trivia_ready_des_audience)
            }
        }

        optionAdapter?.resetOnStatusChange(audienceStatus)
    }

    /**
     * Ignored for the host; the progress text is redrawn because its string depends on
     * audienceStatus.
     */
    fun updateUserType(userType: Int) {
        if (isHost) return

        audienceStatus = when (userType) {
            0 -> -1
            1 -> 1
            else -> 2
        }
        setQuestionText()

        optionAdapter?.resetOnStatusChange(audienceStatus)
    }

    /**
     * Clears every pending post first, then enables the publish button only if the answer for this
     * question is not already published.
     */
    fun enablePublicResult() {
        mHandler.removeCallbacksAndMessages(null)

        if (hasPublishedAnswer) return

        findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer)?.apply {
            isEnabled = true
            isSelected = true
        }
    }

    /**
     * A result without options is ignored, and a result arriving with no current question becomes
     * the current question.
     */
    fun showQuestionResult(result: TriviaEntity) {
        logDebug("showQuestionResult,isHost=$isHost")

        if (result.option.isNullOrEmpty()) return

        if (null == currentQuestion)
            setCurrentQuestion(result)
        show()

        findViewById<View>(R.id.trivia_ready)?.hide()
        findViewById<LinearLayout>(R.id.trivia_gaming)?.show()

        setQuestionText()
        optionAdapter?.showResults(result.option, result.select_option)

        // Jumps the pick animation straight to its end.
        findViewById<CustomLottieView>(R.id.trivia_submit_countdown)?.progress = 1f

        if (isHost) {
            // The host publishes automatically once per question if the button was not pressed,
            // and starts the same 15 s countdown.
            if (!hasPublishedAnswer) {
                hasPublishedAnswer = true
                findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer)?.apply {
                    isSelected = false
                    isEnabled = false
                    startCountdown(15000)
                }
                actionHandler?.onPublicQuestionResultWanted(currentQuestion, hasPublishedAnswer)
            }
        } else {
            //the correct option => c_option
            val c_option = result.option.find { it.is_correct }
            val selectedOption = optionAdapter?.getSelectedOption()

            //my status base on selectedOption and c_option
            var nextMyStatus = audienceStatus
            // Worked cases: status 1 with the correct option picked and count 3 gives 1; status 1
            // with a pick but count 0 gives 2; status 1 without a pick gives 0; status 2 without a
            // pick keeps 2; status -1 stays -1.
            if (null != selectedOption || audienceStatus == 1) {
                nextMyStatus = if (audienceStatus == -1) {
                    -1
                } else {
                    if (null != c_option && null != selectedOption) {
                        if (c_option.count > 0 && selectedOption.option_id == c_option.option_id) {
                            1
                        } else {
                            2
                        }
                    } else 0
                }
            }

            logDebug("showResult:myStatus   = $nextMyStatus")
            logDebug("showResult:lastStatus = $audienceStatus")
            logDebug("correctCount=${c_option?.count}")
            // A status of 2 without a pick becomes -1 here, so players already out and not picking
            // see no result text.
            showMyResult(if (nextMyStatus == 2 && null == selectedOption) -1 else nextMyStatus, c_option?.count ?: 0)
            // Spectators (-1) never change. A player with status 1 stays at 1 when the correct
            // option has count 0; a missing correct option never counts as 0.
            if (audienceStatus != -1) {
                if (audienceStatus == 1 && 0 == c_option?.count) {
                    logDebug("no correct,set as right")
                    audienceStatus = 1
                } else {
                    audienceStatus = nextMyStatus
                }
            }
            logDebug("showResult:realStatus = $audienceStatus")
        }
    }

    /**
     * @return maybe false, you're too late.
     */
    fun showTriviaStartCountdown(readyEndTimeInMilli: Long): Boolean {
        val remains = readyEndTimeInMilli + maxReadyDuration - MessageIdGenerator.currentTimeMillis()
        logDebug("showTriviaStartCountdown remains = $remains")
        if (remains < 100) return false

        this.show()

        findViewById<LinearLayout>(R.id.trivia_gaming).hide()
        findViewById<View>(R.id.trivia_round2_ready).hide()
        findViewById<View>(R.id.trivia_ready).show()

        findViewById<TriviaReadyCountdown>(R.id.trivia_ready_countdown).startCountdown(remains)

        return true
    }

    /**
     * Questions without options are ignored. The window check is end_time minus now against 10,150
     * ms, that is the pick window plus a 150 ms margin.
     */
    fun showQuestion(question: TriviaEntity) {
        logDebug("showQuestion, type = ${question.type} .. isHost=$isHost .. audienceStatus=$audienceStatus")
        if (question.option.isNullOrEmpty()) return

        val remain = question.end_time - MessageIdGenerator.currentTimeMillis()
        logDebug("showQuestion,endTime=${question.end_time} current=${MessageIdGenerator.currentTimeMillis()} sys=${System.currentTimeMillis()} remain = $remain")

        if (isHost) {
            setCurrentQuestion(question)
            // For the host, a later-stage question with more than 10,150 ms left goes to the
            // round-2 countdown; otherwise the pick view starts at once.
            if (question.stage != 1 && remain > maxPickDuration + 150) {//游戏中期，倒计时
                showRound2Countdown(question)
            } else {
                updatePlayerPick()
            }
        } else {
            val curQuestionId = currentQuestion?.question_id
            // An audience member ignores a repeat of the current question_id, so a repeated push
            // does not restart the pick.
            if (null != curQuestionId && question.question_id == curQuestionId) {
                return
            }
            setCurrentQuestion(question)

            if (question.stage != 1 && remain > maxPickDuration + 150) {//游戏中期，倒计时
                showRound2Countdown(question)
            } else if (remain > maxPickDuration + 150) {
                mHandler.postDelayed({
                    showQuestionForAudience(remain)
                }, remain - maxPickDuration)
            } else {
                showQuestionForAudience(remain)
            }
        }
    }

    /**
     * Posts itself again until at most 14,150 ms remain; for example, 30,000 ms left re-checks
     * after 16,000 ms. Then the countdown runs remain minus 10,000, for example 14,000 gives 4,000
     * ms, and its end listener starts the pick phase.
     */
    private fun showRound2Countdown(question: TriviaEntity) {
        val remain = question.end_time - MessageIdGenerator.currentTimeMillis()
        if (remain > maxTiebreakerReadyDuration + maxPickDuration + 150) {//游戏中期，倒计时
            mHandler.postDelayed({
                showRound2Countdown(question)
            }, remain - maxTiebreakerReadyDuration - maxPickDuration)
            return
        }

        this.show()

        findViewById<View>(R.id.trivia_ready).hide()
        findViewById<LinearLayout>(R.id.trivia_gaming).hide()
        findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer).hide()

        findViewById<View>(R.id.trivia_round2_ready).show()
        findViewById<TriviaRound2Countdown>(R.id.trivia_round2_ready_countdown)
            .startCountdown(remain - maxPickDuration)
    }

    /**
     * Lets the adapter clear the pick it marked as answered.
     */
    fun cancelPickOption() {
        optionAdapter?.resetAnswered()
    }

    /**
     * If the pick animation is already running, only the aggregated counts are refreshed.
     * Otherwise the question is laid out and the submit countdown starts now or once 10,000 ms
     * remain.
     */
    private fun updatePlayerPick() {
        logDebug("updatePlayerPick .. type=${currentQuestion?.type} .. current=$currentQuestion")
        val question = currentQuestion ?: return

        if (findViewById<CustomLottieView>(R.id.trivia_submit_countdown).isAnimating) {
            show()
            optionAdapter?.showAggregatedResults(question.option)
            return
        }

        setQuestionText()
        findViewById<CardView>(R.id.trivia_box_root)
            ?.setCardBackgroundColor(Color.parseColor("#FF000000"))
        findViewById<TriviaReadyCountdown>(R.id.trivia_public_answer).hide()

        val remains = question.end_time - MessageIdGenerator.currentTimeMillis()
        if (remains > maxPickDuration + 150) {
            findViewById<CustomLottieView>(R.id.trivia_submit_countdown)?.makeInvisible()
            mHandler.postDelayed({
                startSubmitCountdown()
            }, remains - maxPickDuration)
        } else {
            startSubmitCountdown()
        }

        show()
        optionAdapter?.showAggregatedResults(question.option)
    }

    /**
     * Above 200 ms the options open with a running countdown; otherwise the question shows in its
     * expired state, with the animation at its end and the adapter given the extra false flag.
     */
    private fun showQuestionForAudience(remains: Long) {
        val question = currentQuestion ?: return

        hideMyResult()
        setQuestionText()

        if (remains > 200) {
            findViewById<CardView>(R.id.trivia_box_root)
                ?.setCardBackgroundColor(Color.parseColor("#FF000000"))

            optionAdapter?.showQuestionOptions(
                question.option, question.select_option, audienceStatus
            )
            startSubmitCountdown()
        } else {
            findViewById<CardView>(R.id.trivia_box_root)
                ?.setCardBackgroundColor(Color.parseColor("#80000000"))
            findViewById<CustomLottieView>(R.id.trivia_submit_countdown)?.progress = 1f
            optionAdapter?.showQuestionOptions(
                question.option, question.select_option, audienceStatus, false
            )
            logDebug("the trivia question expired: remainsMillisecond=$remains")
        }

        this.show()
    }

    /**
     * Restarts the animation partway through so it ends at end_time. For example, 4,000 ms left
     * with maxFrame 300 starts at frame (1 - 0.4) * 300 = 180; a negative remainder is clamped to
     * 0, which starts at maxFrame.
     */
    private fun startSubmitCountdown() {
        val question = currentQuestion ?: return

        findViewById<CustomLottieView>(R.id.trivia_submit_countdown)?.apply {
            if (isAnimating) {
                cancelAnimation()
            }

            var remain = question.end_time - MessageIdGenerator.currentTimeMillis()
            remain = max(0, remain)
            // Any remainder below 9,500 ms is reported to analytics.
            if (remain < maxPickDuration - 500) {
                AnalyticsLogger.lessTime(remain)
            }

            setMinFrame(max(0, ((1 - remain.toFloat() / maxPickDuration.toFloat()) * maxFrame).toInt()))

            submitCountdownMedia?.apply {
                // Seeks the sound to its duration minus 1826 minus remain, clamped at 0, so
                // playback starts remain + 1826 ms before the clip ends.
                seekTo(max(0, duration - 1826 - remain.toInt()))
                start()
            }

            show()
            playAnimation()
        }
    }

    /**
     * Switches to the game panel and fills in the question. Stage above 1 uses the second-half
     * strings; otherwise the serial number and total are formatted in. The host and status 1 get
     * the right/correct variants.
     */
    private fun setQuestionText() {
        val qe = currentQuestion ?: return

        findViewById<View>(R.id.trivia_ready)?.hide()
        findViewById<View>(R.id.trivia_round2_ready)?.hide()
        findViewById<LinearLayout>(R.id.trivia_gaming)?.show()

        findViewById<NormalTextView>(R.id.trivia_question)?.apply {
            text = qe.question
        }

        findViewById<NormalTextView>(R.id.trivia_progress_status)?.apply {
            text = if (qe.stage > 1) {
                mContext.getString(if (audienceStatus != 1 && !isHost) {
                    R.string.trivia_question_second_half
                } else {
                    R.string.trivia_question_second_half_right
                })
            } else {
                mContext.getString(
                    if (audienceStatus != 1 && !isHost) {
                        R.string.trivia_question_progress_format
                    } else {
                        R.string.trivia_question_progress_format_correct
                    },
                    qe.serial_number.toString()
                    , qe.total.toString()
                )
            }
        }
    }

    /**
     * A result of 0 shows an error only for a player still at status 1; 2 and any other value show
     * an error. Every case, -1 included, then starts the 15 s hint, whose end hides the result and
     * the monitor.
     */
    private fun showMyResult(result: Int, correctCount: Int) {
        when (result) {
            -1 -> hideMyResult()
            0 -> {//no pick, or wrong
                if (audienceStatus == 1) {
                    showAsError(0 == correctCount)
                }
            }
            1 -> showAsRight()
            else -> showAsError(0 == correctCount)
        }

        findViewById<TriviaReadyCountdown>(R.id.trivia_gaming_hidden_hint).apply {
            configText(
                mContext.getString(
                    if (audienceStatus == -1) R.string.trivia_submit_countdown_hint_error else R.string.trivia_close_countdown_hint
                ), "s"
            )
            show()
            startCountdown(15000)
        }
    }

    /**
     * Marks the text as selected, plays the correct sound and reports true.
     */
    private fun showAsRight() {
        findViewById<NormalTextView>(R.id.trivia_my_result).apply {
            setText(R.string.trivia_question_my_right)
            isSelected = true
            show()
        }
        correctMedia?.start()

        actionHandler?.onPublicResult(true)
    }

    /**
     * Spectators get no feedback. Otherwise the text shows either that nobody was right or that
     * the pick was wrong, the wrong sound plays from its start, the phone vibrates for 50 ms and
     * false is reported.
     */
    private fun showAsError(noCorrect: Boolean) {
        if (audienceStatus == -1) return

        findViewById<NormalTextView>(R.id.trivia_my_result).apply {
            setText(if (noCorrect) R.string.trivia_question_no_correct else R.string.trivia_question_my_error)
            isSelected = false
            show()
        }
        incorrectMedia?.apply {
            seekTo(0)
            start()
        }
        mVibrator.vibrate(50)

        actionHandler?.onPublicResult(false)
    }

    /**
     * Cleanup runs only on a change away from VISIBLE: the result is hidden and all sounds are
     * paused, while posted steps and timers are kept.
     */
    override fun setVisibility(visibility: Int) {
        val wasVisible = this.visibility == View.VISIBLE
        super.setVisibility(visibility)
        if (visibility != View.VISIBLE && wasVisible) {
            hideMyResult()

            submitCountdownMedia?.pause()
            correctMedia?.pause()
            incorrectMedia?.pause()
        }
    }

    /**
     * Attached to the activity's lifecycle by the first configMyRole call.
     */
    private val linkedViewLifecycleListener = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // On resume, the countdown restarts from end_time, so animation and sound catch up
                // with the time spent paused. Without a current question, or outside its pick
                // window, it does nothing.
                val remain = currentQuestion?.let { it.end_time - MessageIdGenerator.currentTimeMillis() } ?: 0L
                // The window is 200 ms up to 10,150 ms, matching the pick window check in
                // showQuestion.
                if (remain > 200 && remain <= maxPickDuration + 150) {
                    startSubmitCountdown()
                }
            }
            // Releases the players and cancels every pending post when the activity is destroyed.
            Lifecycle.Event.ON_DESTROY -> {
                releaseMedia()
            }
            else -> {
            }
        }
    }

    /**
     * Callbacks come from taps, child countdown ends, animation ends and main-looper posts in this
     * class.
     */
    interface ActionHandler {
        fun onPublicResult(correct: Boolean)
        fun onPublicQuestionResultWanted(question: TriviaEntity?, hadPublishedAnswer: Boolean)
        fun onPickOption(question: TriviaEntity, option: TriviaOptionEntity)
        fun onPickDurationEnd()
        fun onTriviaReadyCountdownEnd()
        fun onRound2ReadyCountdownEnd()

        fun onInviteWanted()
    }
}
