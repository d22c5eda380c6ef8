/*
 * Shows the user's orders as a full-screen dialog with paged loading and opens a detail dialog for
 * a tapped order. Orders come from a CheckoutViewModel shared through Koin with the host activity.
 * The refresh listener requests pages and tracks the page number, and onOrderListLoaded applies
 * each observed result to the adapter. A slide gesture, the close icon and the email link are
 * wired in onViewCreated.
 */
package app.address

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.common.Navigator
import constants.IntentExtras
import refresh.RefreshListener
import app.shop.adapter.OrderAdapter
import net.prilevel.app.R
import net.prilevel.app.base.ThemedDialogFragment
import net.prilevel.app.entry.commerce.OrderList
import net.prilevel.app.widget.CommRecyclerView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SlideToHideFrameLayout
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OrderListDialog : ThemedDialogFragment() {

    private val viewModel by sharedViewModel<CheckoutViewModel>()

    private var adapter: OrderAdapter? = null
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.dialog_order_list
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun onEmailClicked(v: View) {
        Navigator.sendEmail(requireContext(), "orders@shop.example")
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    /**
     * The detail dialog is created and shown synchronously only when the activity's fragment
     * manager holds none under this tag.
     */
    private fun showOrderDetail(adapter: OrderAdapter, position: Int) {
        val order = adapter.data[position]
        // Returns without doing anything once the dialog is detached from its activity.
        val context = activity ?: return
        val tag = OrderDetailDialog::class.java.simpleName

        val fragment = context.supportFragmentManager.findFragmentByTag(tag) as? OrderDetailDialog
            ?: OrderDetailDialog.newInstance(order).apply {
                showNow(context.supportFragmentManager, tag)
            }

    }

    /**
     * A null result is ignored, and a null order list counts as an empty page.
     */
    private fun onOrderListLoaded(list: OrderList?) {
        if (list == null) {
            return
        }
        val data = list.list ?: emptyList()
        if (list.page > 1) {
            adapter?.addAll(data)
        }
        else {
            adapter?.replaceAll(data)
        }

        view?.findViewById<CommRecyclerView>(R.id.order_list)?.apply {
            loadSuccess()
            // The empty view appears only for an empty first page; an empty later page just ends
            // paging.
            if (list.page == 1 && data.isEmpty()) {
                showEmpty()
            }
            // A full page keeps load-more on, and any shorter page turns it off.
            setLoadMoreEnable(data.size >= IntentExtras.pageSize)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set in onCreate, before the dialog is built, for the frameless full-screen style
        // to apply.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_FullScreenDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view is SlideToHideFrameLayout) {
            view.actionHandler = (object : SlideToHideFrameLayout.ActionHandler {
                override fun onContentOutSideTouched(): Boolean {
                    return true
                }

                // Dismisses the dialog when the slide-to-hide layout asks to close, the same as
                // the close icon does.
                override fun onCloseWanted() {
                    dismiss()
                }
            })
        }

        view.findViewById<NormalTextView>(R.id.fo_email).apply {
            // Adds the underline flag while keeping the paint's other flags.
            paintFlags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener(this@OrderListDialog::onEmailClicked)
        }

        view.findViewById<ImageView>(R.id.order_close).apply {
            setOnClickListener(this@OrderListDialog::onCloseClicked)
        }

        view.findViewById<CommRecyclerView>(R.id.order_list).apply {
            setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    page = 1
                    viewModel.loadOrders(page)
                }

                override fun onLoadMore() {
                    // The page is raised before the request, so each load-more asks for the next
                    // page after the last one requested.
                    ++page
                    viewModel.loadOrders(page)
                }
            })
            setEmptyTitleStyle(0xFF4E4B66.toInt(), 12f)

            val adapter = OrderAdapter(requireContext()).apply {
                setItemClickListener { position ->
                    showOrderDetail(this, position)
                }

                this@OrderListDialog.adapter = this
            }

            setAdapter(adapter)
            refresh()
        }

        // Observation is tied to the fragment's lifecycle, not the view's.
        viewModel.orderList.observe(this, { list ->
            onOrderListLoaded(list)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = OrderListDialog()
    }

}
