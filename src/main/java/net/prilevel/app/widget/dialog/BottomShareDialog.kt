/*
 * Builds a full-width sheet of share targets in a horizontal RecyclerView backed by
 * ShareTargetAdapter. Each of the four social apps is listed only if its package is installed, and
 * email and copy-link are always added at the end. Tapping a row looks up that row's channel
 * string and passes it, with the dialog's item and index, to the InviteListener, then closes the
 * sheet. initData runs before initView because initView hands the already filled adapter to the
 * list.
 */
package net.prilevel.app.widget.dialog

import app.adapter.ShareTargetAdapter
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ScreenUtils
import listener.InviteListener
import listener.ItemClickListener
import net.prilevel.app.R
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.GetSocialShareEntity

class BottomShareDialog(private val mContext: Context, private val listener: InviteListener?) : Dialog(mContext, R.style.MyDialog), ItemClickListener {

    /**
     * Display labels for the targets, plus the package names that are checked to decide which apps
     * are offered.
     */
    companion object{
        private const val WHATS_APP = "WhatsApp"
        private const val INSTAGRAM = "Instagram"
        private const val FACEBOOK = "Facebook"
        private const val TWITTER = "Twitter"
        private const val EMAIL = "Email"
        private const val MORE = "More"
        private const val LINK = "Copy Link"
        private const val IG_STORY = "IG Story"
        private const val MESSENGER_STORY = "Messenger story"
        private const val FB_STORY = "FB Story"
        private const val FACEBOOK_STORY = "Facebook story"
        private const val MESSENGER = "Messenger"

        private const val WHATSAPP_BUNDLE_ID = "com.whatsapp"
        private const val INSTAGRAM_BUNDLE_ID = "com.instagram.android"
        private const val FACEBOOK_BUNDLE_ID = "com.facebook.katana"
        private const val TWITTER_BUNDLE_ID = "com.twitter.android"
        private const val MESSENGER_BUNDLE_ID  = "com.facebook.orca"
    }

    private var item : BroadCastJoinEntity ? = null
    private var index = 0
    private var branchShareAdapter: ShareTargetAdapter?= null
    /**
     * The adapter's row order matches this list, so onItemClick can map a tapped position straight
     * back to its channel.
     */
    private var branchShareEntityList: MutableList<GetSocialShareEntity> = mutableListOf()

    init {
        this.branchShareEntityList = ArrayList()
        initData()
        initView()
    }

    private fun initData() {
        this.branchShareEntityList = ArrayList()
        branchShareAdapter = ShareTargetAdapter(mContext)
        branchShareAdapter?.setItemClickListener(this)

        // If WhatsApp is the only app installed, the list is WhatsApp, Email, Copy Link, so a tap
        // at position 1 sends the channel "email".
        if (isAppInstalled(WHATSAPP_BUNDLE_ID)) {
            branchShareEntityList.add(GetSocialShareEntity(R.drawable.icn_wts, WHATS_APP, "whatsapp"))
        }
        if (isAppInstalled(INSTAGRAM_BUNDLE_ID)) {
            branchShareEntityList.add(GetSocialShareEntity(R.drawable.icn_ig, INSTAGRAM, "instagram"))
        }
        if (isAppInstalled(FACEBOOK_BUNDLE_ID)) {
            branchShareEntityList.add(GetSocialShareEntity(R.drawable.icn_fb, FACEBOOK, "facebook"))
        }
        if (isAppInstalled(TWITTER_BUNDLE_ID)) {
            branchShareEntityList.add(GetSocialShareEntity(R.drawable.icn_twitter, TWITTER, "twitter"))
        }
        branchShareEntityList.add(GetSocialShareEntity(R.drawable.icn_email, EMAIL, "email"))
        branchShareEntityList.add(GetSocialShareEntity(R.drawable.icn_copy_link, LINK, "copy"))
        branchShareAdapter!!.addAll(branchShareEntityList)
    }

    private fun initView() {
        this.setContentView(View.inflate(mContext, R.layout.layout_dialog_share, null))
        findViewById<RecyclerView>(R.id.branch_list).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = branchShareAdapter
        }
        val window = window
        if (window != null) {
            val params = window.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = ScreenUtils.getScreenWidth(mContext)
            window.attributes = params
        }

    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and the
     * catch turns that into false.
     */
    private fun isAppInstalled(packageName : String): Boolean {
        var installed: Boolean
        var context = this.mContext
        try {
            context.packageManager.getApplicationInfo(packageName, 0)
            installed = true
        } catch (nnfe: PackageManager.NameNotFoundException) {
            installed = false
        }
        return installed
    }

    /**
     * With no listener, a tap does nothing and the sheet stays open.
     */
    override fun onItemClick(i: Int) {
        if (listener != null) {
            val grandChannel = branchShareEntityList[i].inviteChannel
            listener.invite(grandChannel, item, index)
            dismiss()
        }
    }


}
