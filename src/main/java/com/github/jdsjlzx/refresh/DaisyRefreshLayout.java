/*
 * Refresh layout that plugs a DaisyHeaderView and a LoadingFooter into BaseRefreshLayout. The
 * constructor registers pull and push listeners. Each listener first updates the header or footer,
 * then forwards to mOnRefreshListener or mOnLoadMoreListener if one is set. The setters pair a
 * footer state change with the inherited setLoadMore or setRefreshing call, so the footer follows
 * the flag the caller passes.
 */
package com.github.jdsjlzx.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.github.jdsjlzx.view.LoadingFooter;

public class DaisyRefreshLayout extends BaseRefreshLayout {

    private DaisyHeaderView mDaisyHeaderView;
    private LoadingFooter mDaisyFooterView;

    public DaisyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDaisyHeaderView = new DaisyHeaderView(context);
        mDaisyFooterView = new LoadingFooter(context);
        setHeaderView(mDaisyHeaderView);
        setFooterView(mDaisyFooterView);
        // Distance callbacks are ignored; only the trigger-point flag and the refresh itself reach
        // the header.
        setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                mDaisyHeaderView.onPullEnable(enable);
            }

            @Override
            public void onRefresh() {
                mDaisyHeaderView.onRefresh();

                // The header animation has already started even when no outside listener is
                // registered.
                if(mOnRefreshListener != null){
                    mOnRefreshListener.onRefresh();
                }
            }
        });
        setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }

            @Override
            public void onLoadMore() {
                mDaisyFooterView.onLoading();
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * When false, shows the footer's no-more state before passing the flag on; when true, leaves
     * the footer unchanged.
     */
    public void setHasMore(boolean hasMore) {
        if (!hasMore) {
            mDaisyFooterView.onNoMore();
        }

        super.setLoadMore(hasMore);
    }

    @Override
    public void setLoadMore(boolean loadMore){
        // Unlike setHasMore, false here shows the footer's completed state rather than its no-more
        // state.
        if(!loadMore){
            mDaisyFooterView.onComplete();
        }
        super.setLoadMore(loadMore);
    }

    /**
     * Same steps as setHasMore.
     */
    public void setLoadMore1(boolean loadMore){
        if(!loadMore){
            mDaisyFooterView.onNoMore();
        }
        super.setLoadMore(loadMore);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        mDaisyHeaderView.setRefreshing(isRefreshing);
        super.setRefreshing(isRefreshing);
    }

    @Override
    public void showRefresh() {
        if (mDaisyHeaderView != null) {
            mDaisyHeaderView.onRefresh();
        }
    }
}
