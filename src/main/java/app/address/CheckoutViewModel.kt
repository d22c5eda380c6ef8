/*
 * Holds the shared state for checkout and live-selling screens: goods, goods lists, addresses,
 * payment cards, orders, sales figures and relayed real-time messages, each exposed as LiveData.
 * Most request methods post a loading UiState first, then subscribe to a CommerceRepository call
 * through an HttpObserver. On success the data goes into its LiveData and a blank UiState clears
 * loading; on failure a UiState carries the message. Channel and user ids come from liveEntity, so
 * setLiveEntity should run before goods, order, sales and operate calls; until then they send an
 * empty id or skip it. savePayment and loadPayments share pendingCardId so a newly added card
 * stays selected after the refresh.
 */
package app.address

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel


import app.common.AnalyticsLogger

import net.prilevel.app.base.HttpObserver
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.entry.HttpResult
import net.prilevel.app.entry.commerce.AddressInfoEntity
import net.prilevel.app.entry.commerce.CommerceRtmMsg
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.entry.commerce.GoodsList
import net.prilevel.app.entry.commerce.GoodsOperateResult
import net.prilevel.app.entry.commerce.OrderCreate
import net.prilevel.app.entry.commerce.OrderDetail
import net.prilevel.app.entry.commerce.OrderList
import net.prilevel.app.entry.commerce.OrderResult
import net.prilevel.app.entry.commerce.Payment
import net.prilevel.app.entry.commerce.SalesData

import app.api2.CommerceRepository

import constants.IntentExtras

/**
 * All updates use setValue, so every method and callback here must run on the main thread.
 */
class CheckoutViewModel(): ViewModel() {

    /**
     * Each update replaces the whole UiState, so a later event wipes the flags of an earlier one;
     * observers must react to each emission rather than read the current value later.
     */
    val uiState = MutableLiveData<UiState>(UiState())
    val salesData = MutableLiveData<SalesData>()
    val selectedGoods = MutableLiveData<Goods>()
    val goodsUpdate = MutableLiveData<Goods>()
    val operateResult = MutableLiveData<GoodsOperateResult>()
    val goodsList = MutableLiveData<GoodsList>()
    val addressList = MutableLiveData<MutableList<AddressInfoEntity>>()
    val paymentList = MutableLiveData<MutableList<Payment>>()
    val orderList = MutableLiveData<OrderList>()
    val orderDetail = MutableLiveData<OrderDetail>()
    val selectedAddress = MutableLiveData<AddressInfoEntity>()
    val selectedPayment = MutableLiveData<Payment>()


    /**
     * Only postRtmMessage writes this, so it acts as a relay between screens sharing this view
     * model.
     */
    val rtmMessage = MutableLiveData<CommerceRtmMsg>() // public rtm message

    /**
     * Source of channel_id and user_id for goods, orders and sales requests; stays null until
     * setLiveEntity is called.
     */
    private var liveEntity: BroadCastJoinEntity? = null

    // id of a newly created card that the next loadPayments keeps selected
    private var pendingCardId: String? = null

    /**
     * Kept as an explicit Lazy so the repository is created only on first request, not when the
     * view model is built.
     */
    private val apiLazy = lazy { CommerceRepository() }
    private val api by apiLazy

    /*** basic network  **/
    fun loadGoods(goodsId: String, showLoading: Boolean = true){
        val current = selectedGoods.value
        // Skips the request when the same goods is already shown, so reopening it neither reloads
        // nor flashes a loading state.
        if(goodsId == current?.goodsId) return

        if(showLoading)
            uiState.setValue(UiState(loading = true))
        api.getGoodsDetail(goodsId)?.also{
            it.subscribe(object : HttpObserver<HttpResult<Goods>>(){
                override fun onSuccess(t: HttpResult<Goods>?) {
                    selectedGoods.setValue(t?.data)

                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }

            })
        }
    }

    fun loadGoodsList(page: Int, type: Int = 1, showLoading: Boolean = false){
        if(showLoading)
            uiState.setValue(UiState(loading = true))
        // With no live entity the user id falls back to an empty string rather than skipping the
        // request.
        api.getGoodsList(liveEntity?.user_id?:"", type, page)?.also{

            it.subscribe(object : HttpObserver<HttpResult<GoodsList>>(){
                override fun onSuccess(t: HttpResult<GoodsList>?) {
                    // Writes the requested type into the result so observers can tell which list a
                    // response belongs to when several types load.
                    t?.data?.type = type
                    goodsList.setValue(t?.data)
                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }

            })
        }
    }

    fun loadAddresses() {
        uiState.setValue(UiState(loading = true))

        api.getAddressList().also{
            it.subscribe(object:HttpObserver<HttpResult<MutableList<AddressInfoEntity>>>(){
                override fun onSuccess(t: HttpResult<MutableList<AddressInfoEntity>>?) {
                    addressList.setValue(t?.data)
                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }
            })
        }

    }

    /** settings: address,payment card === begin **/
    fun loadPayments(){
        uiState.setValue(UiState(loading = true))

        api.getPaymentCards().also{
            it.subscribe(object:HttpObserver<HttpResult<MutableList<Payment>>>(){
                override fun onSuccess(t: HttpResult<MutableList<Payment>>?) {
                    paymentList.setValue(t?.data)

                    // pendingCardId is read and cleared before the search, so it affects only the
                    // first refresh after a card is created.
                    var selected:Payment? = null
                    val newCardId = pendingCardId
                    pendingCardId = null
                    // A null or empty list leaves the selection null. Otherwise a newly created
                    // card is kept, then the card with isDefault == 1 is preferred, and the
                    // fallback only runs when none is marked.
                    t?.data?.takeIf{it.isNotEmpty()}?.also{
                        // Example: cards A (isDefault 0) and B (isDefault 1). With pending id "A",
                        // A is selected; with no pending id, B; with neither a match nor a
                        // default, A as the first.
                        selected = it.find{ !newCardId.isNullOrEmpty() && it.cardId == newCardId }
                            ?: it.find{it.isDefault == 1}

                        if(null == selected)
                            selected = it.first()
                    }

                    // Runs even when the list is null or empty, which sets the selection to null
                    // and overrides any earlier choice.
                    selectedPayment.setValue(selected)

                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }
            })
        }
    }

    fun deletePayment(payment: Payment){
        uiState.setValue(UiState(loading = true))

        api.deleteCard(payment)?.also{
            it.subscribe(object: HttpObserver<HttpResult<Any>>(){
                override fun onSuccess(t: HttpResult<Any>?) {
                    // No UiState is posted here; loadPayments posts both the loading state and the
                    // final state.
                    loadPayments()
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }

            })
        }
    }

    // payment["card_id"] == null : create new card payment
    fun savePayment(payment: Payment){
        uiState.setValue(UiState(loading = true))

        api.updateCard(payment)?.also{
            it.subscribe(object:HttpObserver<HttpResult<Payment>>(){
                override fun onSuccess(t: HttpResult<Payment>?) {
                    // notify interested listener
                    uiState.setValue(UiState(cardChanged = !payment.cardId.isNullOrEmpty()))

                    // new card: set selectedPayment to {cardId}
                    if(payment.cardId.isNullOrEmpty()) {
                        // A new card takes the id from the response, or an empty string if none
                        // came back, and that value is stored as pendingCardId.
                        payment.cardId = t?.data?.cardId ?: ""
                        pendingCardId = payment.cardId

                        // Selecting before loadPayments gives observers the new card at once;
                        // loadPayments then selects it again from the refreshed list through
                        // pendingCardId.
                        setSelectedPayment(payment) // auto select newly created card
                    }

                    // refresh all payment cards
                    loadPayments()
                }

                override fun onFail(msg: String?) {
                    // Failure here is reported through errorMessage, not message as the other
                    // calls do.
                    uiState.setValue(UiState(errorMessage = msg))
                }
            })
        }
    }

    fun setSelectedPayment(data: Payment?) {
        selectedPayment.setValue(data)
    }

    fun setSelectedAddress(address: AddressInfoEntity) {
        selectedAddress.setValue(address)
    }

    fun saveAddress(address: AddressInfoEntity) {
        uiState.setValue(UiState(loading = true))

        api.saveAddress(address)?.also{
            it.subscribe(object:HttpObserver<HttpResult<AddressInfoEntity>>(){
                override fun onSuccess(t: HttpResult<AddressInfoEntity>?) {
                    // Only the server-assigned id is copied back into the caller's address object;
                    // its other fields stay as the caller set them.
                    t?.data?.also { address.addressId = it.addressId }
                    // The address rides in UiState so an observer can pick the saved entry; the
                    // empty message marks success.
                    uiState.setValue(UiState(message = "", address = address))

                    // refresh selectedAddress
                    setSelectedAddress(address)
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg ))
                }

            })
        }
    }

    /** settings: address,payment card === end **/


    fun createOrder(param: OrderCreate){
        uiState.setValue(UiState(loading = true))

        // Without a live entity the order is sent with whatever channelId the caller set.
        liveEntity?.also { param.channelId = it.channel_id }

        api.createOrder(param)?.also{

            it.subscribe(object:HttpObserver<HttpResult<OrderResult>>(){
                override fun onSuccess(t: HttpResult<OrderResult>?) {
                    t?.data?.also{
                        AnalyticsLogger.commerceOrder(liveEntity?.channel_id?:"", it)

                        // The response does not carry the goods id, so it is copied from the
                        // request for observers of orderResult.
                        it.goodsId = param.goodsId
                        uiState.setValue(UiState(orderResult = it))
                    }

                }

                override fun onEspecialErrorAndIntercept(t: HttpResult<Any>?): Boolean {
                    // A response with ORDER_POPUP_CODE becomes a popup UiState and returns false
                    // instead of using the base handler; every other code goes to the base
                    // handler.
                    if(IntentExtras.ORDER_POPUP_CODE == t?.code) {
                        uiState.setValue(UiState( message = t?.message, popup = true))

                        return false
                    }

                    return super.onEspecialErrorAndIntercept(t)
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg ))
                }

            })
        }
    }

    fun loadOrders(pageIndex: Int){
        // Unlike other loads this posts no loading state; the page size is fixed by
        // IntentExtras.PAGE_SIZE.
        api.getOrderList(hashMapOf("page" to pageIndex, "page_size" to IntentExtras.PAGE_SIZE))?.also{
            it.subscribe(object:HttpObserver<HttpResult<OrderList>>(){
                override fun onSuccess(t: HttpResult<OrderList>?) {
                    orderList.setValue(t?.data)
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }
            })
        }
    }

    fun loadOrderDetail(orderId: String){
        val detail = orderDetail.value
        // Same id as the detail already held returns early, keeping the cached detail.
        if(orderId == detail?.orderId) return

        // fresh detail data
        orderDetail.setValue(null)
        uiState.setValue(UiState(loading = true))
        api.getOrderDetail(orderId)?.also{
            it.subscribe(object : HttpObserver<HttpResult<OrderDetail>>(){
                override fun onSuccess(t: HttpResult<OrderDetail>?) {
                    orderDetail.setValue(t?.data)

                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }
            })
        }
    }

    /*** rtm message send and receive  **/
    fun postRtmMessage(msg: CommerceRtmMsg){
        rtmMessage.setValue(msg)
    }


    /**
     * One-shot event holder; each field defaults to its empty value, so UiState() means idle with
     * no message.
     */
    class UiState (val loading: Boolean = false, val message: String? = null,
                   val popup: Boolean = false, val orderResult: OrderResult? = null,
                   val errorMessage: String? = null, val cardChanged: Boolean = false,
                   val address: AddressInfoEntity? = null, // pick the new address card
                   val goodsId: String? = null, // confirm error process
    )

    fun loadSales(){
        /**
         * Posts no loading state; an unset live entity sends an empty channel id.
         */
        api.getSalesData(liveEntity?.channel_id?:"")?.also {
            it.subscribe(object: HttpObserver<HttpResult<SalesData>?>(){
                override fun onSuccess(t: HttpResult<SalesData>?) {

                    salesData.setValue(t?.data)
                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    // On failure stale figures are cleared so observers do not keep showing old
                    // sales data.
                    salesData.setValue(null)
                    uiState.setValue(UiState(message = msg))
                }
            })
        }
    }

    fun toggleTopping(goods: Goods) {
        uiState.setValue(UiState(loading = true))

        api.operateGoods(hashMapOf("channelId" to (liveEntity?.channel_id?:""), "goodsId" to goods.goodsId,
            "operate" to if(1 == goods.isTopping) 22 else 21))?.also {
            it.subscribe(object: HttpObserver<HttpResult<GoodsOperateResult>?>(){
                override fun onSuccess(t: HttpResult<GoodsOperateResult>?) {
                    // Sales are reloaded so figures follow the change; the flag flip below then
                    // happens locally without refetching the goods.
                    loadSales()

                    // Flips 1 to 0 and 0 to 1; this assumes the flag holds only 0 or 1.
                    goods.isTopping = 1 - goods.isTopping
                    goodsUpdate.setValue(goods)

                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }

            })
        }
    }

    fun toggleVisible(goods: Goods) {
        uiState.setValue(UiState(loading = true))

        api.operateGoods(hashMapOf("channelId" to (liveEntity?.channel_id?:""), "goodsId" to goods.goodsId,
            "operate" to if(1 == goods.visible) 24 else 23))?.also {
            it.subscribe(object: HttpObserver<HttpResult<GoodsOperateResult>?>(){
                override fun onSuccess(t: HttpResult<GoodsOperateResult>?) {
                    // If the response has no data, null is posted and the goods' visible flag
                    // stays unchanged.
                    operateResult.setValue(t?.data?.also {
                        goods.visible = 1 - goods.visible
                        it.targetGoods = goods
                    })

                    uiState.setValue(UiState())
                }

                override fun onFail(msg: String?) {
                    uiState.setValue(UiState(message = msg))
                }
            })
        }
    }

    fun deleteGoods(goodsId: String) {
        liveEntity?.also {
            // Runs only when a live entity is set; the call is subscribed with no observer, so no
            // LiveData or UiState changes follow.
            api.bindGoodsChannel(goodsId = goodsId, channelId = it.channel_id)?.also {
                it.subscribe()
            }
        }

    }

    fun selectGoods(goodsId: String) {
        // A missing list counts as not found, giving -1.
        val index = goodsList.value?.list?.indexOfFirst{ it.goodsId == goodsId }?: -1
        if(-1 != index)
            uiState.setValue(UiState(goodsId = goodsId))
        else
            uiState.setValue(UiState(goodsId = ""))
    }

    fun setSelectedGoods(goods: Goods) {
        selectedGoods.setValue(goods)
    }

    fun getLiveEntity(): BroadCastJoinEntity? = liveEntity

    /**
     * Must be called before methods that read the channel or user id, or they send empty ids or
     * skip the channel.
     */
    fun setLiveEntity(entity: BroadCastJoinEntity) {
        liveEntity = entity
    }
}
