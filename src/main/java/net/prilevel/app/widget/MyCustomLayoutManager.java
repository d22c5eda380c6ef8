/*
 * LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller at a custom
 * per-pixel speed.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class MyCustomLayoutManager extends LinearLayoutManager {

    public MyCustomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The speed is milliseconds per pixel, 220 / densityDpi: at 440 dpi each pixel takes 0.5
        // ms, so a 1000 px scroll lasts about 500 ms.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                /**
                 *  这里修改移动的速度
                 *  越小速度越快
                 */
                return 220f / displayMetrics.densityDpi;
            }
        };

        // Each call makes a new scroller, and startSmoothScroll replaces any smooth scroll already
        // running.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
