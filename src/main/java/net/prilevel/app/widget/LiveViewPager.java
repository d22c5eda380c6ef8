/*
 * ViewPager whose swiping can be switched off, plus a Scroller subclass that forces a fixed scroll
 * duration. While scrollable is false the pager neither intercepts touches nor pages, yet still
 * consumes the touches that reach it.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

public class LiveViewPager extends ViewPager {

    /**
     * Starts false, so swiping stays off until setScrollable(true) is called.
     */
    private boolean scrollable = false;

    public LiveViewPager(Context context) {
        super(context);
    }

    public LiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false leaves touches to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        // Returning true claims the event so it does not go on to the parent, while the pager
        // itself does not move.
        return true;
    }

    /**
     * Always uses the duration given to its constructor, whatever duration a caller passes.
     */
    public static class MyPagerScroller extends Scroller {
        private final int mDuration;

        public MyPagerScroller(Context context, int duration) {
            super(context);
            this.mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            //修改滚动的时长，无论传入什么都设置为 mDuration
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * The four-argument form gets the same fixed duration, so both entry points agree.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
