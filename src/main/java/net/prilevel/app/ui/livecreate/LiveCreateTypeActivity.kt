/*
 * Lets the user choose between a free and a paid live session. Tapping a type card selects it,
 * clears the other card and reveals the matching start button. The start button opens
 * LiveCreateHomeActivity with LIVE_CREATE_TYPE 0 for free or 1 for paid, under request code 0.
 * When that screen returns RESULT_OK for request 0, this screen finishes too.
 */
package net.prilevel.app.ui.livecreate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.common.ScreenUtils
import constants.IntentExtras
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import net.prilevel.app.widget.SemiBoldTextView
import app.util.hide
import app.util.show

class LiveCreateTypeActivity : BaseActivity() {

    /**
     * Layout id of the chosen type card, null until the user taps one.
     */
    private var selectedId: Int? = null

    override fun initStatusBar() {
        ScreenUtils.setStatusBarLightMode(this, true)
    }

    override fun initViews() {
        super.initViews()
        findViewById<FrameLayout>(R.id.live_creating_free).setOnClickListener { onFreeTypeClick(it) }
        findViewById<FrameLayout>(R.id.live_creating_paid).setOnClickListener { onPaidTypeClick(it) }
        findViewById<LinearLayout>(R.id.live_create_free_live).setOnClickListener { onFreeLiveClick(it) }
        findViewById<LinearLayout>(R.id.live_create_paid_live).setOnClickListener { onPaidLiveClick(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // Only an OK result for request code 0, the code both start buttons use, closes this
            // screen. A cancelled result keeps it open so the user can choose again.
            Activity.RESULT_OK -> when (requestCode) {
                0 -> finish()
            }
        }
    }

    override fun createLayout() = R.layout.activity_live_create_type

    /*region ClickAction*/
    private fun onFreeTypeClick(view: View) {
        if (selectedId == null || selectedId != R.id.live_creating_free) {
            selectedId = R.id.live_creating_free
            view.isSelected = true
        }
        findViewById<SemiBoldTextView>(R.id.live_creating_new).isSelected = false
        findViewById<FrameLayout>(R.id.live_creating_paid).isSelected = false

        findViewById<View>(R.id.live_create_free_live).show()
        findViewById<View>(R.id.live_create_paid_live).hide()
    }

    /**
     * live_creating_new is selected only when switching to paid. Tapping paid again leaves it as
     * it was, while a free tap always clears it.
     */
    private fun onPaidTypeClick(view: View) {
        if (selectedId == null || selectedId != R.id.live_creating_paid) {
            selectedId = R.id.live_creating_paid
            view.isSelected = true
            findViewById<SemiBoldTextView>(R.id.live_creating_new).isSelected = true
        }
        findViewById<FrameLayout>(R.id.live_creating_free).isSelected = false

        findViewById<View>(R.id.live_create_paid_live).show()
        findViewById<View>(R.id.live_create_free_live).hide()
    }

    private fun onFreeLiveClick(view: View) {
        val bundle = Bundle()
        bundle.putInt(IntentExtras.LIVE_CREATE_TYPE, 0)
        startActivityForResult(LiveCreateHomeActivity::class.java, bundle, 0)
    }

    private fun onPaidLiveClick(view: View) {
        val bundle = Bundle()
        bundle.putInt(IntentExtras.LIVE_CREATE_TYPE, 1)
        startActivityForResult(LiveCreateHomeActivity::class.java, bundle, 0)
    }
    /*endregion*/
}
