package app.adapter;

import android.content.Context;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.AudienceEntity;

public class AudienceAdapter2 extends BaseAdapter<AudienceEntity> {
    public AudienceAdapter2(Context context) {
        super(context, R.layout.item_nice_multi_image_view_layout);
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, AudienceEntity entity, int position) {
        holder.setText2(R.id.item_title_tv,entity.username);

        // A null avatar_small clears the photo view (setImageUrl), so a reused row shows no one
        // else's picture.
        String avatar = entity.avatar_small;
        holder.setImageUrl(R.id.item_followers_photo_tv,avatar);
    }
}
