/*
 * Shows sales totals and a list of sold goods from viewModel.salesData in a CommRecyclerView with
 * pull-to-refresh. onViewCreated sets up the list and its adapter, registers the salesData
 * observer, then calls refresh. A refresh calls viewModel.loadSales, and each emitted value passes
 * through handleSalesData into bindSalesData. Tapping the money icon shows a tips popup, which
 * onPause dismisses.
 */
package app.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import refresh.RefreshListener
import app.shop.adapter.SalesGoodsAdapter
import app.util.DensityUtil
import app.util.setPriceText
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.SalesData
import net.prilevel.app.widget.CommRecyclerView
import net.prilevel.app.widget.LocatedPopupWindow
import net.prilevel.app.widget.SemiBoldTextView

class SalesDataFragment : BaseDialogFragment() {
    /**
     * Reused for every later tap and dismissed in onPause.
     */
    private var tipsPopup: LocatedPopupWindow? = null

    /**
     * Set in onViewCreated; bindSalesData reaches it through ?. so a value arriving without an
     * adapter updates no rows.
     */
    private var salesAdapter: SalesGoodsAdapter? = null

    private fun showMoneyTips(view: View) {
        // The popup is created lazily on the first tap
        if (tipsPopup == null) {
            tipsPopup = LocatedPopupWindow(requireContext())
        }
        tipsPopup?.show(view, getString(R.string.commerce_sales_money_tips))
    }

    private fun handleSalesData(data: SalesData?) {
        bindSalesData(data)
    }

    private fun bindSalesData(data: SalesData?) {
        // A null value leaves the list and totals as they were, but showDone still runs.
        if (data != null) {
            salesAdapter?.replaceAll(data.list)
            view?.findViewById<SemiBoldTextView>(R.id.ms_count_total_text)?.text = data.totalSold.toString()
            view?.findViewById<SemiBoldTextView>(R.id.ms_count_money_text)?.setPriceText(data.totalSales, true)
        }
        view?.findViewById<CommRecyclerView>(R.id.ms_list)?.showDone()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false, so the caller attaches the view.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onPause() {
        super.onPause()
        tipsPopup?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.ms_count_money_tips).setOnClickListener { showMoneyTips(it) }
        requireView().findViewById<CommRecyclerView>(R.id.ms_list)?.apply {
            recyclerView.apply {
                isVerticalFadingEdgeEnabled = true
                setFadingEdgeLength(DensityUtil.dp2px(24))
                setHasFixedSize(true)
                setLayoutManager(LinearLayoutManager(requireContext()))
            }
            setAdapter(SalesGoodsAdapter(requireContext()).also { salesAdapter = it })
            setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    this@SalesDataFragment.viewModel.loadSales()
                }

                // Paging is switched off with setEnableMore(false), so this does nothing.
                override fun onLoadMore() {}
            })
            setEnableMore(false)
        }
        // Registered before the refresh call below, so a value emitted by that load already has an
        // observer.
        viewModel.salesData.observe(viewLifecycleOwner, ::handleSalesData)
        requireView().findViewById<CommRecyclerView>(R.id.ms_list)?.refresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_sales_data

    companion object {
        fun newInstance(): SalesDataFragment {
            return SalesDataFragment()
        }
    }
}
