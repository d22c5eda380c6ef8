/*
 * Shows a paged three-column grid of goods with three filter tabs that set filterType to 1, 2 or
 * 3. A tab change, a pull-to-refresh and a load-more all call viewModel.loadGoodsList. The
 * resulting goodsList emission goes to showGoodsList, which accepts only lists whose type matches
 * the current tab and advances currentPage. The two item actions ask the view model to toggle
 * topping or visibility, and the goodsUpdate and operateResult observers then patch the adapter in
 * place instead of reloading. Tapping an item stores it as the selected goods and shows the detail
 * fragment above the parent pager.
 */
package app.address

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import constants.IntentExtras
import app.listener.OnItemClickListener
import refresh.RefreshListener
import app.shop.adapter.ToppingGoodsAdapter
import app.util.DensityUtil
import app.util.hideKeyboard
import kotlinx.android.synthetic.main.fragment_goods_manage.*
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.entry.commerce.GoodsList

class GoodsManageFragment: BaseDialogFragment() {

    private var adapter: ToppingGoodsAdapter? = null
    private var selectedView: View? = null
    /**
     * This is the next page to request: it is reset to 1 on a tab change or refresh and becomes
     * list.page + 1 after each accepted response.
     */
    private var currentPage: Int = 1
    private var filterType: Int = 1

    private fun selectFilter(view: View) {
        // Clicking the tab that is already selected does nothing. Because selectedView starts
        // null, the first call always loads.
        if (selectedView != view) {
            selectedView?.isSelected = false
            selectedView = view
            selectedView?.isSelected = true

            adapter?.clear()
            currentPage = 1
            viewModel.loadGoodsList(currentPage, filterType, true)
        }
    }

    private fun showGoodsList(list: GoodsList?) {
        // A response for a different tab is dropped, for example a late page for type 1 arriving
        // after switching to 3. showDone still runs either way, so the loading indicator stops.
        if (list != null && filterType == list.type) {
            if (list.page > 1) {
                adapter?.addAll(list.list)
            } else {
                adapter?.replaceAll(list.list)
            }
            // For example, accepting page 2 sets currentPage to 3 for the next load-more.
            currentPage = list.page + 1

            // Load-more stays on only while page_size is at least PAGE_SIZE, so a shorter page is
            // treated as the last one.
            mg_list?.setEnableMore(list.page_size >= IntentExtras.PAGE_SIZE)
            mg_filter_all_text?.text = getString(R.string.g_all) + " (" + list.total + ")"
            mg_filter_visible_text?.text = getString(R.string.g_topping) + " (" + list.showTotal + ")"
            mg_filter_invisible_text?.text = getString(R.string.g_topping_none) + " (" + list.hideTotal + ")"
        }
        mg_list?.showDone()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_manage
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mg_list?.apply {
            recyclerView.isVerticalFadingEdgeEnabled = true
            recyclerView.setFadingEdgeLength(DensityUtil.dp2px(24))
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)

            ToppingGoodsAdapter(requireContext()).apply {
                this@GoodsManageFragment.adapter = this
                setListener2(object : ToppingGoodsAdapter.ToppingActionListener{

                    override fun onFirstAction(goods: Goods) {
                        viewModel.toggleTopping(goods)
                    }

                    override fun onSecondAction(goods: Goods) {
                        viewModel.toggleVisible(goods)
                    }
                })
                setListener(object : OnItemClickListener<Goods> {
                    override fun onItemClicked(index: Int, data: Goods) {
                        viewModel.setSelectedGoods(data)

                        // Navigation runs only inside a GoodsPagerFragment; in any other parent,
                        // only the selection is recorded.
                        val parent = parentFragment as? GoodsPagerFragment ?: return
                        parent.activity?.hideKeyboard()

                        val target = GoodsDetailFragment::class.java.simpleName
                        val next = parent.parentFragmentManager.findFragmentByTag(target)
                        var isShow: Int? = null
                        // reuse the detail page if it has already been added
                        if (next != null) {
                            // commit returns an Int, so isShow becomes non-null exactly when an
                            // existing detail page is shown. In both branches the pager is hidden
                            // and the step is pushed on the back stack, so back returns to the
                            // list.
                            isShow = parent.parentFragmentManager.beginTransaction()
                                .show(next)
                                .hide(parent)
                                .addToBackStack(target).commit()
                        }
                        if(isShow == null) {
                            parent.parentFragmentManager.beginTransaction()
                                .add(R.id.root, GoodsDetailFragment.FACTORY.newInstance(data.goodsId, data), target)
                                .hide(parent)
                                .addToBackStack(target).commit()
                        }
                    }
                })
            }.let { setAdapter(it) }
            setRefreshListener(object : RefreshListener {
                override fun onLoadMore() {
                    viewModel.loadGoodsList(currentPage, filterType, true)
                }

                override fun onRefresh() {
                    // Unlike a tab change, refresh does not clear the adapter first; showGoodsList
                    // then swaps the items because the response is page 1.
                    currentPage = 1
                    viewModel.loadGoodsList(currentPage, filterType)
                }
            })
            // Load-more stays off until the first response decides it from the page size.
            setEnableMore(false)
        }

        mg_filter_all.setOnClickListener {
            filterType = 1
            selectFilter(it)
        }
        mg_filter_visible.setOnClickListener {
            filterType = 2
            selectFilter(it)
        }
        mg_filter_invisible.setOnClickListener {
            filterType = 3
            selectFilter(it)
        }

        viewModel.goodsList.observe(viewLifecycleOwner) {
            showGoodsList(it)
        }
        viewModel.goodsUpdate.observe(viewLifecycleOwner) {
            it ?: return@observe
            // On tab 2, an item that has just become topped moves to the first position; every
            // other case redraws the item where it is.
            if(filterType == 2 && it.isTopping == 1) {
                //顶部置顶;
                adapter?.move2index(it, 0)
            } else {
                //或者更新布局;
                adapter?.toggleTopping(it)
            }
        }
        viewModel.operateResult.observe(viewLifecycleOwner) {
            it ?: return@observe
            // An item whose visibility no longer fits the tab is removed: a not-visible item
            // leaves tab 2 and a visible item leaves tab 3. Otherwise it is refreshed, and the
            // three tab counts are updated from the operation result.
            if(filterType == 2 && it.targetGoods.visible != 1 ||
                filterType == 3 && it.targetGoods.visible == 1) {
                //当前tab隐藏该商品;
                adapter?.remove(it.targetGoods)
            } else {
                //刷新商品状态;
                adapter?.refreshItem(it.targetGoods)
            }
            mg_filter_all_text?.text = getString(R.string.g_all) + " (" + it.total + ")"
            mg_filter_visible_text?.text = getString(R.string.g_topping) + " (" + it.showTotal + ")"
            mg_filter_invisible_text?.text = getString(R.string.g_topping_none) + " (" + it.hideTotal + ")"
        }
        // Selecting the all tab on start triggers the first load with filterType 1.
        selectFilter(mg_filter_all)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {

        fun newInstance(): GoodsManageFragment {
            return GoodsManageFragment()
        }
    }
}
