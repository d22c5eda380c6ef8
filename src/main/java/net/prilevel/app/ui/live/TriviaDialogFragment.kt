/*
 * Shows a bottom-anchored trivia dialog whose content and buttons depend on the role and type
 * passed to newInstance, which onCreate reads back from the arguments. onViewCreated wires actions
 * only when role is true: type 0 gets skip and close, and type 1 fills in the question and then
 * either a retry action or the result counts. When the trivia has bottom_count set, a 15-second
 * CountDownTimer locks the dialog, which is not cancelable and ignores dismiss while the timer
 * field is set, until showDefaultState clears the timer and installs the create and cancel
 * actions. Choices are reported through the listener given to setListener.
 */
package net.prilevel.app.ui.live

import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.common.ScreenUtils
import androidx.fragment.app.DialogFragment
import net.prilevel.app.R
import net.prilevel.app.entry.trivia.TriviaEntity
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView

class TriviaDialogFragment : DialogFragment() {
    private var trivia: TriviaEntity? = null
    private var type: Int? = null
    private var role: Boolean? = null

    /**
     * Non-null only while the locking countdown is live; dismiss checks it to decide whether the
     * dialog may close.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object {
        fun newInstance(trivia: TriviaEntity?, role: Boolean, type: Int): TriviaDialogFragment {
            val bundle = Bundle()
            // The keys used here must match the ones onCreate reads; the entity travels as a
            // Serializable.
            bundle.putSerializable("trivia_item", trivia)
            bundle.putBoolean("role", role)
            bundle.putInt("type", type)

            val fragment = TriviaDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    fun getTriviaEntity(): TriviaEntity? {
        return trivia
    }

    /**
     * Set by the caller after construction and not stored in the arguments, so until it is set the
     * actions only dismiss.
     */
    fun setListener(listener: OnTriviaActionListener?) {
        this.listener = listener
    }

    private var listener: OnTriviaActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL, so the custom DialogStyle theme is applied on
        // the normal frame.
        setStyle(0, R.style.DialogStyle)

        // The safe cast leaves trivia null if the argument is absent or of another type, and the
        // type 1 branch then shows nothing.
        this.trivia = arguments?.getSerializable("trivia_item") as? TriviaEntity?
        this.type = arguments?.getInt("type")
        this.role = arguments?.getBoolean("role")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_create_trivia, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With role missing or false, the inflated layout stays as is and no click handlers are
        // attached.
        val role = role ?: return

        if (role == false) {
            return
        }

        // Only types 0 and 1 are handled; any other value leaves the view untouched.
        when (type) {
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.lt_create_trivia)
                    .setOnClickListener(::onSkipClick)
                requireView().findViewById<ImageView>(R.id.lt_cancel)
                    .setOnClickListener(::onCloseClick)
            }

            1 -> {
                trivia?.let { trivia ->
                    requireView().findViewById<NormalTextView>(R.id.tv_quiz).text =
                        trivia.question

                    requireView().findViewById<NormalTextView>(R.id.tv_quiz).visibility =
                        View.VISIBLE

                    // Stage 1 selects the trivia_awesome title and every other stage the
                    // trivia_number title, both formatted with serial_number.
                    if (trivia.stage == 1) {
                        requireView().findViewById<SemiBoldTextView>(R.id.tv_title).text =
                            getString(R.string.trivia_awesome, trivia.serial_number)
                    } else {
                        requireView().findViewById<SemiBoldTextView>(R.id.tv_title).text =
                            getString(R.string.trivia_number, trivia.serial_number)
                    }

                    // For the first trivia the counts are hidden and the button offers a retry,
                    // which reports action 1 just like the create action.
                    if (trivia.serial_number == 1) {
                        requireView().findViewById<NormalTextView>(R.id.tv_content)
                            .visibility = View.GONE
                        requireView().findViewById<SemiBoldTextView>(R.id.lt_create_bt_text)
                            .visibility = View.GONE
                        requireView().findViewById<SemiBoldTextView>(R.id.tv_show)
                            .visibility = View.VISIBLE
                        requireView().findViewById<SemiBoldTextView>(R.id.tv_show).text =
                            getString(R.string.show_trivia_second, trivia.serial_number)

                        requireView().findViewById<LinearLayout>(R.id.lt_create_trivia)
                            .setOnClickListener(::onRetryClick)
                    } else {
                        // Each count is written as, for example, "3 pessoas", and these exact
                        // strings are used below to size the bold spans.
                        val errorBoostCount = "${trivia.error_count.toString()} pessoas"
                        val correctBoostCount = "${trivia.correct_count.toString()} pessoas"

                        val errorCorrectText = getString(
                            R.string.correct_error_boost_number,
                            errorBoostCount,
                            correctBoostCount
                        )

                        // Bold both counts inside the formatted text
                        val spannableStringBuilder =
                            SpannableStringBuilder(errorCorrectText)

                        // The first span starts at fixed offset 17, so it relies on the formatted
                        // resource placing the error count there; with "3 pessoas" (9 chars) it
                        // covers 17 to 26.
                        spannableStringBuilder.setSpan(
                            StyleSpan(Typeface.BOLD),
                            17,
                            17 + errorBoostCount.length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )

                        // The second span is measured back from the end. With a 50-char text and
                        // "12 pessoas" (10 chars) it covers 39 to 50, one character before the
                        // count through the end.
                        spannableStringBuilder.setSpan(
                            StyleSpan(Typeface.BOLD),
                            errorCorrectText.length - correctBoostCount.length - 1,
                            errorCorrectText.length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                        requireView().findViewById<NormalTextView>(R.id.tv_content).text =
                            spannableStringBuilder

                        requireView().findViewById<SemiBoldTextView>(R.id.lt_create_bt_text)
                            .visibility = View.GONE
                        requireView().findViewById<SemiBoldTextView>(R.id.tv_show)
                            .visibility = View.VISIBLE

                        if (trivia.bottom_count) {
                            // The back button and outside taps are disabled for the countdown, and
                            // showDefaultState turns them back on.
                            isCancelable = false
                            requireView().findViewById<LinearLayout>(R.id.lt_create_trivia)
                                .setBackgroundResource(R.drawable.bg_corner_white_66)
                            requireView().findViewById<NormalTextView>(R.id.tv_content)
                                .visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.llayout_tips).visibility =
                                View.VISIBLE
                            // 15000 ms in total with a tick every 1000 ms, after which onFinish
                            // restores the default state.
                            countDownTimer = object : CountDownTimer(15000, 1000) {
                                override fun onTick(seconds: Long) {
                                    // The nullable view is used so that a tick arriving without a
                                    // view changes nothing instead of throwing.
                                    view?.findViewById<SemiBoldTextView>(R.id.tv_show)?.let {
                                        // onTick receives the milliseconds remaining, so 14000 is
                                        // shown as 14 seconds.
                                        it.text = getString(
                                            R.string.lt_no_surf_next,
                                            this@TriviaDialogFragment.trivia?.serial_number.toString(),
                                            (seconds / 1000).toInt()
                                        )
                                    }
                                }

                                override fun onFinish() {
                                    onCountdownFinished()
                                }
                            }
                            countDownTimer?.start()
                        } else {
                            // Without bottom_count the counts are shown and the dialog goes
                            // straight to its unlocked state.
                            showDefaultState()
                        }
                    }
                } ?: return
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dialog?.let { dialog ->
            dialog.window?.let { window ->
                val attributes = window.attributes
                // Stretches the window to the full screen width, with no dimming behind it, and
                // anchors it at the bottom.
                attributes.width = ScreenUtils.getScreenWidth(context)
                attributes.dimAmount = 0f
                window.attributes = attributes
                window.setGravity(Gravity.BOTTOM)
            }
        }
    }

    private fun onCountdownFinished() {
        showDefaultState()
    }

    private fun showDefaultState() {
        // Clearing the field is what lets dismiss close the dialog again; it is not cancelled here
        // because it has either finished or never started.
        countDownTimer = null

        isCancelable = true

        requireView().findViewById<LinearLayout>(R.id.llayout_tips).visibility = View.GONE

        // Swaps the white countdown background for the green one and replaces any retry handler
        // with the create action.
        requireView().findViewById<LinearLayout>(R.id.lt_create_trivia)
            .setBackgroundResource(R.drawable.bg_corner_green_fe)

        requireView().findViewById<SemiBoldTextView>(R.id.tv_show).text =
            getString(R.string.show_trivia_second, trivia?.serial_number)

        requireView().findViewById<LinearLayout>(R.id.lt_create_trivia)
            .setOnClickListener(::onCreateTriviaClick)

        requireView().findViewById<ImageView>(R.id.lt_cancel)
            .setOnClickListener(::onCancelClick)
    }

    private fun onCreateTriviaClick(v: View) {
        // Action code 1 is the same one the retry path sends, with the current trivia.
        listener?.onAction(1, trivia)
        dismiss()
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun onRetryClick(v: View) {
        listener?.onAction(1, trivia)
        dismiss()
    }

    private fun onSkipClick(v: View) {
        // Type 0's button reports onCancel rather than an action.
        listener?.onCancel()
        dismiss()
    }

    override fun onDetach() {
        super.onDetach()

        // Cancelling stops a later onFinish from calling showDefaultState, whose requireView calls
        // would throw once the fragment has no view.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    interface OnTriviaActionListener {
        fun onCancel()
        fun onAction(type: Int, trivia: TriviaEntity?)
    }

    override fun dismiss() {
        // The dialog stays open while the countdown is running
        countDownTimer?.let {
            return
        }
        super.dismiss()
    }
}
