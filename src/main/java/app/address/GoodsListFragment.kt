/*
 * Shows a grid of goods in a dialog, three per row, and opens a detail screen for the tapped item.
 * Layout setup in onViewCreated sizes the list from the goods already held by the shared
 * viewModel, then subscribes to viewModel.goodsList and asks for the first page. Each page that
 * arrives goes through applyGoodsList, which fills the adapter and moves the page counter forward.
 * The page counter is shared with the refresh listener: refresh resets it to 1, and load-more
 * requests whatever applyGoodsList last stored.
 */
package app.address

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import constants.IntentExtras
import app.listener.OnItemClickListener
import refresh.RefreshListener
import app.shop.adapter.GoodsAdapter
import app.util.dp
import app.util.hideKeyboard
import net.prilevel.app.R
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.entry.commerce.GoodsList
import net.prilevel.app.widget.CommRecyclerView

class GoodsListFragment : BaseDialogFragment() {
    private var adapter: GoodsAdapter? = null
    /**
     * Next page to request; applyGoodsList sets it to the page just received plus one.
     */
    private var page = 1

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getLayoutId() = R.layout.fragment_gift_card_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<CommRecyclerView>(R.id.cgl_list)?.apply {
            val params = layoutParams
            // Show one to three rows depending on how many goods are already loaded
            val itemsLength = viewModel.goodsList.value?.list?.size?.let { len ->
                when {
                    len < 4 -> 1
                    len < 7 -> 2
                    else -> 3
                }
            } ?: 3
            params.height = itemsLength * itemHeight + 24.dp

            layoutParams = params

            recyclerView.apply {
                isVerticalFadingEdgeEnabled = true
                setFadingEdgeLength(24.dp)
                setHasFixedSize(true)
                layoutManager = GridLayoutManager(requireContext(), 3)
            }
            val adapter = GoodsAdapter(requireContext()).apply {
                this@GoodsListFragment.adapter = this

                setListener(object : OnItemClickListener<Goods> {
                    override fun onItemClicked(position: Int, item: Goods) {
                        viewModel.setSelectedGoods(item)
                        activity?.hideKeyboard()

                        // Both branches push a back-stack entry, so pressing back hides the detail
                        // screen and shows this list again.
                        val backTag = GoodsDetailFragment::class.java.simpleName
                        val backFrag = parentFragmentManager.findFragmentByTag(backTag)
                        // A detail fragment already added is reused and only shown; otherwise a
                        // new one is added into cgl_root for this item.
                        backFrag?.let {
                            parentFragmentManager.beginTransaction()
                                .show(it)
                                .hide(this@GoodsListFragment)
                                .addToBackStack(backTag)
                                .commit()
                        } ?: run {
                            parentFragmentManager.beginTransaction()
                                .add(
                                    R.id.cgl_root,
                                    GoodsDetailFragment.newInstance(item.goodsId, item),
                                    backTag
                                )
                                .hide(this@GoodsListFragment)
                                .addToBackStack(backTag)
                                .commit()
                        }
                    }
                })
            }

            setAdapter(adapter)
            setRefreshListener(object : RefreshListener {
                override fun onLoadMore() {
                    viewModel.loadGoodsList(page, showLoading = true)
                }

                override fun onRefresh() {
                    page = 1;
                    viewModel.loadGoodsList(page)
                }
            })
            // Load-more stays off until applyGoodsList sees a full page.
            setEnableMore(false)
        }

        viewModel.goodsList.observe(viewLifecycleOwner, ::applyGoodsList)

        viewModel.loadGoodsList(page)
    }

    // Height of one grid row: a third of the usable width plus a fixed extra height
    private val itemHeight by lazy {
        val w = resources.displayMetrics.widthPixels
        val iw = (w - 64.dp) / 3
        iw * 1 + 60.dp
    }

    private fun applyGoodsList(data: GoodsList?) {
        if (null != data) {
            // Later pages are appended; page 1 or lower replaces the whole list, so a refresh
            // drops older items.
            if (data.page > 1) {
                adapter?.addAll(data.list)
            }
            else {
                adapter?.replaceAll(data.list)
            }
            page = data.page + 1
            // Load-more is enabled only when the reported page_size reaches IntentExtras.pageSize.
            view?.findViewById<CommRecyclerView>(R.id.cgl_list)?.setEnableMore(data.page_size >= IntentExtras.pageSize)
        }
        // Runs even when data is null, so the list's loading state is always ended.
        view?.findViewById<CommRecyclerView>(R.id.cgl_list)?.showDone()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = GoodsListFragment().apply {
            val args = Bundle()
            arguments = args
        }
    }
}
