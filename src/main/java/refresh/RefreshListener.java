package refresh;

/** Pull to refresh and load more of a paged list. */
public interface RefreshListener {
    void onRefresh();

    void onLoadMore();
}
