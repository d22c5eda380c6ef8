/*
 * Shows a checkout sheet for one Goods passed in the arguments, fills an OrderCreate with goods,
 * address and card, and submits it through viewModel. onCreate reads the goods; onViewCreated
 * renders the price lines, registers observers, then asks the view model to load payments and
 * addresses. Address and payment LiveData feed showAddress and showPayment, which write into
 * orderCreate and call updateConfirmButton, so the confirm button is selected only once both are
 * present. Tapping address or payment opens another fragment over global_layer_container while
 * this one is hidden, and the uiState observer may open a CvvConfirmDialog after submission.
 */
package app.address

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import app.util.DensityUtil
import app.util.hide
import app.util.hideKeyboard
import app.util.loadImageWithOptionsFromFragment
import app.util.makeInvisible
import app.util.setPriceText
import app.util.setVisibleOrGone
import app.util.show
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.AddressInfoEntity
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.entry.commerce.OrderCreate
import net.prilevel.app.entry.commerce.Payment
import net.prilevel.app.widget.LocatedPopupWindow
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import com.bumptech.glide.request.RequestOptions

class CheckoutFragment : BaseDialogFragment() {

    companion object {
        /**
         * The Goods travels as a Serializable under key_goods, and onCreate reads it back with
         * that same key.
         */
        fun newInstance(goods: Goods): CheckoutFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_goods", goods)

            val fragment = CheckoutFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var popupWindow: LocatedPopupWindow? = null
    //1. 构造订单
    private var orderCreate = OrderCreate()
    //2. 被购买商品信息
    private lateinit var selectedGoods: Goods

    override fun getLayoutId(): Int {
        return R.layout.app_fragment_checkout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast yields null for a missing bundle, a missing key or a value of another
        // type. In that case the fragment dismisses itself and selectedGoods is left unset, while
        // onViewCreated reads it directly.
        val goods = arguments?.getSerializable("key_goods") as? Goods

        if (goods == null) {
            dismiss()
            return
        }

        this.selectedGoods = goods
    }

    override fun onPause() {
        super.onPause()

        // Closes the coming-soon popup so that it is not left showing once the fragment leaves the
        // foreground.
        popupWindow?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //0. 下单按钮 默认状态为 未选中
        val confirmTV = view.findViewById<SemiBoldTextView>(R.id.cp_confirm)
        // The button's look follows its selection state, and updateConfirmButton turns it on later
        // once both address and card are known.
        confirmTV.isSelected = false

        view.findViewById<SemiBoldTextView>(R.id.cp_payment_parcel)
            .setOnClickListener { onComingSoonClick(it) }
        //2. 显示被购买商品信息
        val images = selectedGoods.image

        // Only the first image is loaded, sized to 110 by 152 dp through Glide's override. With no
        // images, the cover view is left as the layout defines it.
        if (!images.isNullOrEmpty()) {
            val coverIV = view.findViewById<ImageFilterView>(R.id.cp_cover)
            coverIV.loadImageWithOptionsFromFragment(
                this,
                images.first(),
                RequestOptions().override(DensityUtil.dp(110), DensityUtil.dp(152))
            )
        }

        view.findViewById<SemiBoldTextView>(R.id.cp_name).text = selectedGoods.title
        val priceTV = view.findViewById<SemiBoldTextView>(R.id.cp_price)
        priceTV.setPriceText(
            selectedGoods.sellingPrice,
            bold = true
        )

        view.findViewById<NormalTextView>(R.id.cp_quantity).text =
            "${selectedGoods.selectedCount} ${getString(R.string.app_label_quantity)}"
        val subtotalTV = view.findViewById<NormalTextView>(R.id.cp_subtotal)
        // The subtotal line uses originalPrice, while the total uses sellingPrice. For example,
        // originalPrice 50, sellingPrice 40, count 2 and shipping 5 give a subtotal of 100, a
        // discount of 20 and a total of 85.
        subtotalTV.setPriceText(
            selectedGoods.originalPrice * selectedGoods.selectedCount
        )

        // This is an exact comparison with 0.0, so only a shipping cost of exactly zero shows the
        // free label. Any other value is formatted as a price.
        if (selectedGoods.shippingCost == 0.toDouble()) {
            view.findViewById<NormalTextView>(R.id.cp_shipping_fee).text =
                getString(R.string.app_label_free)
        } else {
            val feeTV = view.findViewById<NormalTextView>(R.id.cp_shipping_fee)
            feeTV.setPriceText(
                selectedGoods.shippingCost
            )
        }

        val totalTV = view.findViewById<SemiBoldTextView>(R.id.cp_total_fee)
        // The total is sellingPrice × selectedCount + shippingCost, for example 40 × 2 + 5 = 85.
        val totalAmount =
            selectedGoods.sellingPrice * selectedGoods.selectedCount + selectedGoods.shippingCost
        totalTV.setPriceText(totalAmount)

        // This branch is taken only when the goods sell below their original price. The amount
        // shown is the per-unit difference times the count, for example (50 − 40) × 2 = 20.
        if (selectedGoods.sellingPrice < selectedGoods.originalPrice) {
            view.findViewById<Group>(R.id.cp_group_discount).setVisibleOrGone(false)
            view.findViewById<NormalTextView>(R.id.cp_discount).setPriceText(
                (selectedGoods.originalPrice - selectedGoods.sellingPrice) * selectedGoods.selectedCount
            )
        } else {
            view.findViewById<Group>(R.id.cp_group_discount).setVisibleOrGone(true)
        }
        //3. 填充订单参数
        orderCreate.goodsId = selectedGoods.goodsId
        orderCreate.count = selectedGoods.selectedCount
        //4. 添加收货地址信息
        view.findViewById<ConstraintLayout>(R.id.cp_address_touch)
            .setOnClickListener { onAddressClick(it) }
        //5. 添加支付方式
        view.findViewById<ConstraintLayout>(R.id.cp_payment_touch)
            .setOnClickListener { onPaymentClick(it) }
        //7. 下单按钮接口回调
        confirmTV.setOnClickListener { onConfirmClick(it) }
        //8. 收货地址列表更改 即 地址更新
        viewModel.selectedAddress.observe(viewLifecycleOwner) { t ->
            onAddressChanged(t)
        }
        //9. 收货地址列表刷新
        viewModel.addressList.observe(viewLifecycleOwner) { t ->
            onAddressListChanged(t)
        }
        //8. 支付方式列表更改
        viewModel.selectedPayment.observe(viewLifecycleOwner) { t ->
            onPaymentChanged(t)
        }
        //9. 支付回调结果
        viewModel.uiState.observe(viewLifecycleOwner) { t ->
            onSubmitResult(t)
        }
        // The loads start only after every observer is registered, so their results reach
        // onPaymentChanged and onAddressListChanged.
        viewModel.loadPayments()

        viewModel.loadAddresses()
    }


    //8. 支付方式列表更改
    private fun onPaymentChanged(payment: Payment?) {
        showPayment(payment)
    }

    //9. 收货地址列表刷新
    private fun onAddressListChanged(addressInfoEntityList: List<AddressInfoEntity>?) {
        //9.1 表为空 或者选择收货地址不为空 返回
        if (addressInfoEntityList.isNullOrEmpty() || viewModel.selectedAddress.value != null) return

        //9.2 优先选择默认地址 否则选择第一个
        val selected = addressInfoEntityList.find {
            it.isDefault == 1
        }

        // showAddress writes orderCreate.addressInfo without setting viewModel.selectedAddress.
        // Later list refreshes therefore still reach this auto-pick, and the early return above
        // only stops them once the view model holds a selection.
        showAddress(selected ?: addressInfoEntityList.first())
    }


    private fun onComingSoonClick(v: View) {
        // The popup is created on the first tap and reused for later taps; onPause dismisses it.
        if (popupWindow == null) {
            popupWindow = LocatedPopupWindow(requireContext())
        }
        popupWindow?.show(v, getString(R.string.profile_coming_soon), 0xFF5458F7)
    }

    //10. 信用卡填充
    private fun showPayment(paymentInfoEntity: Payment?) {
        // A null payment clears cardInfo and swaps back to the placeholder view, and
        // updateConfirmButton then deselects the confirm button again.
        if (null != paymentInfoEntity) {
            orderCreate.cardInfo = paymentInfoEntity

            requireView().findViewById<Group>(R.id.cp_group_payment).show()
            requireView().findViewById<SemiBoldTextView>(R.id.cp_payment_parcel).show()
            requireView().findViewById<SemiBoldTextView>(R.id.cp_payment).makeInvisible()

            requireView().findViewById<SemiBoldTextView>(R.id.cp_payment_selected_title).text =
                paymentInfoEntity.displayNum
        } else {
            orderCreate.cardInfo = null

            requireView().findViewById<Group>(R.id.cp_group_payment).hide()
            requireView().findViewById<SemiBoldTextView>(R.id.cp_payment_parcel).hide()
            requireView().findViewById<SemiBoldTextView>(R.id.cp_payment).show()

        }
        updateConfirmButton()
    }


    //支付方式 点击事件
    private fun onPaymentClick(v: View) {
        activity?.hideKeyboard()
        val tag = CardEditFragment::class.java.simpleName
        // If a CardEditFragment is already registered under this tag, it is shown again rather
        // than adding a second one. Otherwise a new one is added to global_layer_container. Either
        // way this fragment is hidden and the transaction goes on the back stack, so Back returns
        // to checkout.
        val fragment = parentFragmentManager.findFragmentByTag(tag)

        if (fragment != null) {
            parentFragmentManager.beginTransaction()
                .show(fragment)
                .hide(this)
                .addToBackStack(tag)
                .commit()

            return
        }
        // When no card has been chosen yet, CardEditFragment receives an empty id.
        val cardId = orderCreate.cardInfo?.cardId ?: ""
        val f = CardEditFragment.newInstance(cardId)
        parentFragmentManager.beginTransaction()
            .add(R.id.global_layer_container, f, tag)
            .hide(this)
            .addToBackStack(tag)
            .commit()
    }


    private fun onConfirmClick(view: View) {

        val card = orderCreate.cardInfo

        // The card is checked before the address, so at most one toast appears per tap.
        if (null == card) {
            showToast(R.string.commerce_enter_card)
            return
        }
        //收货地址信息 为空
        if (null == orderCreate.addressInfo) {
            showToast(R.string.commerce_enter_address)
            return
        }

        // For a card that already carries an id, the CVV is cleared before the order is sent.
        if (!card.cardId.isNullOrEmpty()) {
            card.cardCvv = ""
        }
        // The order result arrives later through viewModel.uiState, which is handled in
        // onSubmitResult.
        showLoading2()
        //下单
        viewModel.createOrder(orderCreate)
    }


    /**
     * 订单创建下单结果 返回
     */
    private fun onSubmitResult(uiState: CheckoutViewModel.UiState) {

        // Only the popup state acts here; every other uiState does nothing in this fragment. The
        // CVV dialog is reused by tag in the same way as in onPaymentClick and is given the
        // current orderCreate.
        if (uiState.popup) {
            activity?.hideKeyboard()
            val tag = CvvConfirmDialog::class.java.simpleName
            val fragment = parentFragmentManager.findFragmentByTag(tag)

            if (fragment != null) {
                parentFragmentManager.beginTransaction()
                    .show(fragment)
                    .hide(this)
                    .addToBackStack(tag)
                    .commit()

                return
            }
            val f = CvvConfirmDialog.createInstance(orderCreate)
            parentFragmentManager.beginTransaction()
                .add(R.id.global_layer_container, f, tag)
                .hide(this)
                .addToBackStack(tag)
                .commit()
        }
    }

    //    3. 点击事件
    private fun onAddressClick(v: View) {
        //a. 回收键盘
        activity?.hideKeyboard()
        //b 需要更新的地址
        val tag = BaseDialogFragment::class.java.simpleName
        // Both LocationSearchFragment and AddressListFragment share one tag, the
        // BaseDialogFragment class name. Whichever of them was added earlier is shown again
        // instead of choosing between them anew.
        val fragment = parentFragmentManager.findFragmentByTag(tag)

        if (fragment != null) {
            parentFragmentManager.beginTransaction()
                .show(fragment)
                .hide(this)
                .addToBackStack(tag)
                .commit()

            return
        }

        //c. 根据是否已选择收货地址 决定跳转页面
        var baseDialogFragment: BaseDialogFragment? = null
        //c.1 地址为空
        if (orderCreate.addressInfo == null) {
            // 跳转地址搜索界面
            baseDialogFragment = LocationSearchFragment.create(true)
        } else {//c.2
            // With an address set, AddressListFragment gets its addressId, or an empty id if that
            // is null.
            val addressName = orderCreate.addressInfo?.addressId ?: ""
            baseDialogFragment = AddressListFragment.create(addressName)
        }
        //d. 提交 地址更新
        parentFragmentManager.beginTransaction()
            .add(R.id.global_layer_container, baseDialogFragment, tag)
            .hide(this)
            .addToBackStack(tag)
            .commit()
    }

    private fun showAddress(addressInfoEntity: AddressInfoEntity?) {
        // Null input is ignored, so an address that has been shown is never cleared by this
        // method.
        if (null != addressInfoEntity) {
            orderCreate.addressInfo = addressInfoEntity
            val addressGroup = requireView().findViewById<Group>(R.id.cp_group_receiver)
            addressGroup.show()
            val addressHint = requireView().findViewById<SemiBoldTextView>(R.id.cp_shipping_address)
            addressHint.makeInvisible()
            val titleTV = requireView().findViewById<SemiBoldTextView>(R.id.cp_receiver_street_name)
            titleTV.text = "${addressInfoEntity.streetAddress} ${addressInfoEntity.houseNumber}"
            val subTitle = requireView().findViewById<NormalTextView>(R.id.cp_receiver_additionally)
            val isZero = addressInfoEntity.complement.isEmpty()
            subTitle.setVisibleOrGone(isZero)
            subTitle.text = addressInfoEntity.complement

            val address = requireView().findViewById<NormalTextView>(R.id.cp_receiver_address)
            address.text = "${addressInfoEntity.city}, ${addressInfoEntity.state}, ${addressInfoEntity.zipCode}"
            updateConfirmButton()
        }
    }

    /**
     * Null values from selectedAddress are dropped, leaving the current address in place.
     */
    private fun onAddressChanged(addressInfoEntity: AddressInfoEntity?) {
        if (null != addressInfoEntity) {
            showAddress(addressInfoEntity)
        }
    }

    private fun updateConfirmButton() {
        // view is nullable here, so a call that arrives after the view is gone does nothing.
        view?.findViewById<SemiBoldTextView>(R.id.cp_confirm)?.let { v ->
            v.isSelected = orderCreate.addressInfo != null && orderCreate.cardInfo != null
        }
    }
}
