/*
 * Shows one scheduled live broadcast in a bottom sheet: host avatar and bio, follower counts,
 * price, social links and the start time. newInstance packs the entity, price and purchase flag
 * into the arguments, onCreate reads them into not-null delegated fields, and onViewCreated binds
 * them to views, so those fields are usable only after onCreate. The purchase flag picks between
 * an expanded sheet with a success animation and a collapsed sheet showing title and description.
 * Social icon taps go to the platform's own app when it is installed and the link matches its
 * domain, and to WebViewActivity otherwise; profile and share taps are posted to EventBus.
 */
package net.prilevel.app.ui.live

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.common.ScreenUtils
import app.event.ActionEvent
import events.ShareEvent
import app.util.setSuperscriptPrice
import com.google.android.material.bottomsheet.BottomSheetBehavior
import net.prilevel.app.R
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.ui.WebViewActivity
import net.prilevel.app.widget.FrescoImageView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.gift.CustomLottieView
import net.prilevel.app.widget.mediapick.utils.DensityUtils
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.properties.Delegates

@Suppress("DEPRECATION")
class LiveChannelFragment : Fragment() {

    /**
     * Delegates.notNull throws IllegalStateException if read before it is assigned, and onCreate
     * assigns all three delegated fields, so any code reading them must run after onCreate.
     */
    private val liveEntityDelegate = Delegates.notNull<BroadCastJoinEntity>()
    private var liveEntity by liveEntityDelegate

    private val priceDelegate = Delegates.notNull<String>()
    private var price by priceDelegate

    private val purchaseDelegate = Delegates.notNull<Boolean>()
    private var purchase by purchaseDelegate

    private var peekHeight = 0
    private fun setupBottomSheet(isExpanded: Boolean) {
        // Integer quarter of the screen height in pixels; for example 2400 / 4 = 600, then 600 -
        // 18 = 582 px is handed to px2dp, and the result is treated as dp and turned back into
        // pixels by applyDimension.
        val deviceHeight = resources.displayMetrics.heightPixels / 4
        val height = DensityUtils.px2dp(context, deviceHeight - 18)
        peekHeight = TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                height.toFloat(),
                resources.displayMetrics
            )
            .toInt()

        val cl_root = requireView().findViewById<ConstraintLayout>(R.id.cl_root)
        // BottomSheetBehavior.from throws IllegalArgumentException unless cl_root's layout params
        // carry a BottomSheetBehavior, so the layout must place it in a CoordinatorLayout with
        // that behavior.
        val bottomSheetBehavior = BottomSheetBehavior.from(cl_root)
        // Not hideable, so the user can drag the sheet only between its collapsed and expanded
        // states, never off screen.
        bottomSheetBehavior.setHideable(false)
        bottomSheetBehavior.setState(if (isExpanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED)
        bottomSheetBehavior.setPeekHeight(peekHeight)
        // Fades the sheet root from transparent to opaque over 500 ms each time the sheet is set
        // up.
        ObjectAnimator
            .ofFloat(requireView().findViewById<ConstraintLayout>(R.id.cl_root), "alpha", 0f, 1f)
            .setDuration(500)
            .start()
    }

    private fun isAppInstalled(packageName: String): Boolean {
        return try {
            // getApplicationInfo throws NameNotFoundException when the package is absent; if the
            // fragment has no activity, the safe calls skip the lookup and the method still
            // returns true.
            activity?.packageManager?.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The link is passed to WebViewActivity under the "url" extra key.
     */
    private fun openInWebView(url: String) {
        val intent = Intent(activity, WebViewActivity::class.java)

        val params = Bundle()
        params.putString("url", url)
        intent.putExtras(params)

        startActivity(intent)
    }

    /**
     * Tries a generic ACTION_VIEW for the link first. If nothing resolves it, the link is put into
     * the named package's launch intent instead. If that also fails to resolve, nothing opens. Any
     * exception falls back to the in-app web view, and nothing happens while the fragment is
     * detached.
     */
    private fun openExternalApp(url: String, packageName: String) {
        activity?.let {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (intent.resolveActivity(it.packageManager) != null) {
                    startActivity(intent)
                } else {
                    val launchIntent = it.packageManager.getLaunchIntentForPackage(packageName)
                    launchIntent?.data = Uri.parse(url)
                    if (launchIntent != null && launchIntent.resolveActivity(it.packageManager) != null) {
                        startActivity(launchIntent)
                    }
                }
            } catch (e: Exception) {
                openInWebView(url)
            }
        }
    }

    private fun onProfileClicked() {
        // Action code 5 with the host's guid; EventBus subscribers decide what the code means.
        EventBus.getDefault().post(ActionEvent(5, liveEntity.user_info.guid))
    }

    private fun onShareClicked() {
        EventBus.getDefault().post(ShareEvent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast followed by !! makes a missing or wrongly typed argument throw
        // NullPointerException, so the fragment must be created through newInstance.
        liveEntity = (arguments?.getSerializable("channel_entity") as? BroadCastJoinEntity)!!
        price = (arguments?.getSerializable("price") as? String)!!
        purchase = (arguments?.getSerializable("purchase") as? Boolean)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_live_channel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only is_commerce == 1 shows the shop icon; any other value hides it.
        requireView().findViewById<ImageView>(R.id.img_shop).visibility =
            if (liveEntity.is_commerce == 1) View.VISIBLE else View.GONE

        // purchase state
        if (purchase) {
            requireView().findViewById<CustomLottieView>(R.id.img_success).visibility = View.VISIBLE
            // Purchased viewers get the expanded sheet; title and description are not set in this
            // branch.
            setupBottomSheet(true)
        } else {
            requireView().findViewById<CustomLottieView>(R.id.img_success).visibility = View.GONE

            requireView().findViewById<NormalTextView>(R.id.tv_title).text = liveEntity.title
            // Top padding of 12 dp is applied to the title only in the unpurchased layout.
            requireView().findViewById<NormalTextView>(R.id.tv_title).setPadding(
                0,
                ScreenUtils.dp2px(
                    context,
                    12f
                ), 0, 0
            )
            requireView().findViewById<NormalTextView>(R.id.tv_title2).text =
                liveEntity.description

            setupBottomSheet(false)
        }

        // basic information
        requireView().findViewById<FrescoImageView>(R.id.img_avatar)
            .setImageUri(liveEntity.user_info.avatar_small)
        requireView().findViewById<SemiBoldTextView>(R.id.tv_name).text =
            liveEntity.user_info.username
        requireView().findViewById<NormalTextView>(R.id.tv_content).text =
            liveEntity.user_info.intro
        requireView().findViewById<ImageView>(R.id.img_notify)
            .setImageResource(if (liveEntity.is_notify) R.mipmap.live_notify_active else R.mipmap.live_notify_normal)
        val tv_price: NormalTextView = requireView().findViewById(R.id.tv_price)
        tv_price.setSuperscriptPrice(price)

        // social information
        val userInfo: UserInfoEntity = liveEntity.user_info
        // Count, a space, then the localized label from resources.
        requireView().findViewById<NormalTextView>(R.id.tv_follow).text =
            userInfo.follower_number.toString() + " " + getString(R.string.follower)
        requireView().findViewById<NormalTextView>(R.id.tv_following).text =
            userInfo.following_number.toString() + " " + getString(R.string.following)

        // Each social icon is shown and given a click handler only when its link is non-empty;
        // otherwise the icon keeps the visibility set in the layout.
        if (userInfo.instagram.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.img_ins).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_ins)
                .setOnClickListener {
                    // The lowercased copy is used only for the domain check; the original link is
                    // what gets opened.
                    val lowerUrl: String =
                        userInfo.instagram.lowercase(Locale.getDefault())
                    if (isAppInstalled("com.instagram.android") && lowerUrl.contains("instagram.com/")) {
                        val packageName: String = "com.instagram.android"
                        openExternalApp(userInfo.instagram, packageName)
                    } else {
                        openInWebView(userInfo.instagram)
                    }
                }
        }

        if (userInfo.youtube.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.img_youtube).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_youtube)
                .setOnClickListener {
                    // Either the long youtube.com/ form or the short youtu.be/ form routes to the
                    // YouTube app.
                    if (isAppInstalled("com.google.android.youtube") &&
                        (userInfo.youtube.lowercase(Locale.ROOT).contains("youtube.com/") ||
                                userInfo.youtube.lowercase(Locale.getDefault())
                                    .contains("youtu.be/"))
                    ) {
                        val packageName: String = "com.google.android.youtube"
                        openExternalApp(userInfo.youtube, packageName)
                    } else {
                        openInWebView(userInfo.youtube)
                    }
                }
        }

        if (userInfo.spotify.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.img_spotify).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_spotify)
                .setOnClickListener {
                    // Matched without a trailing slash, so any host containing spotify.com
                    // qualifies, subdomains included.
                    if (isAppInstalled("com.spotify.music") &&
                        userInfo.spotify.lowercase(Locale.getDefault()).contains("spotify.com")
                    ) {
                        val packageName: String = "com.spotify.music"
                        openExternalApp(userInfo.spotify, packageName)
                    } else {
                        openInWebView(userInfo.spotify)
                    }
                }
        }

        // live time information
        requireView().findViewById<NormalTextView>(R.id.tv_time).text =
            SimpleDateFormat("EE, dd").format(liveEntity.scheduled_time) +
                    " de " +
                    SimpleDateFormat("MMM").format(liveEntity.scheduled_time) +
                    ", " +
                    SimpleDateFormat("HH:mm").format(liveEntity.scheduled_time) +
                    " " +
                    liveEntity.estimated_duration
        // Profile and share taps are handed to the EventBus posts in onProfileClicked and
        // onShareClicked rather than handled here.
        requireView().findViewById<SemiBoldTextView>(R.id.tv_profile)
            .setOnClickListener {
                onProfileClicked()
            }
        requireView().findViewById<LinearLayout>(R.id.ll_share)
            .setOnClickListener {
                onShareClicked()
            }
    }

    companion object {
        /**
         * Stores the three values under the exact keys onCreate reads back; String and Boolean are
         * Serializable, so putSerializable accepts them alongside the entity.
         */
        fun newInstance(
            liveEntity: BroadCastJoinEntity,
            price: String,
            purchase: Boolean
        ): LiveChannelFragment {
            val fragment = LiveChannelFragment()
            val bundle = Bundle().apply {
                putSerializable("channel_entity", liveEntity)
                putSerializable("price", price)
                putSerializable("purchase", purchase)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
