// Stands in for LRecyclerView's refresh listener (com.github.jdsjlzx:LRecyclerView, not served).
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {

    void onRefresh();
}
