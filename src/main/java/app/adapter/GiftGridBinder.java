package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import y1.b_2;

/**
 * a builds a single five-column grid and keeps it in a field. b only attaches the adapter to that
 * grid, so a must run before b on the same instance.
 */
public class GiftGridBinder implements b_2<GiftDetailAdapter> {

    private RecyclerView recyclerView;

    @Override
    public View a(Context context) {
        recyclerView = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    @Override
    public void b(Context context, final int position, GiftDetailAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
