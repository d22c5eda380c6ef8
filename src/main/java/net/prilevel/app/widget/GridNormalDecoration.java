/*
 * Gives every RecyclerView item the same spacing on its left, right and bottom and none on top;
 * the float spacing is truncated to whole pixels once, in the constructor.
 */
package net.prilevel.app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridNormalDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int spanCount;

    public GridNormalDecoration(float spacing, int spanCount) {
        this.spacing = (int) spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Side gaps add up between neighbours, so two adjacent items sit two spacings apart.
        outRect.set(spacing, 0, spacing, spacing);
    }
}
