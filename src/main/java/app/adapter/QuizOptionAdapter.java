package app.adapter;

import android.content.Context;
import android.view.View;

import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.adapter.base.BaseViewHolder2;
import net.prilevel.app.entry.QuizItemEntity;
import net.prilevel.app.widget.VotePercentView;

import org.greenrobot.eventbus.EventBus;

import events.QuizSendEvent;

/**
 * The options of a quiz in the live room. Mode 1 is a viewer who answers: until the answer is in,
 * a tap picks one option and posts it as a QuizSendEvent. Mode 0 (the creator or a moderator) only
 * follows the counts. Once the result is shown every row has its share of the answers and the
 * right option is marked.
 */
public class QuizOptionAdapter extends BaseAdapter<QuizItemEntity> {

    private final int mode;
    private int total;
    private boolean showResult;
    private int answerId;
    private boolean answered;

    public QuizOptionAdapter(Context context, int mode) {
        super(context, R.layout.item_quiz_option);
        this.mode = mode;
    }

    public void setTotal(int total) {
        this.total = total;
        notifyDataSetChanged();
    }

    public void showResult(boolean showResult, int answerId) {
        this.showResult = showResult;
        this.answerId = answerId;
        notifyDataSetChanged();
    }

    public void setAnswered(boolean answered, int optionId) {
        this.answered = answered;
        for (QuizItemEntity option : mData) {
            option.select = option.id == optionId;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onUpdate(BaseViewHolder2 holder, QuizItemEntity option, int position) {
        boolean showCounts = showResult || mode == 0;
        holder.setText2(R.id.item_quiz_option_content, option.content);
        holder.setText2(R.id.item_quiz_option_count, String.valueOf(option.select_num));
        holder.setVisibleOrGone(R.id.item_quiz_option_count, showCounts);
        VotePercentView percentView = holder.getView(R.id.item_quiz_option_percent);
        percentView.setEnablePercent(showCounts);
        percentView.setVotePercent(total > 0 ? 1f * option.select_num / total : 0f, mContext.getResources().getColor(R.color.co_host_request_title));
        holder.setVisibleOrGone(R.id.item_quiz_option_right, showResult && option.id == answerId);
        holder.setSelectedState(R.id.item_quiz_option_layout, option.select);
        holder.setOnClick(R.id.item_quiz_option_layout, v -> pick(option));
    }

    private void pick(QuizItemEntity picked) {
        if (mode != 1 || answered || showResult) return;
        for (QuizItemEntity option : mData) {
            option.select = option == picked;
        }
        notifyDataSetChanged();
        EventBus.getDefault().post(new QuizSendEvent(picked.id));
    }
}
