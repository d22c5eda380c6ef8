/*
 * Shows a bottom dialog with the winners of one trivia question, passed in through the arguments
 * bundle. Once the view exists it asks the shared view model to load the winners and renders each
 * UiState it emits: the player list, title, tips and user count. If the entity's bottom_count is
 * set, a 15-second countdown runs first. While countDownTimer is non-null, dismiss() is blocked
 * and the dialog is not cancelable. showWinnerState() then clears the timer and attaches the
 * confirm action, which either deletes the question or notifies the callback and reloads,
 * depending on phase_state.
 */
package net.prilevel.app.ui.live

import app.adapter.TriviaPlayerAdapter
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ToastUtils
import app.common.ScreenUtils
import kotlin.math.min
import net.prilevel.app.R
import net.prilevel.app.entry.trivia.TriviaEntity
import net.prilevel.app.entry.trivia.TriviaWinnerResult
import net.prilevel.app.widget.CommRecyclerView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import app.util.DensityUtil
import app.util.hide
import app.util.show
import app.live.room.LiveRoomViewModel2

class TriviaWinnerDialogFragment : DialogFragment() {

    companion object {

        /**
         * Stores the entity under "trivia_item", the same key onCreate reads back, so both must
         * stay in sync.
         */
        fun newInstance(triviaQuestion: TriviaEntity): TriviaWinnerDialogFragment {
            val fragment = TriviaWinnerDialogFragment()
            val args = Bundle()
            args.putSerializable("trivia_item", triviaQuestion)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the load calls and uiState are
     * shared with other fragments of that activity.
     */
    private val viewModel: LiveRoomViewModel2 by sharedViewModel()

    /**
     * Assigned only when the argument is a TriviaEntity, so the fragment must be built through
     * newInstance; onViewCreated reads it right away.
     */
    private lateinit var entity: TriviaEntity

    /**
     * Non-null means a countdown is running, and dismiss() uses that as its lock.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Set through setCallback and invoked only on confirm when phase_state is 2.
     */
    private var callback: WinnerConfirmListener? = null

    private var adapter: TriviaPlayerAdapter? = null

    fun setCallback(listener: TriviaWinnerDialogFragment.WinnerConfirmListener) {
        this.callback = listener
    }

    /**
     * The cancel button and onWinnerClick both go through here, so a tap during the countdown is
     * ignored. showWinnerState nulls the timer before the confirm listener exists, so confirm
     * always closes the dialog.
     */
    override fun dismiss() {
        if (countDownTimer != null) {
            return
        }
        super.dismiss()
    }

    /**
     * Runs after the dialog window exists: full screen width, no dimming behind, pinned to the
     * bottom.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                //设置弹窗大小
                val params: WindowManager.LayoutParams = window.attributes
                params.width = ScreenUtils.getScreenWidth(context)
                params.dimAmount = 0.0F
                window.attributes = params
                //设置弹窗位置
                window.setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_style)

        val args = arguments
        val data = args?.getSerializable("trivia_item")
        if (data is TriviaEntity) {
            entity = data
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_trivia_winner, container, false)
    }

    /**
     * Cancelling here keeps onFinish from running showWinnerState after detach, where
     * requireView() would throw.
     */
    override fun onDetach() {
        super.onDetach()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter =
                TriviaPlayerAdapter(requireContext())
        requireView().findViewById<CommRecyclerView>(R.id.result_list).setAdapter(adapter)

        // The result arrives asynchronously through uiState; the list stays empty until then.
        viewModel.loadTriviaWinner(entity.question_id)

        requireView().findViewById<ImageView>(R.id.lt_cancel).setOnClickListener {
            onCancelClick()
        }
        viewModel.uiState.observe(this) { onResultChanged(it) }
    }

    /**
     * Reasons 4 and 5 set the inactive tip and hide the subtitle, while 6 and 7 also show the
     * closed-question subtitle. Any other reason changes the texts only when draw_type is not 1;
     * with draw_type 1 the layout's texts stay untouched.
     */
    private fun bindWinnerTips(result: TriviaWinnerResult) {
        val reason = result.win_reason
        if (reason == 5 || reason == 4) {
            requireView().findViewById<NormalTextView>(R.id.winner_disable_tips)?.text =
                    getString(R.string.text_trivia_inactive)
            requireView().findViewById<NormalTextView>(R.id.tv_subtitle)?.hide()
        } else if (reason == 6 || reason == 7) {
            requireView().findViewById<NormalTextView>(R.id.winner_disable_tips)?.text =
                    getString(R.string.text_trivia_inactive)
            requireView().findViewById<NormalTextView>(R.id.tv_subtitle)?.let {
                it.show()
                it.text = getString(R.string.text_trivia_question_close)
            }
        } else {
            if (result.draw_type != 1) {
                requireView().findViewById<NormalTextView>(R.id.winner_disable_tips)?.text =
                        getString(R.string.text_trivia_correctly)
                requireView().findViewById<NormalTextView>(R.id.tv_subtitle)?.let {
                    it.show()
                    it.text = getString(R.string.text_trivia_back_quickly)
                }
            }
        }
    }

    /**
     * Shared end state for both paths: right after a result when there is no countdown, or when
     * the countdown finishes. Clearing countDownTimer first unlocks dismiss().
     */
    private fun showWinnerState() {
        countDownTimer = null
        setCancelable(true)
        this.requireView().findViewById<LinearLayout>(R.id.llayout_tips).visibility = View.GONE
        this.requireView().findViewById<LinearLayout>(R.id.lt_winner)
                .setBackgroundResource(R.drawable.bg_trivia_result)
        // Singular or plural label, matching the countdown texts in onTick.
        if (entity.correct_count > 1) {
            requireView().findViewById<SemiBoldTextView>(R.id.tv_show)
                    ?.text = getString(R.string.trivia_show)
        } else {
            requireView().findViewById<SemiBoldTextView>(R.id.tv_show)?.text =
                    getString(R.string.trivia_ok)
        }
        requireView().findViewById<LinearLayout>(R.id.lt_winner)
                .setOnClickListener { onWinnerClick() }
    }

    /**
     * phase_state 1 deletes the question, and 2 confirms and refreshes the trivia and its bottom
     * count. Any other value just closes the dialog.
     */
    private fun onWinnerClick() {
        if (entity.phase_state == 1) {
            viewModel.deleteTriviaQuestion(entity.question_id)
        } else if (entity.phase_state == 2) {
            callback?.onConfirm()
            viewModel.loadTrivia()
            viewModel.loadTriviaBottomCount(true)
        }
        dismiss()
    }

    private fun onCancelClick() {
        dismiss()
    }

    /**
     * 列表高度最多按5个条目计算，且不超过屏幕高度的60%
     */
    private fun updateListHeight(count: Int) {
        // Example: 3 players give 3 × 76dp = 228dp in pixels; 8 players are capped at 5 × 76dp =
        // 380dp, and either value is cut to 60% of the screen height if that is smaller.
        this.requireView().findViewById<CommRecyclerView>(R.id.result_list).layoutParams?.let {
            // A count of 0 gives height 0; a missing layoutParams leaves the height unchanged.
            it.height = min(
                    min(5, count) * DensityUtil.dp2px(76),
                    (com.blankj.utilcode.util.ScreenUtils.getScreenHeight() * 0.6).toInt()
            )
        }
    }

    /**
     * Reached only from the timer's onFinish.
     */
    private fun onCountdownFinished() {
        showWinnerState()
    }

    /**
     * 显示结果
     */
    private fun onResultChanged(state: LiveRoomViewModel2.UiState) {
        // An error only shows a toast and leaves the current content in place; a state without
        // winner changes nothing either.
        val error = state.errorMessage
        if (error != null) {
            ToastUtils.showShort(error)
            return
        }
        state.winner?.let { result ->
            val list = if (entity.phase_state == 1) listOf(result.list[0])
            else result.list
            updateListHeight(list.size)
            // Both flags come from win_reason: reason 5 sets only the first, 7 only the second and
            // 6 sets both.
            adapter?.setPlayers(
                    list, result.win_reason == 5 || result.win_reason == 6,
                    result.win_reason == 6 || result.win_reason == 7
            )

            this.requireView().findViewById<LinearLayout>(R.id.llayout_tips).visibility = View.VISIBLE

            // In phase 2 the title carries result.correct_count and tv_content is hidden, although
            // its text is still set below.
            if (entity.phase_state == 2) {
                this.requireView()
                        .findViewById<SemiBoldTextView>(R.id.tv_title)?.text = getString(
                        R.string.text_trivia_correctly_title, result.correct_count
                )
                requireView().findViewById<NormalTextView>(R.id.tv_content)
                        ?.hide()
            } else {
                this.requireView().findViewById<SemiBoldTextView>(R.id.tv_title)
                        ?.text = getString(R.string.text_trivia_title)
                requireView().findViewById<NormalTextView>(R.id.tv_content)
                        ?.show()
            }
            bindWinnerTips(result)

            val sync_count = result.user_count.toString()
            val content = getString(R.string.trivia_users_last, sync_count)
            val sb = SpannableStringBuilder(content)
            // Bolds the first sync_count.length characters, which assumes the formatted string
            // starts with the count. For example, user_count 42 bolds the first 2 characters.
            sb.setSpan(StyleSpan(Typeface.BOLD), 0, sync_count.length, SPAN_EXCLUSIVE_INCLUSIVE)

            requireView().findViewById<NormalTextView>(R.id.tv_content).text = sb

            // With bottom_count the dialog cannot be closed by back or outside touch until the
            // timer ends, because setCancelable(true) runs only in showWinnerState.
            if (entity.bottom_count) {
                setCancelable(false)
                countDownTimer = object : CountDownTimer(15 * 1000, 1000) {
                    // Integer division floors the remaining time, so a tick at 14999 ms shows 14
                    // and the label counts down once a second.
                    override fun onTick(ms: Long) {
                        if (entity.correct_count > 1) {
                            view?.findViewById<SemiBoldTextView>(R.id.tv_show)
                                    ?.text = getString(R.string.trivia_shows, (ms / 1000).toInt())
                        } else {
                            view?.findViewById<SemiBoldTextView>(R.id.tv_show)
                                    ?.text =
                                    getString(R.string.trivia_ok_ds, (ms / 1000).toInt())
                        }
                    }

                    override fun onFinish() {
                        onCountdownFinished()
                    }
                }
                countDownTimer?.start()
            } else {
                showWinnerState()
            }
        }
    }


    /**
     * Implemented by the host; it hears only the phase-2 confirm.
     */
    interface WinnerConfirmListener {
        fun onConfirm()
    }
}
