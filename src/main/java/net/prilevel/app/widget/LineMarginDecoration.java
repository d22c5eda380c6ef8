/*
 * Draws horizontal divider bars between RecyclerView rows. getItemOffsets reserves height pixels
 * under every item. onDraw paints a full-width bar of that height into that gap below each visible
 * child but the last. The colour comes from one of two resources chosen by isBlack, or from a
 * third one in the context-only constructor.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.prilevel.app.R;

public class LineMarginDecoration extends RecyclerView.ItemDecoration {
    private int height;
    private int padding;
    private boolean showTop;
    private boolean drawDividerAtTop = false;
    private Paint dividerPaint;

    public LineMarginDecoration(int height, boolean showTop, boolean isBlack, Context context) {
        this.height = height;
        padding = context.getResources().getDimensionPixelOffset(R.dimen.minilive_default_margin);
        this.showTop = showTop;
        dividerPaint = new Paint();
        if (isBlack) {
            dividerPaint.setColor(context.getResources().getColor(R.color.divider_black));
        } else {
            dividerPaint.setColor(context.getResources().getColor(R.color.list_divider));
        }
    }

    /**
     * Uses a 20 px bar with showTop on; padding stays 0.
     */
    public LineMarginDecoration(Context context) {
        height = 20;
        showTop = true;
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.black_06));
    }

    /**
     * draw line
     */
    private void drawLine(RecyclerView parent, int pos, Canvas c, int padding, int paddingRight) {
        View childAt = parent.getChildAt(pos);
        Rect rect = new Rect();
        rect.left = padding;
        rect.top = childAt.getBottom();
        rect.right = parent.getWidth() - paddingRight;
        // The bar starts at the child's bottom edge and fills exactly the offset reserved in
        // getItemOffsets, so it sits in the gap rather than over the next row.
        rect.bottom = rect.top + height;
        c.drawRect(rect, dividerPaint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (drawDividerAtTop) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = 20;
        } else {
            // Every item, the last included, gets height pixels of bottom space; the last one
            // simply has no bar drawn in it.
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawDividerAtTop) {
            super.onDraw(c, parent, state);
        } else {
            int childCount = parent.getChildCount();
            // Stops before the last visible child, so with 3 visible children bars go under
            // indices 0 and 1 only.
            for (int i = 0; i < childCount - 1; i++) {
                if (showTop) {
                    drawLine(parent, i, c, 0, 0);
                } else {
                    // With showTop false the first visible child is skipped too, so with 3
                    // children only index 1 gets a bar. Indices count visible children, not
                    // adapter positions, so which row loses its bar changes as the list scrolls.
                    if (i > 0) {
                        drawLine(parent, i, c, 0, 0);
                    }
                }
            }
        }

    }
}
