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

/**
 * The mode selects the text set. Only 0 and 1 are handled, and any other value keeps the layout's
 * own text.
 */
class CustomTextDialog(context: Context, mode: Int) : Dialog(context, 2131886420) {

    init {
        initView(context, mode)
    }

    private fun initView(context: Context, mode: Int) {
        setContentView(2131558502)

        val window = window
        if (null != window) {
            val params = window.attributes
            // The dialog spans the full screen width, and dimAmount 0 leaves the screen behind it
            // undimmed.
            params.width = ScreenUtils.getScreenWidth(context)
            params.dimAmount = 0f
            window.attributes = params
            window.setGravity(Gravity.CENTER)
        }

        when (mode) {
            0 -> {
                findViewById<BoldTextView>(R.id.ss_title).text = context.getString(2131821529)
                findViewById<SemiBoldTextView>(R.id.ss_desc).text = context.getString(2131821528)
                findViewById<NormalTextView>(R.id.ss_hint).text = context.getString(2131821527)
            }
            1 -> {
                findViewById<BoldTextView>(R.id.ss_title).text = context.getString(2131821533)
                findViewById<SemiBoldTextView>(R.id.ss_desc).text = context.getString(2131821532)
                findViewById<NormalTextView>(R.id.ss_hint).text = context.getString(2131821531)
            }
        }

        // This view only dismisses the dialog and reports nothing back.
        findViewById<View>(R.id.ss_mobile_stream).setOnClickListener {
            dismiss()
        }
    }
}
