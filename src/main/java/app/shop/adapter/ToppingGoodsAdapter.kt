/*
 * Extends the goods grid with controls for topping and hiding goods. Two buttons forward the
 * tapped item to listener2, and two checkboxes mirror isTopping and visible. Every new holder
 * inflates the layout's view stub. The caller changes the Goods first; toggleTopping and
 * refreshItem then send a payload so that onItemContentChanged rebinds only the matching checkbox.
 */
package app.shop.adapter

import android.content.Context
import android.view.ViewGroup
import android.view.ViewStub
import androidx.recyclerview.widget.RecyclerView
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.commerce.Goods

/**
 * 置顶商品适配器
 */
class ToppingGoodsAdapter(context: Context) : GoodsAdapter(context), Loggable {

    /**
     * 商品点击监听器
     */
    interface ToppingActionListener {

        fun onFirstAction(goods: Goods)

        fun onSecondAction(goods: Goods)

    }

    /**
     * 商品点击顶层
     */
    private var listener2: ToppingActionListener? = null

    /**
     * 刷新条例标记
     */
    private val refreshPayload = 1
    /**
     * 置顶标记
     */
    private val toppingPayload = 2

    override fun onUpdate(helper: BaseViewHolder2, item: Goods, position: Int) {
        super.onUpdate(helper, item, position)

        helper.setOnClick(R.id.setVisibilityButton) {
            listener2?.onSecondAction(item)
        }

        helper.setOnClick(R.id.toppingButton) {
            listener2?.onFirstAction(item)
        }

        bindToppingState(helper, position)
        bindVisibility(helper, item)
    }

    fun setListener2(listener2: ToppingActionListener?) {
        this.listener2 = listener2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Inflating at creation makes the stub's views exist for every later bind; the ?. call
        // skips layouts without the stub.
        holder.itemView.findViewById<ViewStub>(R.id.vipIdViewStub)?.inflate()
        return holder
    }

    override fun onItemContentChanged(helper: BaseViewHolder2, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            return
        }
        // Only the first payload counts: refreshPayload rebinds visibility, and any other value,
        // toppingPayload included, rebinds the topping checkbox.
        when (payloads.first()) {
            refreshPayload -> bindVisibility(helper, mData[position])
            else -> bindToppingState(helper, position)
        }
    }

    /**
     * 切换热销置顶
     */
    fun toggleTopping(goods: Goods) {
        // indexOf relies on Goods equality; a Goods not in the list ends the call with no
        // notification.
        val index = mData.indexOf(goods)
        if (index == -1) {
            return
        }
        // 如果有其他的热销商品，那么需要取消它
        // Clears the previously topped item so at most one stays topped; the clicked item is only
        // rebound here, not modified.
        mData.indices.firstOrNull { it != index && 1 == mData[it].isTopping }?.let { oPosition ->
            mData[oPosition].isTopping = 0
            // The other item is cleared in the model before it is rebound, so its checkbox reads
            // 0.
            notifyItemChanged(oPosition, toppingPayload)
        }
        notifyItemChanged(index, toppingPayload)
    }

    fun refreshItem(goods: Goods) {
        val index = mData.indexOf(goods)
        if (index == -1) {
            return
        }
        notifyItemChanged(index, refreshPayload)
    }

    /**
     * 刷新热销状态
     */
    private fun bindToppingState(helper: BaseViewHolder2, position: Int) {
        helper.setSelectedState(R.id.toppingCheckBox, 1 == mData[position].isTopping)
    }

    /**
     * 刷新显示隐藏状态
     */
    private fun bindVisibility(helper: BaseViewHolder2, goods: Goods) {
        helper.setSelectedState(R.id.setVisibilityCheckBox, 1 == goods.visible)
    }

}
