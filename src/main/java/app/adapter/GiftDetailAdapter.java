/*
 * Binds gift tiles showing the image, name and coin cost, and posts a GiftSelectEvent with the
 * entity on the default EventBus when a tile is tapped. The selection marker is enabled only when
 * the coin string, parsed with Double.parseDouble, is no more than the balance. For example, a
 * coin of "120" against a balance of 100.0 stays disabled, and a coin string that is not a number
 * makes parseDouble throw.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.GiftDetailEntity;

import org.greenrobot.eventbus.EventBus;

import event.GiftSelectEvent;

public class GiftDetailAdapter extends BaseAdapter<GiftDetailEntity> {

    /**
     * Until setBalance is called, any gift costing more than zero is disabled.
     */
    private double balance = 0.0;

    public GiftDetailAdapter(Context context) {
        super(context, R.layout.item_gift_detail);
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, final GiftDetailEntity entity, int position) {
        holder.setImageUrl(R.id.item_gift_detail_image, entity.image);
        holder.setText2(R.id.item_gift_detail_name_tv, entity.name);
        holder.setText2(R.id.item_gift_detail_coin_tv, String.valueOf(entity.coin));
        holder.setVisibleOrGone(R.id.item_gift_detail_select_image, entity.select);
        holder.setOnClick(R.id.item_gift_detail_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postGiftSelected(v);
            }
            private void postGiftSelected(View v) {
                EventBus.getDefault().post(new GiftSelectEvent(entity));
            }
        });

        //余额足够时才可用
        holder.setEnabledState(R.id.item_gift_detail_select_image, Double.parseDouble(entity.coin) <= balance);
    }

    /**
     * The balance is read only during binding, so rows already on screen keep their old enabled
     * state until they are rebound.
     */
    public void setBalance(double balance) {
        this.balance = balance;
    }
}
