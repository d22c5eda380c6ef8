package app.api2

import app.api.UserApi2
import network.ApiServiceFactory
import io.reactivex.Observable
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.CoinBuyEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.RechargeHistoryListEntity
import net.prilevel.app.entry.WalletDetailEntity

/**
 * Every request is a raw map wrapped by convertRequestBody; except in verifyCoinPurchase, key names
 * come from the caller and nothing here checks them.
 */
class WalletApi : NetworkHelper() {
    /**
     * Held per WalletApi instance and created on the first wallet call.
     */
    private val userServices: UserApi2 by lazy { ApiServiceFactory.create(UserApi2::class.java) }

    fun getWalletDetail(requestBody: HashMap<*, *>): Observable<HttpResult<WalletDetailEntity>> {
        return applySchedulers(userServices.payWithGooglePay2(convertRequestBody(requestBody)))
    }

    fun getCoinBuyList(requestBody: HashMap<*, *>): Observable<HttpResult<List<CoinBuyEntity>>> {
        return applySchedulers(userServices.getRechargeProducts(convertRequestBody(requestBody)))
    }

    /**
     * One store purchase and its signature, under the keys LiveApiImpl.verifyTicketPurchase sends.
     */
    fun verifyCoinPurchase(inAppPurchaseData: String, inAppDataSignature: String): Observable<HttpResult<WalletDetailEntity>> {
        return applySchedulers(userServices.payWithGooglePay(convertRequestBody(hashMapOf(
                "inapp_purchase_data" to inAppPurchaseData,
                "inapp_data_signature" to inAppDataSignature
        ))))
    }

    fun getRechargeHistory(requestBody: HashMap<*, *>): Observable<HttpResult<RechargeHistoryListEntity>> {
        return applySchedulers(userServices.getGoldList(convertRequestBody(requestBody)))
    }
}
