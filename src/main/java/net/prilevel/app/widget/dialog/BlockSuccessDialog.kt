/*
 * Shows a full-width, undimmed, bottom-anchored notice after an unfollow or unblock, puts the
 * affected name into the message, and closes when OK is tapped.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import app.common.ScreenUtils
import net.prilevel.app.R
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView

class BlockSuccessDialog(context: Context, val name: String, val action : Int) :
    Dialog(context, R.style.MyDialog) {

    init {
        initView(context, name, action)
    }

    private fun initView(context: Context, name: String, action: Int) {
        setContentView(R.layout.layout_dialog_block_success)
        val window = window
        if (window != null) {
            val params = window.attributes
            params.width = ScreenUtils.getDisplayWidth(context)
            params.dimAmount = 0f
            window.attributes = params
            window.setGravity(Gravity.BOTTOM)
        }

        // An action of 0 picks the unfollow title and message; any other value picks the unblock
        // texts.
        if (action == 0){
            findViewById<SemiBoldTextView>(R.id.tv_title).text = context.getText(R.string.unfollow)
            findViewById<NormalTextView>(R.id.tv_desc).text = context.getString(R.string.you_are_no_longer_following_x, name)
        } else {
            findViewById<SemiBoldTextView>(R.id.tv_title).text = context.getText(R.string.unblock)
            findViewById<NormalTextView>(R.id.tv_desc).text = context.getString(R.string.you_have_successfully_unblocked_x, name)
        }

        findViewById<NormalTextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
        }

    }

}
