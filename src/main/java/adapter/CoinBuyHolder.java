package adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CoinBuyAdapter;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * One page of the coin recharge banner: the page's plans (at most five) side by side in one row.
 * createView builds the row and UpdateUI attaches the page's adapter to it.
 */
public class CoinBuyHolder implements Holder<CoinBuyAdapter> {

    private RecyclerView recyclerView;

    @Override
    public View createView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    @Override
    public void UpdateUI(Context context, int position, CoinBuyAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
