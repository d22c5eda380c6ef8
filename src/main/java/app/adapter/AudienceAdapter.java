package app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import listener.SelectionListener;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.AudienceEntity;

/**
 * The people who can be picked for a user vote in the live room. A tap asks itemSelectedListener
 * to toggle the person; the row shows as picked when the listener accepts and the person's guid is
 * in the selected list.
 */
public class AudienceAdapter extends BaseAdapter<AudienceEntity> {

    public SelectionListener<AudienceEntity> itemSelectedListener;
    private List<String> selectedGuids = new ArrayList<>();

    public AudienceAdapter(Context context) {
        super(context, R.layout.item_vote_user);
    }

    /**
     * The guids picked so far; the list is shared with the caller, which changes it.
     */
    public void setSelectedList(List<String> selectedGuids) {
        this.selectedGuids = selectedGuids;
        notifyDataSetChanged();
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, AudienceEntity item, int position) {
        holder.setImageUrl(R.id.item_vote_user_avatar, item.avatar_small);
        holder.setText2(R.id.item_vote_user_name, item.first_name + " " + item.last_name);
        holder.setText2(R.id.item_vote_user_username, "@" + item.username);
        holder.setSelectedState(R.id.item_vote_user_check, selectedGuids.contains(item.guid));
        holder.setItemOnClick(v -> {
            if (itemSelectedListener != null && itemSelectedListener.onSelected(position, item)) {
                notifyItemChanged(position);
            }
        });
    }
}
