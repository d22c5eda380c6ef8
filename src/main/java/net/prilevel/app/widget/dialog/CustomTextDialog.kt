/*
 * Shows a full-width, undimmed, centred dialog whose title, subtitle and hint come from string
 * resources chosen by mode. Mode 0 uses the cancel texts and mode 1 the confirm texts. Any other
 * mode leaves the texts in the dialog_custom_text layout unchanged. The view is built in the
 * constructor, and the only interaction set up is a tap on ss_mobile_stream, which dismisses the
 * dialog.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import app.common.ScreenUtils
import net.prilevel.app.R
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView

class CustomTextDialog(context: Context, mode: Int) : Dialog(context, R.style.CenterDialogStyle) {

    init {
        initView(context, mode)
    }

    private fun initView(context: Context, mode: Int) {
        setContentView(R.layout.dialog_custom_text)

        val window = window
        if (null != window) {
            val params = window.attributes
            params.width = ScreenUtils.getScreenWidth(context)
            // A dimAmount of 0 keeps the content behind the window at full brightness.
            params.dimAmount = 0f
            window.attributes = params
            window.setGravity(Gravity.CENTER)
        }

        // There is no else branch, so a mode such as 2 sets no text.
        when (mode) {
            0 -> {
                findViewById<BoldTextView>(R.id.ss_title).text = context.getString(R.string.trivia_cancel_title)
                findViewById<SemiBoldTextView>(R.id.ss_desc).text = context.getString(R.string.trivia_cancel_subtitle)
                findViewById<NormalTextView>(R.id.ss_hint).text = context.getString(R.string.trivia_cancel_content)
            }
            1 -> {
                findViewById<BoldTextView>(R.id.ss_title).text = context.getString(R.string.trivia_confirm_title)
                findViewById<SemiBoldTextView>(R.id.ss_desc).text = context.getString(R.string.trivia_confirm_subtitle)
                findViewById<NormalTextView>(R.id.ss_hint).text = context.getString(R.string.trivia_confirm_content)
            }
        }

        // This tap only dismisses the dialog; no result is reported to the caller.
        findViewById<View>(R.id.ss_mobile_stream).setOnClickListener {
            dismiss()
        }
    }
}
