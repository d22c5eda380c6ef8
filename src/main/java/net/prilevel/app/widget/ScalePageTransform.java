/*
 * Shrinks ViewPager pages as they move from center, pivoting on the edge facing the current page.
 */
package net.prilevel.app.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransform implements ViewPager.PageTransformer {

    final float SCALE_MAX = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float target = position < 0 ? SCALE_MAX : -SCALE_MAX;
        // For example, position -0.5 gives 1 + 0.5·(-0.5) = 0.75, and position 1 gives 0.5.
        float scale = 1 + target * position;

        if (position < 0){
            page.setPivotX(page.getWidth());
            page.setPivotY(page.getHeight() >> 1);
        }else {
            page.setPivotX(0);
            page.setPivotY(page.getHeight() >> 1);
        }

        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
