/*
 * Shows a full-width, undimmed sheet at the bottom of the screen confirming the result of a live
 * edit. Its message is chosen by the entity's edit type and filled in with the entity's title. It
 * closes on the close icon, on back or on an outside tap.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.res.Resources
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.entry.LiveEditResultEntity
import net.prilevel.app.widget.NormalTextView

class LiveEditResultDialog(
    mContext: AppCompatActivity,
    entity: LiveEditResultEntity
) :
    Dialog(mContext, R.style.BottomDialogStyle), Loggable {

    init {
        setContentView(R.layout.dialog_live_edit_result)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        window?.apply {
            val layoutParams = attributes
            // The width comes from the system display metrics, so it is the full screen width in
            // pixels.
            layoutParams.width = Resources.getSystem().displayMetrics.widthPixels
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.dimAmount = 0.0f/*透明度*/
            attributes = layoutParams
            setGravity(Gravity.BOTTOM)
        }

        findViewById<ImageView>(R.id.dialog_live_edit_success_close).setOnClickListener { dismiss() }

        findViewById<NormalTextView>(R.id.dialog_live_edit_success_des).also {
            it.text =
                when (entity.editType){
                    1 -> mContext.getString(R.string.live_delete_success_des, entity.title)
                    2 -> mContext.getString(R.string.live_edit_paid_result_des, entity.title)
                    3 -> mContext.getString(R.string.live_delete_paid_result_des, entity.title)
                    else -> mContext.getString(R.string.live_edit_success_des, entity.title)
                }
        }
    }
}
