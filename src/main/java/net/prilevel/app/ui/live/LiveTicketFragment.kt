/*
 * Shows a bottom sheet with the details of a scheduled live broadcast and, for a paid broadcast,
 * runs in-app billing for its ticket. `newInstance` stores the broadcast entity in the arguments,
 * `onCreate` reads it back, and `onViewCreated` fills the views and starts billing only when the
 * broadcast is paid. Billing results leave the fragment as `PurchaseResultEvent`s on the default
 * EventBus. The purchase buttons post `PurchaseRequestEvent`s instead of calling billing directly,
 * and `launchPurchase` and `acknowledgePurchase` are the public ways back into the billing
 * manager. `liveEntity` must be set in `onCreate` before any view or billing code reads it, and
 * the manager is released in `onDestroy`.
 */
package net.prilevel.app.ui.live

import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.common.AnalyticsLogger
import app.common.UserSession
import app.util.setSuperscriptPrice
import app.util.setVisibleOrGone
import billing.BillingListener
import billing.BillingManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomsheet.BottomSheetBehavior
import event.PurchaseRequestEvent
import event.PurchaseResultEvent
import java.text.SimpleDateFormat
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_live_ticket.*
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.widget.mediapick.utils.DensityUtils
import org.greenrobot.eventbus.EventBus

class LiveTicketFragment : Fragment() {

    private var peekHeight: Int = 0
    private var billingClient: BillingManager? = null

    /**
     * The px value from `heightPixels / 5` (integer division) goes through `px2dp`, has 18
     * subtracted, and is converted back to px. If `px2dp` divides by density, then on a 1920px
     * screen at density 3 this gives 384px, 128dp, 110dp and finally 330px.
     */
    private fun initBottom() {
        // Peek height: a fifth of the screen height, less 18dp
        peekHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            DensityUtils.px2dp(context, resources.displayMetrics.heightPixels / 5) - 18,
            resources.displayMetrics
        ).toInt()

        val bottomSheetBehavior =
            BottomSheetBehavior.from(cl_root)
        // With hiding disabled, the sheet cannot be swiped away and stays at least at the peek
        // height.
        bottomSheetBehavior.setHideable(false)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        bottomSheetBehavior.setPeekHeight(peekHeight)
        // Fades the sheet root in from fully transparent over 500 ms.
        val anim = ObjectAnimator.ofFloat(cl_root, "alpha", 0f, 1f)
        anim.duration = 500
        anim.start()
    }


    /**
     * Holds the store price of the first SKU returned by the query; it stays null until that query
     * succeeds.
     */
    var price: String? = null

    /**
     * Registers only the ticket product id, so every SKU query and purchase here concerns that one
     * ticket. The `isSelf` flag passed to each callback is never checked.
     */
    private fun setupBilling() {
        val skuList = arrayOf(liveEntity.ticket_product_id)
        BillingManager.setDebug(false)
        BillingManager.setProductIds(skuList, null)
        billingClient = BillingManager.getInstance().setListener(activity, object : BillingListener() {

            override fun onPurchaseSuccess(list: List<Purchase>, isSelf: Boolean) {
                super.onPurchaseSuccess(list, isSelf)
                Log.e("billing", "ticket=======onPurchaseSuccess====list=$list")
                // Posts one event per purchase, tagged with the channel and ticket ids so
                // subscribers can match it to this broadcast. Analytics receives the broadcaster's
                // guid from the entity.
                for (purchase in list) {
                    EventBus.getDefault().post(
                        PurchaseResultEvent(
                            purchase,
                            liveEntity.channel_id,
                            liveEntity.ticket_product_id
                        )
                    )
                    AnalyticsLogger.purchaseSuccess(liveEntity.user_info.guid, purchase)
                }
            }

            override fun onSetupSuccess(isSelf: Boolean) {
                super.onSetupSuccess(isSelf)
                Log.e("billing", "ticket=======onSetupSuccess====")
                // When the connection is ready, already owned purchases are posted as the same
                // event as a new purchase, so subscribers handle both alike. No analytics call is
                // made here.
                val purchases = billingClient?.queryPurchases(activity)
                purchases?.let { listt ->
                    listt.forEach {
                        EventBus.getDefault().post(
                            PurchaseResultEvent(
                                it,
                                liveEntity.channel_id,
                                liveEntity.ticket_product_id
                            )
                        )
                    }
                }
            }

            override fun onQuerySuccess(skuType: String, list: List<SkuDetails>, isSelf: Boolean) {
                super.onQuerySuccess(skuType, list, isSelf)
                Log.e("billing", "ticket=======onQuerySuccess====list=$list")
                // Only the first SKU is read. The price is copied to the fragment, to the entity
                // and to both price views.
                if (list.isNotEmpty()) {
                    list[0].run {
                        this@LiveTicketFragment.price = getPrice()
                        liveEntity.ticket_price = getPrice()
                        showPrice(getPrice())
                    }
                }
            }

            override fun onFail(tag: BillingManager.Tag, responseCode: Int, isSelf: Boolean) {
                super.onFail(tag, responseCode, isSelf)
                Log.e(
                    "billing",
                    "ticket=======onFail=====responseCode=" + responseCode + " tag=" + tag.name + " isself=" + isSelf
                )
                // A user cancellation and any failed SKU query leave the panels unchanged, so a
                // failed price lookup keeps the previously shown price. Analytics records every
                // failure, cancellations included.
                if (responseCode != BillingResponseCode.USER_CANCELED) {
                    if (BillingManager.Tag.QUERY != tag) {
                        showError()
                    }
                }
                AnalyticsLogger.purchaseFail(UserSession.getGuid(context), responseCode)
            }

            override fun onError(tag: BillingManager.Tag, isSelf: Boolean) {
                super.onError(tag, isSelf)
                AnalyticsLogger.purchaseError(UserSession.getGuid(context), tag.name)
                // Follows the same rule as `onFail`: query errors do not switch to the error
                // panel.
                if (BillingManager.Tag.QUERY != tag) {
                    showError()
                }
            }


            override fun onConsumeSuccess(purchaseToken: String, isSelf: Boolean) {
                super.onConsumeSuccess(purchaseToken, isSelf)
                Log.e("billing", "ticket=======onConsumeSuccess====purchaseToken=$purchaseToken")
            }
        }).start(activity)
    }

    /**
     * Called from the close button: shows the purchase panel and hides the error and info panels.
     */
    private fun showPurchaseState(view: View) {
        group_purchase.visibility = View.VISIBLE
        group_error.visibility = View.GONE
        group_info.visibility = View.GONE

    }

    /**
     * Both purchase buttons post the same request event with the ticket product id and leave
     * starting the flow to whoever handles it.
     */
    private fun onPurchaseClick(view: View) {
        EventBus.getDefault().post(PurchaseRequestEvent(liveEntity.ticket_product_id))
    }

    private fun onSecondPurchaseClick(view: View) {
        EventBus.getDefault().post(PurchaseRequestEvent(liveEntity.ticket_product_id))
    }

    /**
     * The `notNull` delegate throws `IllegalStateException` if this is read before `onCreate`
     * assigns it.
     */
    private var liveEntity: BroadCastJoinEntity by Delegates.notNull()

    private fun showError() {
        group_purchase.visibility = View.GONE
        group_info.visibility = View.GONE
        group_error.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed argument becomes null through `as?`, and the `!!` then
        // throws. `newInstance` supplies the value under this key.
        liveEntity = (arguments?.getSerializable("channel_entity") as? BroadCastJoinEntity)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_ticket, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // `billingClient` is only set in `setupBilling`, so for a free broadcast it is null and
        // this call does nothing.
        billingClient?.destroy(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBottom()
        // A free broadcast hides price, date and the purchase button and never starts billing. A
        // paid one first shows the price stored on the entity, which the store price replaces once
        // the query returns.
        if (!liveEntity.isPaidLive()) {
            llayout_price.visibility = View.GONE
            llayout_date.visibility = View.GONE
            tv_purchase.visibility = View.GONE
        } else {
            setupBilling()
            showPrice(liveEntity.ticket_price)
        }

        img_shop.visibility = if (liveEntity.is_commerce == 1) View.VISIBLE else View.GONE

        // The info group is visible only when the signed-in user's guid equals the broadcaster's
        // guid.
        group_info.setVisibleOrGone(
            liveEntity.user_info.guid == UserSession.getGuid(App.instance)
        )

        img_avatar.setImageUri(liveEntity.user_info.avatar_small)
        tv_username.text = liveEntity.user_info.username
        tv_content.text = liveEntity.user_info.intro
        tv_title2.text = liveEntity.description
        tv_title.text = liveEntity.title
        img_notify.setImageResource(
            if (liveEntity.is_notify) R.drawable.ic_live_zhi_active else R.drawable.ic_live_zhi_n
        )
        // Builds the abbreviated weekday and day of month, "de", the abbreviated month, 24-hour
        // time, and then the estimated duration. Each formatter uses the default locale and time
        // zone.
        tv_time.text =
            "${SimpleDateFormat("EE, dd").format(liveEntity.scheduled_time)} de ${SimpleDateFormat(
                "MMM"
            ).format(
                liveEntity.scheduled_time
            )}, ${SimpleDateFormat("HH:mm").format(
                liveEntity.scheduled_time
            )} ${liveEntity.estimated_duration}"
        img_close.setOnClickListener {
            showPurchaseState(it)
        }
        tv_purchase.setOnClickListener {
            onPurchaseClick(it)
        }
        tv_purchase2.setOnClickListener {
            onSecondPurchaseClick(it)
        }
    }

    /**
     * Does nothing when billing was never set up.
     */
    fun launchPurchase(ticket: String) {
        billingClient?.purchase(activity, ticket)
    }

    fun showPrice(priceStr: String) {
        // The check on `activity` skips updates once the fragment is detached. An empty string
        // leaves whatever price is already shown.
        if (activity != null && priceStr.isNotEmpty()) {
            tv_price.setSuperscriptPrice(priceStr)
            tv_price2.setSuperscriptPrice(priceStr)
        }
    }

    fun acknowledgePurchase(purchase: Purchase) {
        try {
            // Only purchases in the PURCHASED state are acknowledged, so pending ones are left
            // alone. Any exception is printed and swallowed.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                billingClient?.acknowledge(activity, purchase.purchaseToken)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Stores the entity under the same key that `onCreate` reads, so this is how a valid
         * instance is built.
         */
        fun newInstance(liveEntity: BroadCastJoinEntity): LiveTicketFragment {
            val fragment = LiveTicketFragment()
            val args = Bundle()
            args.putSerializable("channel_entity", liveEntity)
            fragment.arguments = args
            return fragment
        }
    }
}
