/*
 * Binds coin packs, each with its coin count, price and selection marker, and posts a CoinBuyEvent
 * with the tapped entity on the default EventBus. Nothing here changes entity.select, so the
 * highlight moves only once the flags are changed elsewhere and the rows are rebound.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.CoinBuyEntity;

import org.greenrobot.eventbus.EventBus;

import event.CoinBuyEvent;

public class CoinBuyAdapter extends BaseAdapter<CoinBuyEntity> {

    /**
     * Selected packs get white text and a fully opaque detail image, and other packs get grey text
     * and 0.8 alpha.
     */
    private final int selectedColor = Color.parseColor("#FFFFFF");
    private final int unselectedColor = Color.parseColor("#C4C4C4");

    public CoinBuyAdapter(Context context) {
        super(context, R.layout.item_coin_buy);
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, final CoinBuyEntity entity, int position) {
        holder.setText2(R.id.item_gift_coin_count, entity.coin);
        holder.setText2(R.id.item_gift_prince, entity.price);
        holder.setAlpha(R.id.item_gift_detail_image, entity.select ? 1.0f : 0.8f);
        holder.setTextColor(R.id.item_gift_coin_count, entity.select ? selectedColor : unselectedColor);
        holder.setTextColor(R.id.item_gift_prince, entity.select ? selectedColor : unselectedColor);
        holder.setVisibleOrGone(R.id.item_select_coin_image, entity.select);

        holder.setOnClick(R.id.item_gift_price_layout, v -> postCoinSelected(entity, v));
    }

    private static void postCoinSelected(CoinBuyEntity entity, View v) {
        EventBus.getDefault().post(new CoinBuyEvent(entity));
    }
}
