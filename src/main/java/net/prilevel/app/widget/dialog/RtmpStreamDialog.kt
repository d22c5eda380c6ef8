/*
 * Shows a dialog fragment holding the user's RTMP server and stream key from the session, with
 * ways to email them through ProfileViewModel, share them to WhatsApp or copy them to the
 * clipboard. A confirmation check enables the mobile stream button, which dismisses the dialog and
 * starts LiveHostActivity with the live's channel id and an rtmp flag of 1. The live entity is
 * kept in the fragment arguments and read only when that button is tapped. Two explanatory strings
 * get spans placed by searching for fixed phrases; if a phrase is absent from the string, that
 * text is shown without the span.
 */
package net.prilevel.app.widget.dialog

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ToastUtils
import app.common.UserSession
import util.ShareUtils
import app.common.Navigator
import constant.Constants
import app.moderation.ProfileViewModel
import app.util.setVisibleOrGone
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.ui.live.LiveHostActivity
import net.prilevel.app.widget.NormalCheckText
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.TypefaceHelper
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The live is kept in the arguments, so the framework can re-create the dialog; its channel id is
 * read later. The context gives strings, sharing and launching the host screen.
 */
class RtmpStreamDialog() : DialogFragment() {
	/**
	 * Storing the entity in arguments rather than in a field lets it survive the fragment being
	 * re-created, because the framework re-creates it through the no-argument constructor.
	 */
	constructor(liveEntity: BroadCastJoinEntity) : this() {
		arguments = Bundle().apply { putSerializable("live", liveEntity) }
	}
	private val mContext: Context get() = requireContext()
	/**
	 * Read again on every access; requireArguments throws if the dialog was built with the
	 * no-argument constructor and no arguments were set.
	 */
	private val liveEntity get() = requireArguments().getSerializable("live") as BroadCastJoinEntity
	/**
	 * Profile view model
	 */
	private val profileViewModel by viewModel<ProfileViewModel>()
	/**
	 * Member methods
	 */
	private fun hasWhatsapp():Boolean{
		// getApplicationInfo throws NameNotFoundException when the package is not installed, so
		// reaching the assignment below means the app is present.
		var hasApp = false
		try {
			mContext.packageManager.getApplicationInfo(Constants.WHATSAPP_PACKAGE, 0)
			hasApp = true
		} catch (e:PackageManager.NameNotFoundException) {
		}
		return hasApp
	}
	/**
	 * User info
	 */
	private val userInfo by lazy { UserSession.getUserInfo(App.instance) }
	/**
	 * Share text
	 */
	private val shareText by lazy {
		// Built once, on first use, from the settings title followed by the server and then the
		// key, each under its own label line, joined with CRLF and with a blank line between
		// sections; the values come from the lazily cached userInfo.
		mContext.getString(R.string.rs_rtmp_settings)+"\r\n"+"\r\n"+mContext.getString(R.string.rs_rtmp_redirect)+":\r\n"+userInfo.stream_server+"\r\n"+"\r\n"+mContext.getString(R.string.rs_rtmp_server_key)+":\r\n"+userInfo.stream_key
	}
	/**
	 * Fragment methods
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		// The dialog window exists by this point, so its height is set to 88% of the screen height
		// from the system display metrics; for a 2000-pixel-tall display that is 1760 pixels.
		super.onActivityCreated(savedInstanceState)
		dialog?.let {
			val window = it.window
			val params = window?.attributes
			val height = Resources.getSystem().displayMetrics.heightPixels
			params?.height = (height * 0.88).toInt()
			window?.attributes = params
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// setStyle only has an effect before the dialog is created, which is why it is called here
		// in onCreate.
		setStyle(STYLE_NORMAL, R.style.DialogCommon)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View{
		return inflater.inflate(R.layout.dialog_rtmp_stream, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		/**
		 * Alter visibility of whatsapp button
		 */
		requireView().findViewById<LinearLayout>(R.id.rs_rtmp_whatsapp).setVisibleOrGone(!hasWhatsapp())
		/**
		 * Set rtmp server
		 */
		requireView().findViewById<NormalTextView>(R.id.rs_rtmp_server_value).text = userInfo.stream_server
		/**
		 * Set stream key
		 */
		requireView().findViewById<NormalTextView>(R.id.rs_rtmp_key_value).text = userInfo.stream_key
		/**
		 * Get toast message (live data)
		 */
		profileViewModel.toastLiveData.observe(viewLifecycleOwner){
			// Empty messages are skipped, so no blank toast is shown.
			if (it.isNotEmpty()){
				ToastUtils.showShort(it)
			}
		}
		/**
		 * Get error message (live data)
		 */
		profileViewModel.errorLiveData.observe(viewLifecycleOwner){
			if (it.isNotEmpty()){
				ToastUtils.showShort(it)
			}
		}
		/**
		 * Send email
		 */
		requireView().findViewById<LinearLayout>(R.id.rs_rtmp_email).setOnClickListener { profileViewModel.sendRtmpInfoToEmail() }
		/**
		 * Share text into whatsapp
		 */
		requireView().findViewById<LinearLayout>(R.id.rs_rtmp_whatsapp).setOnClickListener {
			ShareUtils.shareToWhatsapp(mContext, shareText)
		}
		/**
		 * Copy to clipboard
		 */
		requireView().findViewById<LinearLayout>(R.id.rs_rtmp_clipboard).setOnClickListener {
			ShareUtils.copyToClipboard(mContext, shareText, R.string.rs_rtmp_clipboard_text)
		}
		/**
		 * Toggle check and enable mobile stream button accordingly
		 */
		requireView().findViewById<NormalCheckText>(R.id.rs_check).setOnClickListener {
			// The listener flips the check itself and then copies the new state onto the mobile
			// stream button, so the button is enabled only while the box is checked.
			requireView().findViewById<NormalCheckText>(R.id.rs_check).isChecked = !requireView().findViewById<NormalCheckText>(R.id.rs_check).isChecked
			requireView().findViewById<SemiBoldTextView>(R.id.rs_mobile_stream).isEnabled = requireView().findViewById<NormalCheckText>(R.id.rs_check).isChecked
		}
		/**
		 * Cancel
		 */
		requireView().findViewById<SemiBoldTextView>(R.id.rs_cancel).setOnClickListener { dismiss() }
		/**
		 * Mobile stream button
		 */
		requireView().findViewById<SemiBoldTextView>(R.id.rs_mobile_stream).isEnabled = requireView().findViewById<NormalCheckText>(R.id.rs_check).isChecked
		// The dialog is dismissed first, then the host screen is started with type 0 and rtmp 1
		// for this live's channel; SelectStreamDialog's mobile option sends the same keys with
		// rtmp 0.
		requireView().findViewById<SemiBoldTextView>(R.id.rs_mobile_stream).setOnClickListener {
			dismiss()
			val b = Bundle().also {
				it.putString("channel", liveEntity.channel_id)
				it.putInt("type", 0)
				it.putInt("rtmp", 1)
			}
			val intent = Intent(mContext, LiveHostActivity::class.java)
			intent.putExtras(b)
			mContext.startActivity(intent)
		}
		/**
		 * Warning description
		 */
		val warningString = mContext.getString(R.string.rtmp_stream_warning)
		val spannable = SpannableStringBuilder(warningString)
		// The span length of 10 is the character count of the searched phrase; if the phrase
		// starts at index 25, the span covers indices 25 to 35, with the end excluded.
		val start = warningString.indexOf("não poderá")
		val last = start + 10
		// indexOf returns -1 when the localized string lacks the phrase, and in that case no span
		// is added.
		if (start != -1){
			spannable.setSpan(
				object : ClickableSpan() {
					override fun onClick(widget: View){}

					override fun updateDrawState(ds: TextPaint) {
						ds.typeface = TypefaceHelper.get(App.getInstance(), "fonts/WorkSans-Bold.ttf")
						ds.isUnderlineText = false
					}
				}, start, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
		// LinkMovementMethod is what passes touches to a ClickableSpan; this span has an empty
		// onClick and only restyles its range as bold text without underline.
		requireView().findViewById<NormalTextView>(R.id.rs_rtmp_warning).movementMethod = LinkMovementMethod.getInstance()
		requireView().findViewById<NormalTextView>(R.id.rs_rtmp_warning).text = spannable
		/**
		 * Helper description
		 */
		val helpString = mContext.getString(R.string.rtmp_helper_text)
		val helpSpannable = SpannableStringBuilder(helpString)
		// 18 is the length of the searched phrase, so the link covers exactly that phrase; if the
		// phrase is missing, indexOf gives -1 and no link is set.
		val helpStart = helpString.indexOf("recomendamos o OBS")
		val helpEnd = helpStart + 18
		if (helpStart != -1){
			helpSpannable.setSpan(
				object : ClickableSpan() {
					override fun onClick(widget: View){
						Navigator.openWebView(mContext, "https://obsproject.com/", "")
					}
					override fun updateDrawState(ds: TextPaint) {
						// The link is drawn in a fixed colour and underlined so that it looks
						// tappable.
						ds.color = Color.parseColor("#5458F7")
						ds.isUnderlineText = true
					}
				}, helpStart, helpEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
		requireView().findViewById<NormalTextView>(R.id.rs_rtmp_helper_text).movementMethod = LinkMovementMethod.getInstance()
		requireView().findViewById<NormalTextView>(R.id.rs_rtmp_helper_text).text = helpSpannable
	}
}
