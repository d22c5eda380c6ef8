/*
 * Retrofit declarations for the live-shopping endpoints, each one POST whose path resolves against
 * the base URL the Retrofit instance was built with and whose reply is parsed into an HttpResult
 * of the declared payload type.
 */
package app.api;

import io.reactivex.Observable;

import java.util.List;

import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.commerce.AddressInfoEntity;
import net.prilevel.app.entry.commerce.Goods;
import net.prilevel.app.entry.commerce.GoodsList;
import net.prilevel.app.entry.commerce.GoodsOperateResult;
import net.prilevel.app.entry.commerce.OrderCreate;
import net.prilevel.app.entry.commerce.OrderDetail;
import net.prilevel.app.entry.commerce.OrderList;
import net.prilevel.app.entry.commerce.OrderResult;
import net.prilevel.app.entry.commerce.Payment;
import net.prilevel.app.entry.commerce.SalesData;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Live shopping: goods, addresses, cards and orders. saveAddress, createOrder and updateCard take
 * their entity as the body; the rest take a JSON body built from a map.
 */
public interface CommerceApi {

    /**
     * The reply's payload is again an AddressInfoEntity, so the caller gets the address back from
     * the same request that saved it.
     */
    @POST("commerce/save-address")
    Observable<HttpResult<AddressInfoEntity>> saveAddress(@Body AddressInfoEntity addressInfoEntity);

    @POST("commerce/address-list")
    Observable<HttpResult<List<AddressInfoEntity>>> getAddressList(@Body RequestBody requestEntity);

    /**
     * The order goes out as a typed body, and the reply is an OrderResult, not the OrderDetail
     * that getOrderDetail returns.
     */
    @POST("commerce/create-order")
    Observable<HttpResult<OrderResult>> createOrder(@Body OrderCreate orderCreate);

    @POST("commerce/order-list")
    Observable<HttpResult<OrderList>> getOrderList(@Body RequestBody requestEntity);

    @POST("commerce/order-detail")
    Observable<HttpResult<OrderDetail>> getOrderDetail(@Body RequestBody requestEntity);

    @POST("commerce/card-list")
    Observable<HttpResult<List<Payment>>> getPaymentCards();

    /**
     * The whole Payment is sent and a Payment comes back.
     */
    @POST("commerce/update-card")
    Observable<HttpResult<Payment>> updateCard(@Body Payment payment);

    @POST("commerce/delete-card")
    Observable<HttpResult<Object>> deleteCard(@Body RequestBody requestEntity);

    @POST("commerce/goods-list")
    Observable<HttpResult<GoodsList>> getGoodsList(@Body RequestBody requestEntity);

    @POST("commerce/goods-detail")
    Observable<HttpResult<Goods>> getGoodsDetail(@Body RequestBody requestEntity);

    /**
     * Unlike deleteCard and bindGoodsChannel, which return an untyped Object, this call returns a
     * GoodsOperateResult payload.
     */
    @POST("commerce/operate-goods")
    Observable<HttpResult<GoodsOperateResult>> operateGoods(@Body RequestBody requestEntity);

    @POST("commerce/bind-goods")
    Observable<HttpResult<Object>> bindGoodsChannel(@Body RequestBody requestEntity);

    @POST("commerce/sales-data")
    Observable<HttpResult<SalesData>> getSalesData(@Body RequestBody requestEntity);

}
