/*
 * Builds a modal warning with a row of paid-user avatars, a "+N" badge and a description whose
 * recipient address is a tappable mail link, then reports which button was chosen. The constructor
 * does all the building, so the caller only needs to set listener before the dialog is shown.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.common.Navigator
import app.util.DensityUtil
import app.util.show
import app.util.loadImageWithPlaceholder
import net.prilevel.app.R
import net.prilevel.app.entry.LiveEditResultEntity
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView

class DeleteWaningDialog(private val mContext: Context, private val deleteResult: LiveEditResultEntity) :
    Dialog(mContext, R.style.CenterDialogStyle) {
    /**
     * Inset on every side of each avatar, so its bg_paid_user_avatar background shows around the
     * loaded image.
     */
    private val padding = DensityUtil.dp(2)

    // Called with true when send is tapped, false when cancel is tapped
    var listener: ((Boolean) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_delete_warning)
        buildPaidUser()
        buildDes()
        findViewById<SemiBoldTextView>(R.id.dialog_ld_cancel).setOnClickListener {
            listener?.invoke(false)
            dismiss()
        }
        findViewById<SemiBoldTextView>(R.id.dialog_ld_send).setOnClickListener {
            listener?.invoke(true)
            dismiss()
        }
        // Together these stop back presses and outside taps from closing the dialog, so the user
        // has to pick one of the two buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun buildDes() {
        val email = deleteResult.recipient
        val substitutePattern = mContext.getString(R.string.live_paid_delete_failed_des, email)
        val builder = SpannableStringBuilder(substitutePattern)
        // The span covers the first occurrence of the address in the formatted text. If the
        // address is not found, indexOf returns -1 and the text is shown without a link.
        val startIndex = builder.indexOf(email)
        val endIndex = startIndex + email.length
        if (startIndex != -1) {
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Navigator.sendEmail(mContext, email)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#4E4B66")
                    ds.isUnderlineText = true
                }
            }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<NormalTextView>(R.id.dialog_ld_des).apply {
            // LinkMovementMethod passes touches on to the ClickableSpan. Without it the address
            // would look like a link but would not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = builder
        }
    }

    private fun buildPaidUser() {
        // With more than five paid users, the badge counts the users beyond the four avatars that
        // are drawn. For example, a count of 9 shows "+5".
        if (deleteResult.paid_user_count > 5) {
            findViewById<FrameLayout>(R.id.dialog_ld_paid_user_more).show()
            findViewById<NormalTextView>(R.id.dialog_ld_paid_user_count).text =
                "+${deleteResult.paid_user_count - 4}"
        }
        val paid_user_avatars = deleteResult.paid_user_avatars
        // Only four avatars are drawn while the badge is visible. Otherwise every URL in the list
        // gets an avatar, however many there are.
        if (deleteResult.paid_user_count > 5 && paid_user_avatars.size >= 5) {
            paid_user_avatars.take(4).forEachIndexed { index, url ->
                loadAvatar(index, url)
            }
        } else {
            paid_user_avatars.forEachIndexed { index, url ->
                loadAvatar(index, url)
            }
        }
    }

    private fun loadAvatar(index: Int, url: String) {
        ImageView(mContext).apply {
            id = index
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.bg_paid_user_avatar)
        }.also {
            val params = LinearLayout.LayoutParams(DensityUtil.dp(41), DensityUtil.dp(41))
            // A negative end margin of 21dp on a 41dp view makes each avatar overlap the next one
            // by about half its width.
            params.marginEnd = 0 - DensityUtil.dp(21)
            findViewById<LinearLayout>(R.id.dialog_ld_paid_user).addView(it, index, params)
            it.loadImageWithPlaceholder(mContext, url)
        }
    }
}
