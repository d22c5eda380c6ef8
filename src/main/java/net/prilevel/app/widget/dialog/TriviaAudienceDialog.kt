/*
 * A bottom-anchored, full-width dialog shows one of three trivia texts chosen by the constructor's
 * type: 3 shows a guide, 2 a first-look notice, and any other value a legal agreement with a
 * tappable term link. Everything is set up once in the init block: inflate into a FrameLayout
 * root, size the window, then fill title, description and buttons for that type. Only the
 * agreement variant talks to the optional TriviaTermListener, reporting term taps, agreement and
 * refusal; the other variants just dismiss themselves.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import app.util.Loggable
import app.util.hide
import app.util.show

import kotlinx.android.synthetic.main.dialog_trivia_audience.*

import net.prilevel.app.R

class TriviaAudienceDialog(
    mContext: Context,
    val type: Int,
    private val listener: TriviaTermListener?
) : Dialog(mContext, R.style.DialogFullscreenStyle_Dim), Loggable {

    /**
     * The layout is inflated into this root and attached to it, and the root becomes the content
     * view.
     */
    private val root: ViewGroup = FrameLayout(mContext)

    init {
        View.inflate(context, R.layout.dialog_trivia_audience, root)
        setContentView(root)
        // Types 2 and above may be closed by tapping outside or pressing back
        setCanceledOnTouchOutside(type >= 2)
        setCancelable(type >= 2)
        window?.apply {
            attributes = attributes.apply {
                // This width is replaced right after by setLayout with MATCH_PARENT.
                width = Resources.getSystem().displayMetrics.widthPixels
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // A value of 0 turns off dimming behind the dialog even though the style is a dim
                // one.
                dimAmount = 0f
            }
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        // Both negative controls start out as plain dismissals; the agreement branch later
        // replaces the text's listener.
        dta_negative_text.setOnClickListener { onNegativeClicked() }
        dta_negative_img.setOnClickListener { onNegativeClicked() }

        when (type) {
            3 -> {  // TRIVIA GUIDE PERIOD
                dta_title.setText(R.string.trivia_guild_question)
                var termString = mContext.getString(R.string.trivia_guide_msg)
                val spannableStringBuilder = SpannableStringBuilder(termString)
                termString = mContext.getString(R.string.trivia_non_player_warning)
                val index = spannableStringBuilder.indexOf(termString)
                // indexOf returns -1 when the warning is not in the guide text, and then nothing
                // is bolded; if it starts at 10 and is 20 long, characters 10 to 30 are bold.
                if (index > -1) {
                    spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), index, index + termString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // No clickable span is added here, so the movement method has no link to act on.
                dta_des.movementMethod = LinkMovementMethod.getInstance()
                dta_des.setText(spannableStringBuilder)

                dta_positive_text.setText(mContext.getString(R.string.trivia_agree_term))

                dta_negative_img.show()
                dta_negative_text.hide()

                dta_positive.setOnClickListener {
                    dismiss()
                }
            }
            2 -> {  // FIRST LOOK
                dta_title.setText(R.string.trivia_first_look)
                val spannableStringBuilder = SpannableStringBuilder(mContext.getString(R.string.trivia_guide_question))
                var termString = mContext.getString(R.string.trivia_non_player_warning)
                val index = spannableStringBuilder.indexOf(termString)
                if (index > -1) {
                    spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), index, index + termString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                dta_des.movementMethod = LinkMovementMethod.getInstance()
                dta_des.setText(spannableStringBuilder)

                // The button label is the string resource with "!" appended.
                dta_positive_text.setText(mContext.getString(R.string.trivia_entendido) + "!")

                dta_negative_img.show()
                dta_negative_text.hide()
                dta_positive.setOnClickListener {
                    dismiss()
                }
            }
            else -> {  // TRIVIA AUDIENCE AGREEMENT LEGAL
                dta_title.setText(R.string.agreement_terms)

                val termString = mContext.getString(R.string.audience_trivia_content)
                val spannableString = SpannableStringBuilder(termString)
                // All three spans cover the fixed range 45 to 63 whatever the string says, so the
                // string must be at least 63 characters long or setSpan throws.
                spannableString.setSpan(ForegroundColorSpan(Color.BLUE), 45, 63, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener?.onClickTerm()
                    }

                    // The paint turns the link a fixed light blue and drops the underline
                    // ClickableSpan draws by default; the UnderlineSpan below draws an underline
                    // over the same range.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#6FB9EA")
                        ds.isUnderlineText = false
                    }
                }, 45, 63, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(UnderlineSpan(), 45, 63, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // LinkMovementMethod is what passes taps on dta_des to the ClickableSpan above.
                dta_des.movementMethod = LinkMovementMethod.getInstance()
                dta_des.setText(spannableString)
                dta_positive_text.setText(R.string.trivia_agree_term)

                dta_negative_text.show()
                dta_negative_img.hide()
                dta_positive.setOnClickListener {
                    // Agreeing does not dismiss the dialog; it stays open unless something else
                    // closes it.
                    listener?.onAgreeTerm()
                }
                dta_negative_text.setOnClickListener {
                    // The dialog is dismissed before onDisagreeTerm is called.
                    dismiss()
                    listener?.onDisagreeTerm()
                }
                // This runs after setCancelable(type >= 2), so the agreement dialog can never be
                // closed by back or an outside tap, even when type is above 3.
                setCancelable(false)
            }
        }
    }

    private fun onNegativeClicked() {
        dismiss()
    }

    /**
     * Callbacks used only by the agreement variant: onClickTerm fires on a tap on the linked
     * range, onAgreeTerm on the positive button, and onDisagreeTerm after the dialog is dismissed
     * through the negative text.
     */
    interface TriviaTermListener {
        fun onAgreeTerm()
        fun onDisagreeTerm()
        fun onClickTerm()
    }
}
