package app.api2

import app.api.UserApi2
import app.api3.ApiServiceFactory
import io.reactivex.o_2
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.CoinBuyEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.RechargeHistoryListEntity
import net.prilevel.app.entry.WalletDetailEntity

/**
 * Every request is a raw map wrapped by convertRequestBody, so key names come from the caller and
 * nothing here checks them.
 */
class WalletApi : NetworkHelper() {
    /**
     * Held per WalletApi instance and created on the first wallet call.
     */
    private val userServices: UserApi2 by lazy { ApiServiceFactory.create(UserApi2::class.java) }

    fun getRepairLinkCoinValueOptions(requestBody: HashMap<*, *>): o_2<HttpResult<WalletDetailEntity>> {
        return userServices.payWithGooglePay2(convertRequestBody(requestBody)).ScheduleConvert()
    }

    fun getRemainingCoinCount(requestBody: HashMap<*, *>): o_2<HttpResult<List<CoinBuyEntity>>> {
        return userServices.getRechargeProducts(convertRequestBody(requestBody)).ScheduleConvert()
    }

    fun getLinkList(requestBody: HashMap<*, *>): o_2<HttpResult<RechargeHistoryListEntity>> {
        return userServices.getGold_list(convertRequestBody(requestBody)).ScheduleConvert()
    }
}
