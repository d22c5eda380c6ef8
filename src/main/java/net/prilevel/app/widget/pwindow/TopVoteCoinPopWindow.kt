/*
 * Shows a small focusable popup above a given anchor view, offering three vote amounts: 10, 50 and
 * 100. Construction inflates the layout and wires each option to report its amount to the listener
 * and then dismiss. It also measures the content once, so showWindow can position the popup before
 * it has ever been laid out.
 */
package net.prilevel.app.widget.pwindow

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import app.util.Loggable
import net.prilevel.app.R

/**
 * The listener named coin receives the chosen amount from each option's click.
 */
class TopVoteCoinPopWindow(c: Context, val coin: OnVoteCountSelectListener) : PopupWindow(c), Loggable {

    private var popupWidth = 0
    private var popupHeight = 0

    interface OnVoteCountSelectListener {
        fun onVoteCountSelected(coin: Int)
    }
    init {
        initViews(c)
    }

    private fun initViews(context: Context) {
        val popupView: View = LayoutInflater.from(context).inflate(R.layout.view_top_vote_coin, null)
        // 设置 PopupWindow 的属性
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A background drawable, together with being focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        isOutsideTouchable = true
        contentView = popupView
        // 找到视图中的文字，为它们添加点击监听器
        val coin_10 = popupView.findViewById<View>(R.id.tv_10) as TextView
        val coin_50 = popupView.findViewById<View>(R.id.tv_50) as TextView
        val coin_100 = popupView.findViewById<View>(R.id.tv_100) as TextView
        coin_10.setOnClickListener {
            coin.onVoteCountSelected(10)
            dismiss()
        }

        coin_50.setOnClickListener {
            coin.onVoteCountSelected(50)
            dismiss()
        }

        coin_100.setOnClickListener {
            coin.onVoteCountSelected(100)
            dismiss()
        }
        // 获取 PopupWindow 的宽度和高度
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popupHeight = popupView.measuredHeight
        popupWidth = popupView.measuredWidth
    }

    /**
     * 在指定的锚点上方显示一个自定义的 PopupWindow
     *
     * @param anchor 锚点视图，PopupWindow 将显示在这个视图上方
     */
    fun showWindow(anchor: View) {
        // 获取锚点视图的位置信息
        val location = Rect()
        // Fills location with the screen coordinates of the anchor's visible part.
        anchor.getGlobalVisibleRect(location)

        // 计算 PopupWindow 的显示位置
        val popupX = location.centerX() - ScreenUtils.getScreenWidth() / 2
        val popupY = location.top - popupHeight
        showAtLocation(anchor, Gravity.TOP, popupX, popupY)
    }
}
