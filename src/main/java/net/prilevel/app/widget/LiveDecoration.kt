/*
 * Groups the rows of BroadcastJoinAdapter into sections and draws a coloured label and a
 * horizontal rule in a strip above each item. Rows with type 1 are labelled as live; other rows
 * are labelled today, tomorrow or later from scheduled_time. getItemOffsets reserves the label
 * strip above every child and sets left margins; onDraw then paints into that space.
 * isFirstNewType decides where a group starts by comparing a row with the previous one, and
 * getPaintColor follows the same branches as getTitleText to choose the colour. One shared Paint
 * is reused, and its colour and stroke width are reset as each child is drawn.
 */
package net.prilevel.app.widget

import app.adapter.BroadcastJoinAdapter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.common.ScreenUtils
import app.common.TimeUtils
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.app.App

/**
 * <code>RecyclerView</code>的装饰类，为ItemView添加分隔线和分组标签
 */
class LiveDecoration(private val mAdapter: BroadcastJoinAdapter) : RecyclerView.ItemDecoration(),
    Loggable {

    /**
     * Lazy, so titleTextSize, which is declared further down, is already set when the paint is
     * first built during drawing; without lazy it would still read as 0f.
     */
    private val mPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.GREEN
            textSize = titleTextSize
            textAlign = Paint.Align.CENTER
            typeface = Typeface.createFromAsset(App.instance.assets, "fonts/WorkSans-Bold.ttf")
        }
    }

    /**
     * Centres the text vertically in the strip. For example, with decorationHeight 96, top -30 and
     * bottom 8, the result is 48 + 19 - 8 = 59. decorationHeight / 2 is integer division.
     */
    private val baseLine by lazy {
        val fontMetrics = (mPaint.fontMetrics)
        (decorationHeight / 2) + ((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.bottom
    }

    private val firstPadding = ScreenUtils.dpToPx(App.instance, 16f).toFloat()
    private val decorationHeight = ScreenUtils.dpToPx(App.instance, 32f)
    private val firstElePadding = ScreenUtils.dpToPx(App.instance, 8f)
    private val lineWidth = ScreenUtils.dpToPx(App.instance, 1f).toFloat()
    private val itemPadding = ScreenUtils.dpToPx(App.instance, 16f)
    /**
     * This is a plain pixel count, not converted from dp like the fields around it.
     */
    private val thinItemPadding = 22
    private val titleTextSize = ScreenUtils.dpToPx(App.instance, 10f).toFloat()


    /**
     * 各分组title label的顏色
     */
    @ColorRes
    private fun getPaintColor(position: Int): Int {
        // Falls back to alto for positions outside the data and for rows scheduled later than
        // tomorrow.
        var res = R.color.alto
        if (position >= 0 && position < mAdapter.mData.size) {
            val model = mAdapter.mData[position]
            if (model.type == 1) {
                res= R.color.mediumPurple
            } else {
                if (TimeUtils.isToday(model.scheduled_time)) {
                    res= R.color.lightGreen
                } else if (TimeUtils.isTomorrow(model.scheduled_time)) {
                    res= R.color.cornflowerBlue
                }
            }
        }
        return res
    }

    /**
     * 各分组標簽
     */
    private fun getTitleText(position: Int): String {
        // Indexes mData without a bounds check, so callers must pass a valid position.
        val model = mAdapter.mData[position]
        val title: String
        if (model.type == 1) {
            title =App.instance.getString(R.string.live_in_living)
        } else {
            if (TimeUtils.isToday(model.scheduled_time)) {
                title =App.instance.getString(R.string.today)
            } else if (TimeUtils.isTomorrow(model.scheduled_time)) {
                title =App.instance.getString(R.string.tomorrow)
            } else {
                title =App.instance.getString(R.string.after)
            }
        }

        return title
    }


    /**
     * 頂部留出標籤高度，每組第一項的左邊距較寬
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.top = decorationHeight
        // The first item of a group gets the wider dp padding; every other item gets the fixed 22
        // px.
        outRect.left = if (isFirstNewType(position)) {
            itemPadding
        } else {
            thinItemPadding
        }
        // The last row also gets a right margin.
        if (position == mAdapter.mData.size - 1) {
            outRect.right = thinItemPadding
        }
    }

    /**
     * 判断是否是一组中的第一个position
     *
     * @param position 列表中的position
     * @return true 第一个 false 不是第一个
     */
    private fun isFirstNewType(position: Int): Boolean {
        // When position is 0, the check returns true before position - 1 is read. Comparing titles
        // also splits rows of the same type by day, so a type-0 row for today followed by one for
        // tomorrow starts a new group.
        return (position == 0 ||
            (mAdapter.mData[position - 1].type != mAdapter.mData[position].type) ||
            (getTitleText(position - 1) != getTitleText(position)))
    }

    /**
     * 画分组标签和直线
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Only children currently attached to the RecyclerView are drawn.
        for (child in parent.children) {
            val position = parent.getChildAdapterPosition(child)
            // Skips children with no adapter position, such as views being removed.
            if (position == RecyclerView.NO_POSITION) continue
            mPaint.color =App.instance.resources.getColor(getPaintColor(position))
            // A leading row whose type is not 0 gets an extra dot. The dot is centred 16dp in from
            // the child's left edge with a 4dp radius. The text is centred, so its left edge sits
            // at left + 24dp. The rule begins 8dp after the end of the text.
            if (position == 0 && mAdapter.mData[0].type != 0) {
                mPaint.strokeWidth = 0f
                c.drawCircle(
                    child.left + firstPadding,
                    decorationHeight / 2f,
                    firstElePadding / 2f,
                    mPaint
                )
                val titleText = getTitleText(position)
                val titleWidth = mPaint.measureText(titleText)
                c.drawText(
                    titleText,
                    child.left + firstElePadding * 3 + (titleWidth / 2),
                    baseLine,
                    mPaint
                )
                mPaint.strokeWidth = lineWidth
                c.drawLine(
                    child.left + titleWidth + firstElePadding * 4,
                    decorationHeight / 2f,
                    child.right.toFloat(),
                    decorationHeight / 2f,
                    mPaint
                )
            } else if (isFirstNewType(position)) {
                //如果标题文本有变化,画标题
                mPaint.strokeWidth = 0f
                // With centred alignment, placing the text's centre at left + width / 2 makes the
                // text start at the child's left edge. The rule then begins 8dp past the end of
                // the label.
                val titleText = getTitleText(position)
                val titleWidth = mPaint.measureText(titleText)
                c.drawText(
                    titleText,
                    child.left + (titleWidth / 2),
                    baseLine,
                    mPaint
                )
                mPaint.strokeWidth = lineWidth
                c.drawLine(
                    child.left + titleWidth + firstElePadding,
                    decorationHeight / 2f,
                    child.right.toFloat(),
                    decorationHeight / 2f,
                    mPaint
                )
            } else {
                // Non-leading items draw only the rule. It extends back by thinItemPadding into
                // the left margin so it joins up with the rule of the item before.
                c.drawLine(
                    child.left.toFloat() - thinItemPadding,
                    decorationHeight / 2f,
                    child.right.toFloat(),
                    decorationHeight / 2f,
                    mPaint
                )
            }
        }
    }
}
