// Stands in for LRecyclerView's refresh header contract (com.github.jdsjlzx:LRecyclerView, not
// served): what a pull-to-refresh header is told while it is pulled and once it refreshes.
package com.github.jdsjlzx.refresh.contract;

public interface HeadContract {

    // enable: the pull has gone far enough that letting go starts a refresh.
    void onPullEnable(boolean enable);

    void onRefresh();
}
