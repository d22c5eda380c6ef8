// Stands in for LRecyclerView (com.github.jdsjlzx:LRecyclerView, not served): a RecyclerView that
// is refreshed by pulling it down from its top (an ArrowHeaderView shows the pull, and letting go
// past the header's height refreshes) and that asks for more items when it is scrolled to its end
// (a LoadingFooter shows the loading and the end of the list).
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.refresh.ArrowHeaderView;
import com.github.jdsjlzx.view.LoadingFooter;

public class LRecyclerView extends RecyclerView {
    private final ArrowHeaderView refreshHeader;
    private final LoadingFooter footer;
    private final int refreshHeight;
    private LRecyclerViewAdapter wrapAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private boolean requestDisallowIntercept;
    private float lastY = -1;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        refreshHeader = new ArrowHeaderView(context);
        refreshHeader.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footer = new LoadingFooter(context);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            wrapAdapter = (LRecyclerViewAdapter) adapter;
            wrapAdapter.setRefreshHeader(refreshHeader);
            wrapAdapter.setFooter(footer);
            wrapAdapter.setFooterShown(loadMoreEnabled);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
        }
        if (wrapAdapter != null) {
            wrapAdapter.setFooterShown(enabled);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    // A second header of the given height floats over the top of the list, so the refresh header
    // is drawn under it; with onlyH2 the first items also start under it.
    public void setHeader2Y(float header2Height, boolean onlyH2) {
        ((MarginLayoutParams) refreshHeader.getLayoutParams()).topMargin = (int) header2Height;
        if (onlyH2) {
            setPadding(getPaddingLeft(), (int) header2Height, getPaddingRight(), getPaddingBottom());
            setClipToPadding(false);
        }
    }

    // While set, a touch on the list keeps the parents (pagers, scroll views) from taking it.
    public void setRequestDisallowIntercept(boolean disallow) {
        requestDisallowIntercept = disallow;
    }

    // Shows the refresh header and asks the listener for fresh items, as a pull would.
    public void refresh() {
        if (pullRefreshEnabled && onRefreshListener != null && !refreshing) {
            scrollToPosition(0);
            startRefresh();
        }
    }

    // Ends a refresh or a load of more items. After a refresh, a list shorter than a page has no
    // more to load, so its footer is hidden.
    public void refreshComplete(int pageSize) {
        if (refreshing) {
            refreshing = false;
            noMore = false;
            // The header shuts at once here, while the library's own header scrolls back to zero
            // height with an animation.
            setHeaderHeight(0);
            refreshHeader.onPullEnable(false);
            if (wrapAdapter != null) {
                wrapAdapter.setFooterShown(loadMoreEnabled
                        && wrapAdapter.getInnerAdapter().getItemCount() >= pageSize);
            }
        } else if (loadingMore) {
            loadingMore = false;
            footer.onComplete();
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        if (noMore) {
            footer.onNoMore();
        } else {
            footer.onComplete();
        }
    }

    private void startRefresh() {
        refreshing = true;
        loadingMore = false;
        setHeaderHeight(refreshHeight);
        refreshHeader.onRefresh();
        onRefreshListener.onRefresh();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        params.height = Math.max(0, height);
        refreshHeader.setLayoutParams(params);
    }

    private boolean isOnTop() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (requestDisallowIntercept && event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean pullable = pullRefreshEnabled && onRefreshListener != null && !refreshing && wrapAdapter != null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = event.getRawY();
                }
                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                int height = refreshHeader.getLayoutParams().height;
                if (pullable && isOnTop() && (deltaY > 0 || height > 0)) {
                    // The header grows by half the finger's travel.
                    setHeaderHeight(height + (int) (deltaY / 2));
                    refreshHeader.onPullEnable(refreshHeader.getLayoutParams().height >= refreshHeight);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pullable && refreshHeader.getLayoutParams().height > 0) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && refreshHeader.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        refreshHeader.onPullEnable(false);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || onLoadMoreListener == null || !loadMoreEnabled
                || refreshing || loadingMore || noMore || getLayoutManager() == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        if (layoutManager.getChildCount() > 0 && last >= layoutManager.getItemCount() - 1) {
            loadingMore = true;
            footer.onLoading();
            onLoadMoreListener.onLoadMore();
        }
    }
}
