package app.adapter;

import android.content.Context;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.widget.VotePercentView;

import org.greenrobot.eventbus.EventBus;

import events.VoteSendEvent;

/**
 * The people a vote in the live room is between. Mode 1 is a viewer who votes: until the vote is
 * in, a tap picks one person and posts it as a VoteSendEvent. Mode 0 (the creator or a moderator)
 * only follows the counts. With showPercent or once the result is shown every row has its share
 * of the votes.
 */
public class VoteOptionAdapter extends BaseAdapter<AudienceEntity> {

    public boolean showPercent;
    private final int mode;
    private int total;
    private boolean showResult;
    private boolean answered;

    public VoteOptionAdapter(Context context, int mode) {
        super(context, R.layout.item_vote_option);
        this.mode = mode;
    }

    public void setTotal(int total) {
        this.total = total;
        notifyDataSetChanged();
    }

    public void showResult(boolean showResult) {
        this.showResult = showResult;
        notifyDataSetChanged();
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
        notifyDataSetChanged();
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, AudienceEntity option, int position) {
        boolean showCounts = showPercent || showResult || mode == 0;
        holder.setImageUrl(R.id.item_vote_option_avatar, option.avatar_small);
        holder.setText2(R.id.item_vote_option_name, option.first_name + " " + option.last_name);
        holder.setText2(R.id.item_vote_option_count, String.valueOf(option.select_num));
        holder.setVisibleOrGone(R.id.item_vote_option_count, showCounts);
        VotePercentView percentView = holder.getView(R.id.item_vote_option_percent);
        percentView.setEnablePercent(showCounts);
        percentView.setVotePercent(total > 0 ? 1f * option.select_num / total : 0f, mContext.getResources().getColor(R.color.co_host_request_title));
        holder.setSelectedState(R.id.item_vote_option_layout, option.select);
        holder.setOnClick(R.id.item_vote_option_layout, v -> pick(option));
    }

    private void pick(AudienceEntity picked) {
        if (mode != 1 || answered || showResult) return;
        for (AudienceEntity option : mData) {
            option.select = option == picked;
        }
        notifyDataSetChanged();
        EventBus.getDefault().post(new VoteSendEvent(picked.id));
    }
}
