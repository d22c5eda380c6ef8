// Stands in for LRecyclerView's BaseRefreshLayout (com.github.jdsjlzx:LRecyclerView, not served):
// the refresh layout that a concrete layout (DaisyRefreshLayout) fills with its own header and
// footer, passing refreshes and loads on to the listeners set here.
package com.github.jdsjlzx.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public abstract class BaseRefreshLayout extends SuperSwipeRefreshLayout {
    protected OnRefreshListener mOnRefreshListener;
    protected OnLoadMoreListener mOnLoadMoreListener;

    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    // Shows the header in its refreshing state without a pull.
    public abstract void showRefresh();
}
