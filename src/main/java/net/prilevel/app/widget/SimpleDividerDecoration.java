/*
 * getItemOffsets reserves the gap, and onDraw paints a rectangle of the same size in it. Both use
 * isLast and isHorizontal, so the space left and the space painted always agree.
 */
package net.prilevel.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of size pixels after every item but the last and fills it with color. A color of 0
 * (transparent) gives plain spacing. Horizontal lists get the gap on the right, others below.
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap thickness in pixels.
     */
    private final int size;
    private final Paint paint = new Paint();

    /**
     * A one-pixel light grey line.
     */
    public SimpleDividerDecoration() {
        // Black with alpha 0x1A, about a tenth of full opacity.
        this(0x1A000000, 1);
    }

    public SimpleDividerDecoration(int color, int size) {
        this.size = size;
        paint.setColor(color);
    }

    private boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any other layout manager gets the vertical gap below its items.
        return manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, or a list with no adapter, counts as last, so it gets
        // neither a gap nor a line.
        return adapter == null || position == RecyclerView.NO_POSITION
                || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (isHorizontal(parent)) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With a transparent colour nothing is drawn and the gap is just space.
        if (paint.getAlpha() == 0) return;
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            if (horizontal) {
                // The rectangle starts at the child's right edge, is size wide, and runs over the
                // child's height.
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            } else {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }
}
