/*
 * Combines an LRecyclerView with a loading, empty and error overlay in a LinearLayout inflated
 * from layout_comm_recyclerview, and configures both from XML attributes. initViews reads the
 * attributes and the empty-state texts, then initData chooses the layout manager and decorations
 * by itemType and forwards pull-to-refresh and load-more to refreshListener. setAdapter wraps the
 * caller's adapter in an LRecyclerViewAdapter that holds headers and the footer, and the header
 * methods have no effect until it has run. The load* methods end the refresh, mark whether more
 * pages remain and switch the overlay between loading, content and empty.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.List;

import refresh.RefreshListener;

import net.prilevel.app.R;
import net.prilevel.app.widget.loading.DefaultLoadingLayout;
import net.prilevel.app.widget.loading.SmartLoadingLayout;

public class CommRecyclerView extends LinearLayout {
    /**
     * Null until setAdapter runs; the header methods and getHeaderSize check for this.
     */
    private LRecyclerViewAdapter adapterWithHF;
    private boolean enableLoadMore;
    private boolean enableRefresh;
    public LinearLayout frameLayout;
    private int gridNum;
    private float h2Height;
    private boolean isGrayLine;
    private int itemHeight;
    /**
     * Selects a layout setup in initData; values outside 1 to 8 leave the RecyclerView without a
     * layout manager.
     */
    private int itemType;
    private LineMarginDecoration lineMarginDecoration;
    private DefaultLoadingLayout loadingLayout;
    private boolean onlyH2;
    public LRecyclerView recyclerView;
    /**
     * May stay null; both forwarding callbacks check it when they fire, so it can be set after
     * construction.
     */
    public RefreshListener refreshListener;
    private boolean shopTopLine;

    public CommRecyclerView(Context context) {
        this(context, null);
    }

    public CommRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initData() {
        switch (itemType) {
            // Linear list; the line decoration is added only when itemHeight is positive, and the
            // attribute default of 1 therefore adds it unless XML sets 0 or less.
            case 1:
                if (itemHeight > 0) {
                    lineMarginDecoration = new LineMarginDecoration(itemHeight, shopTopLine, isGrayLine, getContext());
                    recyclerView.addItemDecoration(lineMarginDecoration);
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                break;
            case 2:
                GridNormalDecoration decoration = new GridNormalDecoration(itemHeight, gridNum);
                recyclerView.addItemDecoration(decoration);
                final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), gridNum);
                // Footer spans the full row
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With gridNum 4, a footer position returns 4 so it fills a whole row,
                        // while every other position takes one column.
                        return adapterWithHF.isFooter(position) ? layoutManager.getSpanCount() : 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                break;
            case 3:
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                break;
            case 4:
                recyclerView.setLayoutManager(new MyCustomLayoutManager(getContext()));
                break;
            // Same custom manager as case 4, plus a fixed 20 margin decoration.
            case 5:
                recyclerView.addItemDecoration(new FollowMarginDecoration(20));
                recyclerView.setLayoutManager(new MyCustomLayoutManager(getContext()));
                break;
            case 6:
                GridNormalDecoration decoration2 = new GridNormalDecoration(4, gridNum);
                recyclerView.addItemDecoration(decoration2);
                // Two columns, vertical orientation (1), and gap strategy 0 (GAP_HANDLING_NONE),
                // so items are not moved to fill gaps; the decoration still receives gridNum
                // rather than 2.
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, 1);
                staggeredGridLayoutManager.setGapStrategy(0);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                break;
            case 7:
                recyclerView.getAdapter();

                // Staggered vertical grid with gridNum columns and no decoration.
                StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(gridNum, 1);
                recyclerView.setLayoutManager(layoutManager2);
                break;
            case 8:
                // Linear list where itemHeight is the margin passed to the decoration.
                recyclerView.addItemDecoration(new FollowMarginDecoration(itemHeight));
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                break;
        }

        recyclerView.setHeader2Y(h2Height, onlyH2);
        // Fixed size tells RecyclerView that adapter changes do not resize the view itself;
        // turning off change animations makes notifyItemChanged rebind in place without a
        // crossfade.
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setPullRefreshEnabled(enableRefresh);
        // Nested scrolling is off, so scrolling is not shared with a nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_comm_recyclerview, this, true);
        frameLayout = findViewById(R.id.container);
        recyclerView = findViewById(R.id.recycler_view);
        // The overlay is attached over the inflated container view.
        loadingLayout = SmartLoadingLayout.createDefaultLayout(getContext(), frameLayout);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CommRecyclerView);

        // The numeric indices are positions in R.styleable.CommRecyclerView, so reordering that
        // styleable changes what each line reads. The defaults are refresh and load-more on, 4
        // columns, item type 1, item height 1 and both line flags on; item height is read as a
        // plain integer, not a dimension.
        enableRefresh = a.getBoolean(4, true);
        enableLoadMore = a.getBoolean(3, true);
        gridNum = a.getInteger(5, 4);
        itemType = a.getInt(10, 1);
        itemHeight = a.getInt(9, 1);
        shopTopLine = a.getBoolean(8, true);
        isGrayLine = a.getBoolean(7, true);
        h2Height = a.getDimensionPixelSize(6, 0);
        onlyH2 = a.getBoolean(11, false);

        String title = a.getString(2);
        String des = a.getString(0);
        Drawable drawable = a.getDrawable(1);

        // The description is set even when the attribute is absent, whereas the title and icon are
        // applied only when present.
        loadingLayout.setEmptyDescription(des);
        if (drawable != null) {
            loadingLayout.replaceEmptyIcon(drawable);
        }
        if (title != null) {
            loadingLayout.setEmptyTitle(title);
        }
        // initData must follow the attribute reads it depends on and run before recycle; no
        // adapter exists yet at this point.
        initData();
        a.recycle();
    }

    public void addHeader(View view) {
        if (view != null) {
            // Headers get full width and wrap their content height; a null view skips this and
            // reaches addHeaderView unchanged.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            view.setLayoutParams(params);
        }
        addHeaderView(view);
    }

    public void addHeaderView(View view) {
        // Without an adapter the header is dropped, but the list still scrolls to the top.
        if (null != adapterWithHF) {
            adapterWithHF.addHeaderView(view);
        }
        scrollToPosition(0);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (recyclerView != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }

    public int getHeaderSize() {
        return null == adapterWithHF ? 0 : adapterWithHF.getHeaderViewsCount();
    }

    public View getLayoutManager() {
        // Returns the child laid out at adapter position 1, or null if that position is not
        // currently laid out.
        return recyclerView.getLayoutManager().findViewByPosition(1);
    }

    public LRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void loadError(View.OnClickListener listener) {
        if (null != loadingLayout) {
            loadingLayout.setErrorButtonListener(listener);
            loadingLayout.onError();
        }
    }

    public void loadMomentSuccess(String code, List items, String cursor) {
        showDone();
        if (null != recyclerView) {
            // A null list skips refreshComplete. The cursor must be non-null, and a cursor of
            // length 0 marks the last page. The empty view appears only for code "-1" with no
            // items.
            if (items != null) {
                recyclerView.refreshComplete(items.size());
            }
            recyclerView.setNoMore(cursor.isEmpty());
            if ((items == null || items.isEmpty()) && "-1".equals(code)) {
                showEmpty();
            }
        }
    }

    public void loadNotifySuccess(int count, List items) {
        showDone();
        recyclerView.refreshComplete(count);
        // Load-more stays on only when the page is at least count long: count 20 with 20 items
        // keeps it on, while 12 items turns it off.
        setLoadMoreEnable(items != null && items.size() >= count);
    }

    public void loadStart() {
        showLoading();
    }

    public void loadSuccess() {
        showDone();
    }

    public void loadSuccess(List items) {
        showDone();
        if (null != recyclerView) {
            recyclerView.refreshComplete(items.size());
        }
    }

    public void loadSuccess(int skip, List items, int count) {
        showDone();
        if (null != recyclerView) {
            recyclerView.refreshComplete(items.size());
            // No more pages when skip has reached count, for example skip 40 with count 40. A
            // count of 0 also shows the empty view, which disables load-more.
            recyclerView.setNoMore(skip >= count);
        }
        if (count == 0) {
            showEmpty();
        }
    }

    public void loadSuccessWithHeader(int skip, int limit, int count) {
        showDone();
        if (null != recyclerView) {
            // Reports limit instead of a list size, for callers that render headers instead of
            // list items.
            recyclerView.refreshComplete(limit);
            recyclerView.setNoMore(skip >= count);
        }
    }

    public void loadSuccessWithHeader(String code, List items, String cursor) {
        showDone();
        if (null != recyclerView) {
            recyclerView.refreshComplete(items.size());
            recyclerView.setNoMore(cursor.isEmpty());
        }
    }

    public void loadSuccessWithHeader(List items, String cursor) {
        showDone();
        if (null != recyclerView) {
            recyclerView.refreshComplete(items.size());
            recyclerView.setNoMore(cursor.isEmpty());
        }
    }

    public void loadSuccessWithHeader(String cursor, int length) {
        showDone();
        if (null != recyclerView) {
            recyclerView.refreshComplete(length);
            // TextUtils.isEmpty also treats a null cursor as the last page, unlike the overloads
            // that call cursor.isEmpty().
            recyclerView.setNoMore(TextUtils.isEmpty(cursor));
        }
    }

    public void loadMomentSuccess(int code, List items, String cursor) {
        showDone();
        if (null != recyclerView) {
            if (items != null) {
                recyclerView.refreshComplete(items.size());
            }
            recyclerView.setNoMore(cursor.isEmpty());
            // Same as the String-code overload except that the empty view is triggered by code 1.
            if ((items == null || items.isEmpty()) && code == 1) {
                showEmpty();
            }
        }
    }

    public void loadSuccessWithHeader(String cursor) {
        showDone();
        if (null != recyclerView) {
            // Reports a fixed page size of 12.
            recyclerView.refreshComplete(12);
            recyclerView.setNoMore(TextUtils.isEmpty(cursor));
        }
    }

    public void refresh() {
        if (null != recyclerView) {
            recyclerView.refresh();
        }
    }

    public void refreshComplete() {
        if (null != recyclerView) {
            // showDone calls this, so each load* call first reports 12 and then reports its own
            // count.
            recyclerView.refreshComplete(12);
        }
    }

    public void removeHeader() {
        if (adapterWithHF != null) {
            adapterWithHF.removeHeaderView();
        }
    }

    public void scrollToPosition(int position) {
        // Requires a layout manager, which itemType values 1 to 8 provide.
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    public void scrollToPositionOffset(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager also passes this check and gets its target aligned to the top;
        // staggered managers are ignored.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Each call builds a new wrapper, so headers added to an earlier wrapper are not carried
        // over. The stored load-more flag is applied here because the wrapper did not exist in
        // initData.
        adapterWithHF = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(adapterWithHF);
        recyclerView.setLoadMoreEnabled(enableLoadMore);
    }

    public void setEmptyDes(String des) {
        if (null != des) loadingLayout.setEmptyDescription(des);
    }

    public void setEmptyImg(int imgId) {
        // 0 means no resource, so the icon is left unchanged.
        if (0 != imgId)
            loadingLayout.replaceEmptyIcon(getContext().getResources().getDrawable(imgId));
    }

    public void setEmptyTitle(String msg) {
        if (null != loadingLayout) {
            loadingLayout.setEmptyTitle(msg);
        }
    }

    public void setEmptyTitleStyle(int size, float margin) {
        if (null != loadingLayout) {
            loadingLayout.setEmptyTitleStyle(size, margin);
        }
    }

    public void setEnableMore(boolean enabled) {
        // Updating the stored flag keeps the setting across a later setAdapter, unlike
        // setLoadMoreEnable, which changes only the view.
        enableLoadMore = enabled;
        recyclerView.setLoadMoreEnabled(enableLoadMore);
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        recyclerView.setPullRefreshEnabled(enabled);
    }

    public void setFooterColor(int colorRes) {
    }

    public void setLoadMoreEnable(boolean has) {
        if (null != recyclerView) {
            recyclerView.setLoadMoreEnabled(has);
        }
    }

    public void setProgressColor(int colorRes) {
        if (null != loadingLayout) {
            loadingLayout.setProgressBarColor(colorRes);
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRequestDisallowIntercept(boolean b) {
        recyclerView.setRequestDisallowIntercept(b);
    }

    public void showDone() {
        if (null != loadingLayout) {
            // Hides the overlay and ends any refresh or load-more in progress.
            loadingLayout.onDone();
        }
        refreshComplete();
    }

    public void showEmpty() {
        showDone();
        if (null != recyclerView) {
            // An empty result also stops load-more, so the footer no longer asks for further
            // pages.
            recyclerView.setLoadMoreEnabled(false);
        }
        if (null != loadingLayout) {
            loadingLayout.onEmpty();
        }
    }

    public void showLoading() {
        if (null != loadingLayout) {
            loadingLayout.onLoading();
        }
    }
}
