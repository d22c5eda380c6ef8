/*
 * Shows a gift hint in one of two looks, chosen by showUpdate: a full-width sheet pinned to the
 * bottom, or a card inset 30dp on each side with its own title, message, text colour, button
 * margin and button label. Both looks format a message around the user's current coin amount and
 * set that amount in a semibold face. Both close on the close icon or the main button, but only
 * the main button also notifies onDismissListener.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.MetricAffectingSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.ScreenUtils
import app.common.UserSession
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.TypefaceHelper

class GiftTipsDialog(
    context: Context,
    showUpdate: Boolean = false,
    private val onDismissListener: SubstituteListDialog.OnDismissListener? = null
) : Dialog(context, R.style.GiftTipsDialogStyle) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    init {
        setContentView(R.layout.dialog_gift_tips)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window?.apply {
            val layoutParams = attributes
            // The window always spans the full screen width. Bottom gravity is applied only to the
            // sheet look; the card keeps the placement from the dialog style.
            layoutParams.width = ScreenUtils.getScreenWidth(context)
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
            if (!showUpdate) {
                setGravity(Gravity.BOTTOM)
            }
        }
        if(showUpdate) {
            findViewById<ConstraintLayout>(R.id.gift_tip_root).also { root ->
                val params = root.layoutParams as FrameLayout.LayoutParams
                params.leftMargin = ScreenUtils.dpToPx(context, 30F)
                params.rightMargin = ScreenUtils.dpToPx(context, 30F)
                root.layoutParams = params
                root.setBackgroundResource(R.drawable.bg_gift_tips_card)
            }
            findViewById<SemiBoldTextView>(R.id.gift_tip_title).text =
                context.getString(R.string.send_gift_title_hint)
        }
        val coin = UserSession.getCoin(App.instance)
        val stringRes =
            if (showUpdate) R.string.coins_given_tips else R.string.send_gift_tips
        val substitutePattern = context.getString(stringRes, coin)
        val builder = SpannableStringBuilder(substitutePattern)
        // The semibold span covers the first place the coin string appears in the formatted
        // message.
        val startIndex = builder.indexOf(coin)
        val endIndex = startIndex + coin.length
        builder.setSpan(object : MetricAffectingSpan() {
            override fun updateDrawState(tp: TextPaint) {
                tp.typeface = TypefaceHelper.get(App.getInstance(), "fonts/WorkSans-SemiBold.ttf")
            }

            // The typeface is set for measuring as well as drawing, so the measured width of the
            // amount matches what is drawn.
            override fun updateMeasureState(textPaint: TextPaint) {
                textPaint.typeface = TypefaceHelper.get(
                    App.getInstance(),
                    "fonts/WorkSans-SemiBold.ttf"
                )
            }
        }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<NormalTextView>(R.id.gift_tip_des).also { des ->
            des.movementMethod = LinkMovementMethod()
            des.text = builder
            des.setTextColor(Color.parseColor(if (showUpdate) "#4E4B66" else "#202020"))
        }
        // Like back or an outside tap, the close icon dismisses the dialog without calling
        // onDismissListener.
        findViewById<ImageView>(R.id.gift_tip_close).setOnClickListener {
            dismiss()
        }
        findViewById<BoldTextView>(R.id.gift_tip_button).also { button ->
            if (showUpdate) {
                val params = button.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = ScreenUtils.dpToPx(App.instance, 32F)
                button.layoutParams = params
                button.text = context.getString(R.string.send_gift_ok)
            }
            button.setOnClickListener {
                // The dialog is dismissed before the listener is notified, so the listener runs
                // while the dialog is already closing.
                dismiss()
                onDismissListener?.onDismiss()
            }
        }
    }
}
