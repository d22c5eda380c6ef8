/*
 * Runs Play Billing purchases of coin packs and ticket products and reports each stage to the
 * screen through one LiveData of ViewState snapshots. Every loading or buying call first goes
 * through connectBilling, which runs its callback only once the billing client is connected. Coin
 * plans come from the wallet server, get store prices attached and are cached, and purchaseProduct
 * looks products up in that cache, so loadRechargePlans must have filled it before a purchase can
 * start. Finished purchases reach the update listener, go to the server for crediting, and are
 * consumed on the store side only after the server returns wallet data. Each successful connection
 * also re-checks owned in-app purchases and feeds them through the same crediting path.
 */
package app.live.room

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api2.WalletApi
import app.common.AnalyticsLogger
import app.common.UserSession
import app.util.Loggable
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.prilevel.app.app.App
import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.CoinBuyEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.UserInfoEntity
import net.prilevel.app.entry.WalletDetailEntity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PayViewModel : ViewModel(), Loggable {

    private val apiService: WalletApi by lazy {
        WalletApi()
    }
    /**
     * Lazy, so the session user is read once, on first use, and later session changes are not seen
     * by this ViewModel.
     */
    private val userInfo: UserInfoEntity by lazy {
        UserSession.getUserInfo(App.instance)
    }
    private val deviceId: String by lazy {
        UserSession.getGuid(App.instance)
    }

    /** [ViewState] for http wallet charge */
    val uiState = MutableLiveData<ViewState>()

    /** wallet charge list */
    private var coinBuyList: List<CoinBuyEntity>? = null
    /** cache Product  */
    private var skuDetailsList: List<SkuDetails>? = null
    /** tickets SkuDetails */
    private var ticketSkuDetails: List<SkuDetails>? = null

    /** purchase source for log */
    private var purchaseSource: String = "liveCreate"
    /** google billing connected status */
    private var connected: Boolean = false

    /**
     * Logs the failure to analytics, then maps the billing code to a user-facing text set as
     * message, not errorMessage; any unlisted code shows the raw code. It uses postValue, so it
     * can be called from billing callbacks on any thread.
     */
    private fun showBillingError(code: Int) {
        AnalyticsLogger.buyFail(userInfo.guid, code, purchaseSource)
        val errorMessage = when (code) {
            BillingClient.BillingResponseCode.USER_CANCELED -> "Transaction Canceled"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ERROR -> "Purchase not processed, please connect to a stable network"
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Purchase not processed, please download the latest version of the app in Google Playstore."
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Purchase not processed, the product you purchased is not yet available."
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Purchase not processed, you already owned the product you're trying to purchase"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Usage of product is not allowed because you havent purchase the product"
            else -> {
                "onError responseCode=$code"
            }
        }
        uiState.postValue(ViewState(message = errorMessage))
    }

    /**
     * google billing lib, purchases result, callback
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    /**
     * google billing lib client
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(App.instance)
        .setListener(purchasesListener)
        .enablePendingPurchases()
        .build()

    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Crediting suspends on a server call, so it runs in a coroutine. An OK result with a null
        // list does not match here and falls through to showBillingError.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            viewModelScope.launch {
                // purchases success, send to server
                consumePurchases(purchases)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancellation skips showBillingError, so no failure analytics are sent from this
            // path. Because it uses value instead of postValue, it must run on the main thread.
            uiState.value = ViewState(errorMessage = "Transaction Canceled")
        } else {
            showBillingError(billingResult.responseCode)
        }
    }

    /**
     * check google billing connect status
     * if not connected, connecting,
     */
    private fun connectBilling(success: (() -> Unit)?) {
        // When already connected, the callback runs at once. Otherwise it runs only after setup
        // reports OK. On failed setup it is never called, and the posted error message is the only
        // result the caller sees.
        if (!connected) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready.
                        connected = true
                        success?.invoke()
                        // check owned purchases
                        viewModelScope.launch(Dispatchers.IO) {
                            // queryPurchases is the blocking form, hence the IO dispatcher. It
                            // returns purchases still owned, for example ones whose consume never
                            // finished, so they are sent to the server and consumed again here.
                            val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                            val purchases = result.purchasesList
                            if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.isNotEmpty()) {
                                consumePurchases(purchases)
                            }
                        }
                    } else {
                        showBillingError(billingResult.responseCode)
                    }
                }

                // Clearing the flag makes the next connectBilling call start a new connection.
                override fun onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    connected = false
                }
            })
        } else {
            success?.invoke()
        }
    }

    /**
     * send token to backend, get latest user info (coin value)
     */
    private suspend fun consumePurchases(purchases: List<Purchase>?) {
        // A null list returns without posting any state.
        if (purchases == null) {
            return
        }
        val consumablePurchases = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        purchases.forEach {
            AnalyticsLogger.purchaseSuccess(userInfo.guid, it)
        }

        // All purchases go to the server in one request. A null result means the server call
        // failed, and then nothing is consumed, so the purchases stay owned and are picked up
        // again on the next successful connection.
        val walletEntity = sendPurchasesToServer(purchases)
        if (walletEntity != null) {
            purchases.forEach {
                AnalyticsLogger.purchaseConsumeSuccess(userInfo.guid, it)
                // ACK/consume all purchases
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(it.purchaseToken)
                    .build()
                // The consume result is ignored. If a consume fails, the purchase stays owned and
                // the check in connectBilling picks it up again.
                billingClient.consumeAsync(consumeParams) { _, _ ->
                    // ignore this result
                }
            }
        }
        // Posted even when walletEntity is null, so observers get a wallet-less state after a
        // failed credit.
        uiState.postValue(ViewState(wallet = walletEntity))
    }

    /**
     * send purchases [purchases] to service,
     * return latest wallet data
     */
    private suspend fun sendPurchasesToServer(purchases: List<Purchase>): WalletDetailEntity? {
        // Each purchase becomes an object holding its raw JSON and signature. For example, two
        // purchases give a two-element array, and the array is sent as one string under "data".
        val listJson = JsonArray()
        purchases.forEach {
            val json = JsonObject()
            json.addProperty("inapp_purchase_data", it.originalJson)
            json.addProperty("inapp_data_signature", it.signature)
            listJson.add(json)
        }
        val post: HashMap<String, String> = hashMapOf()
        post["data"] = listJson.toString()
        // Turns the observer callbacks into a suspending result: success resumes with the wallet
        // data, and failure resumes with null.
        return suspendCoroutine { continuation ->
            apiService.getWalletDetail(post)?.subscribe(object : HttpObserver<HttpResult<WalletDetailEntity>?>() {
                override fun onSuccess(entity: HttpResult<WalletDetailEntity>?) {
                    entity?.data?.let {
                        // The coin balance is stored in the session before the caller resumes, so
                        // later reads of the saved coin already reflect the purchase.
                        UserSession.saveCoin(App.instance, it.coin.toString())
                    }
                    continuation.resume(entity?.data)
                }

                override fun onFail(errorMessage: String) {
                    uiState.postValue(ViewState(errorMessage = errorMessage))
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * fetch wallet charge list from server
     */
    private suspend fun fetchCoinBuyList(): List<CoinBuyEntity>? {
        val post: HashMap<String, Any> = hashMapOf()
        post["type"] = 1

        // Resumes with the plan list on success, or with null after posting the server message as
        // errorMessage.
        return suspendCoroutine { continuation ->
            apiService.getCoinBuyList(post)?.subscribe(object : HttpObserver<HttpResult<List<CoinBuyEntity>>?>() {
                override fun onSuccess(entity: HttpResult<List<CoinBuyEntity>>?) {
                    continuation.resume(entity?.data)
                }

                override fun onFail(errorMessage: String?) {
                    // Unlike the other failure paths, this sets value directly instead of
                    // postValue.
                    uiState.value = ViewState(errorMessage = errorMessage)
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * query google SkuDetails info
     */
    private suspend fun querySkuDetails(skuList: List<String>): List<SkuDetails>? {
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // A non-OK response is shown to the user and gives null. An OK response passes the
        // library's list through, and that list may still lack some of the requested ids.
        return suspendCoroutine { coroutine ->
            billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    showBillingError(billingResult.responseCode)
                    coroutine.resume(null)
                } else {
                    coroutine.resume(skuDetailsList)
                }
            }
        }
    }

    /**
     * load wallet charge list with prices,
     * if not loaded, fetch it and call [querySkuDetails]
     * to fill [CoinBuyEntity.price],
     * else post the cached list
     */
    fun loadRechargePlans() {
        // The cache test uses isNullOrEmpty, so an empty plan list from the server is fetched
        // again on every call.
        if (coinBuyList.isNullOrEmpty()) {
            uiState.value = ViewState(isLoading = true)
            connectBilling {
                // fetch price list
                viewModelScope.launch(Dispatchers.IO) {
                    val buyList = fetchCoinBuyList()
                    if (buyList == null) {
                        // The server error has already been posted, so the loading state is simply
                        // left for that message to replace.
                        return@launch
                    }
                    // 获取价格
                    val simpleSkuList = buyList.map { it.product_id }
                    // Kept in the field so that purchaseProduct can find the SkuDetails for a
                    // chosen plan.
                    skuDetailsList = querySkuDetails(simpleSkuList)
                    buyList.forEach { bean ->
                        val ls = skuDetailsList?: return@forEach
                        // Prices are matched by id. For example, a plan with product_id
                        // "coins_100" takes the price of the SkuDetails whose sku is "coins_100";
                        // a plan with no match keeps its current price.
                        ls.firstOrNull { it.sku == bean.product_id }?.run {
                            this.price?.let { bean.price = it }
                        }
                    }
                    coinBuyList = buyList
                    uiState.postValue(ViewState(coinBuyList = coinBuyList))
                }
            }
        } else {
            uiState.postValue(ViewState(coinBuyList = coinBuyList))
        }
    }
    /**
     * load SkuDetails price,
     * call [querySkuDetails]
     */
    fun loadTicketPrices(products: List<String>) {
        // Ticket details use their own cache. A null or empty result leaves the cache empty, so
        // the next call queries the store again.
        if (ticketSkuDetails.isNullOrEmpty()) {
            uiState.value = ViewState(isLoading = true)
            connectBilling {
                viewModelScope.launch {
                    ticketSkuDetails = querySkuDetails(products)
                    uiState.postValue(ViewState(skuDetailsList = ticketSkuDetails))
                }
            }
        } else {
            uiState.postValue(ViewState(skuDetailsList = ticketSkuDetails))
        }

    }

    /**
     * trigger purchase process
     * get google purchase params
     * call [connectBilling] to fire google purchase process step
     */
    fun purchaseProduct(archiveActivity: Activity, productId: String) {
        // Only skuDetailsList, filled by loadRechargePlans, is searched. A product found only in
        // ticketSkuDetails therefore takes the error branch.
        val skuDetails = skuDetailsList?.find {
            it.sku == productId
        }
        if (skuDetails == null) {
            // An unknown product shows the network message and no billing flow is started.
            showBillingError(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
            return
        }

        connectBilling {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(deviceId)
                .build()
            // This only reports whether the flow could be launched; the purchase outcome arrives
            // later through purchasesListener.
            val responseCode = billingClient.launchBillingFlow(archiveActivity, billingFlowParams).responseCode
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                showBillingError(responseCode)
            }
        }
    }

    /**
     * Each post fills only the fields for that event and leaves the rest at their defaults, so
     * observers tell events apart by which field is set.
     */
    inner class ViewState(
        val isLoading: Boolean = false,
        val coinBuyList: List<CoinBuyEntity>?= null,
        val skuDetailsList: List<SkuDetails>?= null,
        val message: String? = null,
        val errorMessage: String? = null,
        val wallet: WalletDetailEntity? = null
    )

}
