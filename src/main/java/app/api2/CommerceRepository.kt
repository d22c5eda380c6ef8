/*
 * Exposes CommerceApi endpoints as Observables, each passed through the inherited applySchedulers.
 * Most methods build a small map from typed arguments and convert it with convertRequestBody.
 * getOrderList and operateGoods forward a caller-built map as it is, while saveAddress,
 * createOrder and updateCard send their entity objects without conversion. getPaymentCards is the
 * only call that sends no arguments.
 */
package app.api2

import app.api.CommerceApi
import constants.IntentExtras
import network.ApiServiceFactory
import io.reactivex.Observable
import java.util.HashMap
import net.prilevel.app.base.NetworkHelper
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.commerce.AddressInfoEntity
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.entry.commerce.GoodsList
import net.prilevel.app.entry.commerce.GoodsOperateResult
import net.prilevel.app.entry.commerce.OrderCreate
import net.prilevel.app.entry.commerce.OrderDetail
import net.prilevel.app.entry.commerce.OrderList
import net.prilevel.app.entry.commerce.OrderResult
import net.prilevel.app.entry.commerce.Payment
import net.prilevel.app.entry.commerce.SalesData

class CommerceRepository : NetworkHelper() {
    /**
     * Built once on first access and shared by all methods.
     */
    private val commerceService: CommerceApi by lazy { ApiServiceFactory.create(CommerceApi::class.java) }
    
    /**
     * The entity is passed directly, not through convertRequestBody, so the service decides how it is
     * encoded.
     */
    fun saveAddress(param: AddressInfoEntity): Observable<HttpResult<AddressInfoEntity>> {
        return applySchedulers(commerceService.saveAddress(param))
    }
    
    /**
     * The OrderCreate object, like the Payment in updateCard, goes to the service without
     * convertRequestBody.
     */
    fun createOrder(orderParam: OrderCreate): Observable<HttpResult<OrderResult>> {
        return applySchedulers(commerceService.createOrder(orderParam))
    }
    
    fun deleteCard(card: Payment): Observable<HttpResult<Any>> {
        // Only the card's cardId is sent; the rest of the Payment is not included.
        val params = hashMapOf("cardId" to card.cardId)
        return applySchedulers(commerceService.deleteCard(convertRequestBody(params)))
    }
    
    fun getGoodsDetail(goodsId: String): Observable<HttpResult<Goods>> {
        val params = hashMapOf("goodsId" to goodsId)
        return applySchedulers(commerceService.getGoodsDetail(convertRequestBody(params)))
    }
    
    fun getGoodsList(hostId: String, type: Int, page: Int): Observable<HttpResult<GoodsList>> {
        // pageSize always comes from IntentExtras.PAGE_SIZE, so callers pick only hostId, type and
        // page, and every page request uses the same size.
        val params = hashMapOf(
            "hostId" to hostId,
            "type" to type,
            "page" to page,
            "pageSize" to IntentExtras.PAGE_SIZE
        )
        return applySchedulers(commerceService.getGoodsList(convertRequestBody(params)))
    }
    
    fun getOrderDetail(orderId: String): Observable<HttpResult<OrderDetail>> {
        val params = hashMapOf("orderId" to orderId)
        return applySchedulers(commerceService.getOrderDetail(convertRequestBody(params)))
    }
    
    /**
     * The map goes to convertRequestBody unchanged, so the caller owns the key names and any
     * paging fields.
     */
    fun getOrderList(param: HashMap<*, *>): Observable<HttpResult<OrderList>> {
        return applySchedulers(commerceService.getOrderList(convertRequestBody(param)))
    }
    
    fun getPaymentCards(): Observable<HttpResult<MutableList<Payment>>> {
        return applySchedulers(commerceService.getPaymentCards())
    }
    
    fun getSalesData(channelId: String): Observable<HttpResult<SalesData>> {
        // The channelId argument becomes the only key in the body.
        val params = hashMapOf("channelId" to channelId)
        return applySchedulers(commerceService.getSalesData(convertRequestBody(params)))
    }
    
    fun getAddressList(): Observable<HttpResult<MutableList<AddressInfoEntity>>> {
        val params = HashMap<String, Any>().apply {
            put("", "")
        }
        return applySchedulers(commerceService.getAddressList(convertRequestBody(params)))
    }
    
    fun operateGoods(map: HashMap<*, *>): Observable<HttpResult<GoodsOperateResult>> {
        return applySchedulers(commerceService.operateGoods(convertRequestBody(map)))
    }
    
    fun bindGoodsChannel(goodsId: String, channelId: String): Observable<HttpResult<Any>> {
        // Both IDs go in one body, so the service receives the pair in a single request.
        val params = hashMapOf(
            "goodsId" to goodsId,
            "channelId" to channelId
        )
        return applySchedulers(commerceService.bindGoodsChannel(convertRequestBody(params)))
    }
    
    /**
     * Sends the whole Payment, unlike deleteCard, which sends only cardId.
     */
    fun updateCard(card: Payment): Observable<HttpResult<Payment>> {
        return applySchedulers(commerceService.updateCard(card))
    }
}
