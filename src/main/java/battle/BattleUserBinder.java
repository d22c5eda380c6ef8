package battle;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.battle.BattleUserSelectAdapter;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * One page of the gift panel's paid-battle player banner: the page's players in a grid.
 * createView builds the grid and UpdateUI attaches the page's adapter to it.
 */
public class BattleUserBinder implements Holder<BattleUserSelectAdapter> {

    private RecyclerView recyclerView;

    @Override
    public View createView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    @Override
    public void UpdateUI(Context context, int position, BattleUserSelectAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    // A page holds six players (GiftBottomImDialog's page size), in two rows of three.
    private static final int COLUMNS = 3;
}
