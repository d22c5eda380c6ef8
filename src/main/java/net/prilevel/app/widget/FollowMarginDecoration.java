/*
 * Gives every RecyclerView item a top offset of the given pixel margin and no left, right or
 * bottom offset.
 */
package net.prilevel.app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FollowMarginDecoration extends RecyclerView.ItemDecoration {
    private int margin = 0;

    public FollowMarginDecoration(float marginPx) {
        // The fraction is cut off, so 12.7 becomes 12.
        this.margin = (int) marginPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(0, margin, 0, 0);
    }
}
