/*
 * Shows the user's RTMP stream server URL and stream key, and lets the user copy both to the
 * clipboard. initViews asks ProfileViewModel to load the RTMP data and observes its UI state. The
 * two text views are filled each time a state carries rtmp. The copy button reads the text back
 * from those views, so it copies whatever they show at that moment, which is empty before loading
 * completes.
 */
package net.prilevel.app.ui.live

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.common.ScreenUtils
import app.moderation.ProfileViewModel
import kotlinx.android.synthetic.main.activity_rtmp_home.*
import net.prilevel.app.R
import net.prilevel.app.base.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class RtmpHomeActivity : BaseActivity() {
    private val viewModel: ProfileViewModel by viewModel()

    override fun createLayout(): Int = R.layout.activity_rtmp_home

    override fun initStatusBar() {
        ScreenUtils.setTransparent(this)
    }

    override fun initViews() {
        super.initViews()

        // Loading before observing is fine, because LiveData gives its latest value to an observer
        // once the observer becomes active.
        viewModel.loadRtmp()
        viewModel.uiStateLiveData.observe(this) { uiState ->
            uiState.rtmp?.let { rtmp ->
                tv_url.text = rtmp.stream_server
                tv_key.text = rtmp.stream_key
            }
        }

        tv_copy.setOnClickListener {
            handleCopy()
        }
    }

    private fun handleCopy() {
        val streamInfo = StringBuilder()
            .append("RTMP Server URL : ").append(tv_url.text).append("  ")
            .append("RTMP Key : ").append(tv_key.text)
            .toString()
        val clipboardManager =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", streamInfo))
        showToast(getString(R.string.copy_success))
    }
}
