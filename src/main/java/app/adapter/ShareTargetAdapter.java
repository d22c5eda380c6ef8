package app.adapter;

import android.content.Context;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.GetSocialShareEntity;

/**
 * The share targets of the share sheets: each row shows the target's logo and name, and a tap
 * reports the row's position to the item click listener.
 */
public class ShareTargetAdapter extends BaseAdapter<GetSocialShareEntity> {

    public ShareTargetAdapter(Context context) {
        super(context, R.layout.item_share_target);
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, GetSocialShareEntity entity, int position) {
        holder.setImageRes(R.id.item_share_icon, entity.logo);
        holder.setText2(R.id.item_share_name, entity.name);
        holder.setOnClick(R.id.item_share_container, v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }
}
