// Stands in for LRecyclerView's SuperSwipeRefreshLayout (com.github.jdsjlzx:LRecyclerView, not
// served): holds one content view with a header above it and a footer below it. Pulling the
// content down from its top shows the header and, let go past the header's height, refreshes;
// pushing it up from its end shows the footer and, let go past the footer's height, loads more.
package com.github.jdsjlzx.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SuperSwipeRefreshLayout extends ViewGroup {
    private final int touchSlop;
    private View headerView;
    private View footerView;
    private OnPullRefreshListener onPullRefreshListener;
    private OnPushLoadMoreListener onPushLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    // Distance the content is moved down (pull, positive) or up (push, negative).
    private int offset;
    private float downY;
    private float lastY;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        onPullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        onPushLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        moveTo(refreshing && headerView != null ? headerView.getMeasuredHeight() : 0);
    }

    public void setLoadMore(boolean loadMore) {
        loadingMore = loadMore;
        moveTo(loadMore && footerView != null ? -footerView.getMeasuredHeight() : 0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private void moveTo(int offset) {
        this.offset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView || child == footerView) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        if (content != null) {
            content.layout(0, offset, width, offset + height);
        }
        if (headerView != null) {
            headerView.layout(0, offset - headerView.getMeasuredHeight(), width, offset);
        }
        if (footerView != null) {
            footerView.layout(0, height + offset, width, height + offset + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                boolean pull = dy > touchSlop && onPullRefreshListener != null && !content.canScrollVertically(-1);
                boolean push = -dy > touchSlop && onPushLoadMoreListener != null && !content.canScrollVertically(1);
                lastY = event.getY();
                return pull || push;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows half the finger's travel.
                offset += (int) ((event.getY() - lastY) / 2);
                lastY = event.getY();
                if (offset >= 0 && onPullRefreshListener != null && headerView != null) {
                    onPullRefreshListener.onPullDistance(offset);
                    onPullRefreshListener.onPullEnable(offset >= headerView.getMeasuredHeight());
                } else if (offset < 0 && onPushLoadMoreListener != null && footerView != null) {
                    onPushLoadMoreListener.onPushDistance(-offset);
                    onPushLoadMoreListener.onPushEnable(-offset >= footerView.getMeasuredHeight());
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && offset > 0 && headerView != null && offset >= headerView.getMeasuredHeight()) {
                    setRefreshing(true);
                    onPullRefreshListener.onRefresh();
                } else if (up && offset < 0 && footerView != null && -offset >= footerView.getMeasuredHeight()) {
                    setLoadMore(true);
                    onPushLoadMoreListener.onLoadMore();
                } else {
                    // The content jumps back to its resting place at once here, while the
                    // library's layout animates it back.
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }
}
