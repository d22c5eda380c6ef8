/*
 * A bottom-anchored dialog asks the user to confirm blocking or unblocking an audience member,
 * filling its text and avatar from the AudienceEntity. Confirming does not block anything itself:
 * it posts a BlockEvent carrying the type, the entity and the channel to the default EventBus and
 * then dismisses, leaving the work to subscribers.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View

import app.common.ScreenUtils
import events.BlockEvent

import net.prilevel.app.R
import net.prilevel.app.entry.AudienceEntity
import net.prilevel.app.widget.FrescoImageView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView

import org.greenrobot.eventbus.EventBus

class UserConfirmDialog(context: Context, audience: AudienceEntity, type: Int,
                        val channel: String) : Dialog(context, R.style.DialogFullscreenStyle_Dim) {
    init {
        initView(context, audience, type)
    }

    private fun initView(context: Context, entity: AudienceEntity, type: Int) {
        setContentView(R.layout.dialog_block_unblock)
        // window can be null, and then the width, dim and gravity settings are skipped.
        val dialogWindow = window
        if (dialogWindow != null) {
            val params = dialogWindow.attributes
            params.width = ScreenUtils.getScreenWidth(context)
            params.dimAmount = 0f
            dialogWindow.attributes = params
            dialogWindow.setGravity(Gravity.BOTTOM)
        }
        // The unblock description is filled in for both types and is only hidden for a block.
        findViewById<NormalTextView>(R.id.tv_desc).text = "Tem certeza que quer desbloquear ${entity.first_name} ${entity.last_name} (@${entity.username})? Elx poderá entrar na live novamente."
        findViewById<FrescoImageView>(R.id.iv_avatar).setImageUri(entity.avatar)

        // Type 1 confirms an unblock, anything else a block
        if (type == 1) {
            findViewById<SemiBoldTextView>(R.id.tv_title).text = "Confirmar desbloqueio"
            findViewById<NormalTextView>(R.id.tv_desc).visibility = View.VISIBLE
            findViewById<SemiBoldTextView>(R.id.tv_action).text = "Desbloquear ${entity.first_name} ${entity.last_name}"
        } else {
            findViewById<SemiBoldTextView>(R.id.tv_title).text = "Confirmar bloqueio"
            // INVISIBLE keeps the description's space in the layout, so the dialog's height is the
            // same for both types.
            findViewById<NormalTextView>(R.id.tv_desc).visibility = View.INVISIBLE
            findViewById<SemiBoldTextView>(R.id.tv_action).text = "bloqueio ${entity.first_name} ${entity.last_name}"
        }
        findViewById<View>(R.id.card_confirm).setOnClickListener {
            // The event carries the same type as the dialog, so a subscriber can tell an unblock
            // (1) from a block; it is posted before the dialog is dismissed.
            EventBus.getDefault().post(BlockEvent(type, entity, channel))
            dismiss()
        }
    }
}
