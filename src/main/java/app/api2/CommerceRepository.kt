package app.api2

import app.api.CommerceApi
import app.constants.IntentExtras
import app.network.ApiServiceFactory
import io.reactivex.o_2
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
    private val commerceService: CommerceApi by lazy { ApiServiceFactory.create(CommerceApi::class.java) }
    
    /**
     * The entity is passed directly, not through toJsonBody, so the service decides how it is
     * encoded.
     */
    fun saveAddress(param: AddressInfoEntity): o_2<HttpResult<AddressInfoEntity>> {
        return applySchedulers(commerceService.saveAddress(param))
    }
    
    fun createOrder(orderParam: OrderCreate): o_2<HttpResult<OrderResult>> {
        return applySchedulers(commerceService.createOrder(orderParam))
    }
    
    fun deleteCard(card: Payment): o_2<HttpResult<Any>> {
        // Only the cardId is sent. The other fields of the Payment are ignored.
        val params = hashMapOf("cardId" to card.cardId)
        return applySchedulers(commerceService.deleteCard(toJsonBody(params)))
    }
    
    fun getGoodsDetail(goodsId: String): o_2<HttpResult<Goods>> {
        val params = hashMapOf("goodsId" to goodsId)
        return applySchedulers(commerceService.getGoodsDetail(toJsonBody(params)))
    }
    
    fun getGoodsList(hostId: String, type: Int, page: Int): o_2<HttpResult<GoodsList>> {
        // pageSize is always IntentExtras.PAGE_SIZE, and callers choose only the page.
        val params = hashMapOf(
            "hostId" to hostId,
            "type" to type,
            "page" to page,
            "pageSize" to IntentExtras.PAGE_SIZE
        )
        return applySchedulers(commerceService.getGoodsList(toJsonBody(params)))
    }
    
    fun getOrderDetail(orderId: String): o_2<HttpResult<OrderDetail>> {
        val params = hashMapOf("orderId" to orderId)
        return applySchedulers(commerceService.getOrderDetail(toJsonBody(params)))
    }
    
    /**
     * The map's key and value types are not checked. Its entries go into the body exactly as
     * given.
     */
    fun getOrderList(param: HashMap<*, *>): o_2<HttpResult<OrderList>> {
        return applySchedulers(commerceService.getOrderList(toJsonBody(param)))
    }
    
    fun getPaymentCards(): o_2<HttpResult<List<Payment>>> {
        return applySchedulers(commerceService.getPaymentCards())
    }
    
    fun getSalesData(channelId: String): o_2<HttpResult<SalesData>> {
        val params = hashMapOf("channelId" to channelId)
        return applySchedulers(commerceService.getSalesData(toJsonBody(params)))
    }
    
    fun getAddressList(): o_2<HttpResult<List<AddressInfoEntity>>> {
        val params = HashMap<String, Any>().apply {
            put("", "")
        }
        return applySchedulers(commerceService.getAddressList(toJsonBody(params)))
    }
    
    /**
     * The map is sent as is, so the operation and its target must already be inside it.
     */
    fun operateGoods(map: HashMap<*, *>): o_2<HttpResult<GoodsOperateResult>> {
        return applySchedulers(commerceService.operateGoods(toJsonBody(map)))
    }
    
    fun bindGoodsChannel(goodsId: String, channelId: String): o_2<HttpResult<Any>> {
        val params = hashMapOf(
            "goodsId" to goodsId,
            "channelId" to channelId
        )
        return applySchedulers(commerceService.bindGoodsChannel(toJsonBody(params)))
    }
    
    /**
     * Unlike deleteCard, the whole Payment object is sent.
     */
    fun updateCard(card: Payment): o_2<HttpResult<Payment>> {
        return applySchedulers(commerceService.updateCard(card))
    }
}
