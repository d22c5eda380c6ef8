package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * createView builds a single five-column grid and keeps it in a field. UpdateUI only attaches the
 * adapter to that grid, so createView must run before UpdateUI on the same instance.
 */
public class GiftGridBinder implements Holder<GiftDetailAdapter> {

    private RecyclerView recyclerView;

    @Override
    public View createView(Context context) {
        recyclerView = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    @Override
    public void UpdateUI(Context context, final int position, GiftDetailAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
