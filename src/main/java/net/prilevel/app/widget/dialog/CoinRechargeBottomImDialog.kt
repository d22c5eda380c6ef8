/*
 * A bottom sheet for buying coins. It shows the user's balance, splits the given plans into pages
 * of five in a non-looping ConvenientBanner, and passes the selected plan to
 * OnRequestRechargeListener when pay is tapped. The selection is kept both in selectedCoinPlan and
 * in each plan's select flag. A CoinBuyEvent moves it and refreshes every page adapter, and a
 * CoinUpdateEvent refreshes the balance. The sheet registers with EventBus in init and unregisters
 * in dismissDialog or when detached from the window.
 */
package net.prilevel.app.widget.dialog

import app.adapter.CoinBuyAdapter
import adapter.CoinBuyHolder
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import app.common.AnalyticsLogger
import app.common.ScreenUtils
import app.common.UserSession
import event.CoinBuyEvent
import events.CoinUpdateEvent
import kotlin.properties.Delegates
import net.prilevel.app.R
import net.prilevel.app.entry.CoinBuyEntity
import net.prilevel.app.widget.SemiBoldTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoinRechargeBottomImDialog(context: Context, listener : OnRequestRechargeListener ?, private val coinPlanList: List<CoinBuyEntity>) : Dialog(context, R.style.MyDialog) {

    /**
     * While this is null, taps on pay do nothing.
     */
    private var selectedCoinPlan: CoinBuyEntity ? = null

    private var coinPlanPagerList : MutableList<List<CoinBuyEntity>> = mutableListOf()

    private var adapters : MutableList<CoinBuyAdapter> = mutableListOf()

    interface OnRequestRechargeListener{
        fun onRequestPay(coinPlan : CoinBuyEntity)
    }

    private var banner: ConvenientBanner<CoinBuyAdapter> by Delegates.notNull()
    private var coinNumTv: TextView by Delegates.notNull()

    init {
        coinPlanPagerList = mutableListOf()
        adapters = mutableListOf()
        val view = View.inflate(context, R.layout.coin_recharge_bottom_dialog, null)
        coinNumTv = view.findViewById<TextView>(R.id.dialog_recharge_coin_num)
        coinNumTv.text = UserSession.getCoin(context)
        banner = view.findViewById<ConvenientBanner<CoinBuyAdapter>>(R.id.banner)
        banner.setCanLoop(false)
        val payTv = view.findViewById<SemiBoldTextView>(R.id.dialog_recharge_pay)
        payTv.isSelected = true
        payTv.setOnClickListener { v ->
            if (selectedCoinPlan != null){
                listener?.onRequestPay(selectedCoinPlan!!)
                AnalyticsLogger.purchaseClick(null, selectedCoinPlan!!.product_id)
            }
        }
        setContentView(view)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        if (window != null) {
            val params = window.attributes
            params.width = ScreenUtils.getScreenWidth(context)
            params.dimAmount = 0.0f
            window.attributes = params
            window.setGravity(Gravity.BOTTOM)
        }
        loadCoinPlans()
        EventBus.getDefault().register(this)
    }

    fun dismissDialog() {
        EventBus.getDefault().unregister(this)
        clearSelect()
        dismiss()
    }

    fun updateCoin(coinNum: Long){
        coinNumTv.text = coinNum.toString()
    }

    /**
     * Unmarks every plan on every page and redraws each page so no row stays highlighted.
     */
    private fun clearSelect(){
        selectedCoinPlan = null
        for(pagerList in coinPlanPagerList){
            for (plan in pagerList){
                plan.select = false
            }
        }
        for (adapter in adapters){
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * For example, twelve plans give pages of 5, 5 and 2. The second plan on the first page starts
     * selected, so that page needs at least two plans.
     */
    private fun loadCoinPlans() {
        var list = ArrayList<CoinBuyEntity>()
        for (plan in coinPlanList) {
            list.add(plan)
            if (list.size == 5) {
                coinPlanPagerList.add(list)
                list = ArrayList()
            }
        }
        if (list.isNotEmpty()) {
            coinPlanPagerList.add(list)
        }
        for (i in coinPlanPagerList.indices) {
            val adapter = CoinBuyAdapter(context)
            val coinPlans = coinPlanPagerList[i]
            if (i == 0) {
                selectedCoinPlan = coinPlans[1]
                coinPlans[1].select = true
            }
            adapter.replaceAll(coinPlans)
            adapters.add(adapter)
        }
        // Each adapter becomes one banner page, built by a new CoinBuyHolder.
        banner.setPages({ CoinBuyHolder() }, adapters)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCoinChangeEvent(event: CoinUpdateEvent) {
        coinNumTv.text = event.coin
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCoinPlanSelectedEvent(event: CoinBuyEvent) {
        selectedCoinPlan = event.entity
        for(pagerList in coinPlanPagerList){
            for (plan in pagerList){
                // Matching is by product_id rather than by instance, so every plan sharing the
                // event's product is marked and all others are cleared.
                plan.select = plan.product_id == event.entity.product_id
            }
        }
        for(adapter in adapters){
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }


}
