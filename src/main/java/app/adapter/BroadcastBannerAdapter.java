/*
 * Binds scheduled broadcasts into a banner carousel, showing the cover, host avatar and name,
 * category icon, title and scheduled date and time on each page. A page of type 1 also shows a
 * ticket area, and a page of type 0 shows a notify button. Taps on the cover and on the notify
 * button go to the listeners set by the caller, while a tap on the host opens ProfileActivity
 * directly. The notify flag lives on the entities in mDatas. updateNotifyState flips that flag for
 * one channel and requests a change with payload 1, which onBindViewHolder turns into a
 * notify-only rebind that plays the Lottie animation instead of a full page bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import app.common.TimeUtils;

import app.util.DensityUtil;
import app.util.ImageLoaderKt;

import net.prilevel.app.R;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import net.prilevel.app.widget.PriceTextView;
import net.prilevel.app.widget.ScrollableDateTimeView;
import net.prilevel.app.widget.gift.CustomLottieView;

import app.listener.OnItemClickListener;

import com.bumptech.glide.request.RequestOptions;

public class BroadcastBannerAdapter extends BannerAdapter<BroadCastJoinEntity,
        BroadcastBannerAdapter.BroadcastViewHolder> {

    /**
     * Used for image loading, string formatting and starting ProfileActivity from the host area.
     */
    private Context context;

    //用两个监听，一个处理封面的点击，一个处理通知按钮的点击
    private OnItemClickListener<BroadCastJoinEntity> itemClickListener;
    /**
     * Wired to notifyButton, which is visible only when the entity's type is 0.
     */
    private OnItemClickListener<BroadCastJoinEntity> ticketClickListener;

    public BroadcastBannerAdapter(Context context, List<BroadCastJoinEntity> datas) {
        super(datas);
        this.context = context;
    }

    /**
     * Keeps the given list by reference, so the entities updateNotifyState later mutates are the
     * caller's own objects, and redraws every page.
     */
    public void setItems(List<BroadCastJoinEntity> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<BroadCastJoinEntity> listener) {
        this.itemClickListener = listener;
    }

    public void setOnTicketClickListener(OnItemClickListener<BroadCastJoinEntity> listener) {
        this.ticketClickListener = listener;
    }

    @Override
    public BroadcastViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_broadcast_banner, parent, false);
        return new BroadcastViewHolder(view);
    }

    @Override
    public void onBindView(BroadcastViewHolder holder, BroadCastJoinEntity entity, int position, int size) {
        // A corner radius of 0 loads the cover with square corners.
        ImageLoaderKt.loadRoundedCornerImage(holder.coverImage, context, entity.cover_image, 0);
        ImageLoaderKt.loadAvatar(holder.avatarImage, context, entity.user_info.avatar_small);
        // Caps the category icon's decoded size at 20dp converted to pixels.
        RequestOptions options = new RequestOptions().override(DensityUtil.dpToPx(20));
        ImageLoaderKt.loadImageWithOptions(holder.categoryImage, context, entity.cate_img, options);

        String ticketPrice = entity.ticket_price;
        // With a non-empty price the ticket layout gets its button background, and the top-right
        // price shows only while ticket_purchased is 0. For example, a price of "5" with
        // ticket_purchased 1 keeps the background but hides the top price.
        if (ticketPrice != null && !ticketPrice.isEmpty()) {
            holder.topPriceView.setVisibility(View.VISIBLE);
            holder.ticketLayout.setBackgroundResource(R.drawable.shape_notify_button_bg);
            if (entity.ticket_purchased == 0) {
                //显示ticket价格的
                holder.topPriceView.setMoneyText(entity.ticket_price);
                holder.topPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.topPriceView.setVisibility(View.GONE);
            }
        } else {
            holder.topPriceView.setVisibility(View.GONE);
            // Clearing the background to 0 matters because holders are reused, and a free
            // broadcast would otherwise keep a paid one's button background.
            holder.ticketLayout.setBackgroundResource(0);
        }

        holder.commerceIcon.setVisibility(entity.is_commerce == 1 ? View.VISIBLE : View.GONE);
        holder.nameView.setText(context.getString(R.string.format_user_name, entity.user_info.first_name, entity.user_info.last_name));
        // The same scheduled_time is formatted twice, once as a date label and once as hour and
        // minute.
        holder.timeView.setDateTime(TimeUtils.formatDateLabel(entity.scheduled_time), TimeUtils.formatHourMinute(entity.scheduled_time));

        // The two checks cover type 1 and type 0 only, so any other type hides both the ticket
        // layout and the notify button.
        holder.ticketLayout.setVisibility(entity.type == 1 ? View.VISIBLE : View.GONE);
        holder.notifyButton.setVisibility(entity.type == 0 ? View.VISIBLE : View.GONE);
        // A copy of position captured by the cover and notify listeners and passed back as the
        // clicked index.
        int realPosition = position;

        holder.titleView.setText(entity.title);

        // The host tap does not go through any listener field; it starts ProfileActivity with the
        // entity's user_id under the "guid" extra.
        holder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postProfileClick(entity);
            }

            private void postProfileClick(BroadCastJoinEntity entity) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("guid", entity.user_id);
                context.startActivity(intent);
            }
        });

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postItemClick(realPosition);
            }

            private void postItemClick(int realPosition) {
                // Taps made before a listener is set are ignored rather than failing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(realPosition, entity);
                }
            }
        });

        holder.notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTicketClick(realPosition);
            }

            private void postTicketClick(int realPosition) {
                if (ticketClickListener != null) {
                    ticketClickListener.onItemClicked(realPosition, entity);
                }
            }
        });

        // The lower price view checks hasPaid(), while the top-right view above checks
        // ticket_purchased. It shows the paid text once paid and the price otherwise, and stays
        // hidden for a null or empty price.
        if (ticketPrice == null || ticketPrice.isEmpty()) {
            holder.ticketPriceView.setVisibility(View.GONE);
        } else {
            holder.ticketPriceView.setVisibility(View.VISIBLE);
            if (entity.hasPaid()) {
                holder.ticketPriceView.setText(R.string.ticket_paid_desc);
            } else {
                holder.ticketPriceView.setMoneyText(entity.ticket_price);
            }
        }

        // 绑定通知.
        holder.bindNotifyState(entity, false);
    }

    protected static class BroadcastViewHolder extends RecyclerView.ViewHolder {
        public ImageView commerceIcon;
        public ImageView coverImage;
        public ImageView avatarImage;
        public ImageView categoryImage;
        public TextView titleView;
        public TextView nameView;
        public PriceTextView ticketPriceView;
        public PriceTextView topPriceView;
        public LinearLayout ticketLayout;
        public LinearLayout notifyButton;
        public CustomLottieView notifyAnimation;
        public LinearLayout userLayout;
        public ScrollableDateTimeView timeView;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            commerceIcon = itemView.findViewById(R.id.item_commerce_image);
            coverImage = itemView.findViewById(R.id.item_cover_image);
            avatarImage = itemView.findViewById(R.id.item_avatar_image);
            categoryImage = itemView.findViewById(R.id.item_category_image);
            titleView = itemView.findViewById(R.id.item_title_tv);
            nameView = itemView.findViewById(R.id.item_username_tv);
            ticketLayout = itemView.findViewById(R.id.item_notify_button_layout);
            notifyButton = itemView.findViewById(R.id.item_notify_button);
            notifyAnimation = itemView.findViewById(R.id.item_notify_animation);
            userLayout = itemView.findViewById(R.id.item_user_layout);
            ticketPriceView = itemView.findViewById(R.id.item_ticket_price);
            timeView = itemView.findViewById(R.id.item_time_layout);
            topPriceView = itemView.findViewById(R.id.item_top_right_ticket_price);
        }

        private void playLottieAnimation() {
            notifyAnimation.playAnimation();
        }

        /**
         * Plays the animation only when asked and attached to a window, deferring it with post.
         * Otherwise the icon is set to its last frame (1.0) when notifying and its first frame
         * (0.0) when not, and the button's selected state follows is_notify.
         */
        public void bindNotifyState(BroadCastJoinEntity entity, boolean animation) {
            if (entity.is_notify) {
                if (animation && notifyAnimation.isAttachedToWindow()) {
                    notifyAnimation.post(() -> playLottieAnimation());
                } else {
                    notifyAnimation.setProgress(1.0f);
                }
            } else {
                notifyAnimation.setProgress(0.0f);
            }
            notifyButton.setSelected(entity.is_notify);
        }
    }

    // 只有一个 payload 时只刷新通知状态并播放动画
    @Override
    public void onBindViewHolder(BroadcastViewHolder holder, int position, List<Object> payloads) {
        // getRealPosition maps the adapter position to an index in mDatas. An empty payload list,
        // or one with more than one payload, falls through to the full bind.
        if (payloads.size() == 1) {
            holder.bindNotifyState(mDatas.get(getRealPosition(position)), true);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * 设置某个频道的 notify 状态
     */
    public void updateNotifyState(boolean isNotify, String channelId) {
        // With no list there is nothing to update and no refresh is requested.
        if(mDatas==null){
            return;
        }
        int length = mDatas.size();
        for (int i = 0; i < length; i++) {
            // Each entry's channel_id must be non-null, because equals is called on it. Only the
            // first matching entry is handled.
            if (mDatas.get(i).channel_id.equals(channelId)) {
                // When the entry is already in the requested state, the loop stops without
                // requesting any refresh.
                if (mDatas.get(i).is_notify == isNotify) {
                    break;
                } else {
                    mDatas.get(i).is_notify = isNotify;
                    // 循环模式下首尾有额外的副本, 需要一并刷新
                    if (getItemCount() > mDatas.size()) {
                        if (i == 0) {
                            notifyItemChanged(getItemCount() - 1, 1);
                        } else if (i == (mDatas.size() - 1)) {
                            notifyItemChanged(0, 1);
                        }
                        notifyItemChanged((i + 1) % getItemCount(), 1);
                    } else {
                        // Without the extra copies, the adapter position equals the data index.
                        notifyItemChanged(i, 1);
                    }
                    break;
                }
            }
        }
    }
}
