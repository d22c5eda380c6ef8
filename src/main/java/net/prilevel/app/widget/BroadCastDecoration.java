/*
 * An item decoration that puts a right gap of the given size after every item and a left gap
 * before item 0 only, so the edge gap and the gaps between items are equal; with showBottom, each
 * item also gets that gap below it.
 */
package net.prilevel.app.widget;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public class BroadCastDecoration extends RecyclerView.ItemDecoration {

    private int height;
    private boolean showBottom;

    public BroadCastDecoration(int height) {
        this.height = height;
    }

    public BroadCastDecoration(int height, boolean showBottom) {
        this.height = height;
        this.showBottom = showBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (itemPosition > 0) {
            outRect.set(0, 0, height, showBottom? height:0);
        } else {
            outRect.set(height, 0, height, showBottom? height:0);
        }
    }
}
