/*
 * Shows a plain dialog with two ways to host a live. The RTMP option opens RtmpStreamDialog on the
 * activity's supportFragmentManager and then closes this dialog. The mobile option closes it and
 * starts LiveHostActivity with the channel id, type 0 and rtmp 0. Views are bound in init, so the
 * dialog can be shown as soon as it is constructed.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.prilevel.app.R
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.ui.live.LiveHostActivity
import net.prilevel.app.widget.SemiBoldTextView

class SelectStreamDialog(private val mContext: AppCompatActivity, private val liveEntity: BroadCastJoinEntity):Dialog(mContext, R.style.DialogCommon) {
	init {
		setContentView(R.layout.dialog_select_stream)
		/**
		 * Via embedded RTMP button
		 */
		findViewById<SemiBoldTextView>(R.id.ss_rtmp).setOnClickListener {
			RtmpStreamDialog(liveEntity).show(mContext.supportFragmentManager, RtmpStreamDialog::class.java.simpleName)
			dismiss()
		}
		/**
		 * Cancel button
		 */
		findViewById<SemiBoldTextView>(R.id.ss_cancel).setOnClickListener { dismiss() }
		/**
		 * Via mobile phone button
		 */
		findViewById<SemiBoldTextView>(R.id.ss_mobile_stream).setOnClickListener {
			dismiss()
			val b = Bundle().also {
				it.putString("channel", liveEntity.channel_id)
				it.putInt("type", 0)
				it.putInt("rtmp", 0)
			}
			val intent = Intent(context, LiveHostActivity::class.java)
			intent.putExtras(b)
			context.startActivity(intent)
		}
	}
}
