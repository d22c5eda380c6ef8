/*
 * Binds the host's live-screen layout into LiveHostActivity's fields and wires five views to the
 * activity's handlers, using a different set of ids and methods from the audience binding. The
 * constructor runs the base binding first, then fills each field by id, keeping every clicked view
 * in a private field. unbind() nulls target, clears the fields, detaches the five listeners and
 * then clears the base. Ids shared with the audience layout, such as avatar_img and host_username,
 * feed differently named fields here.
 */
package net.prilevel.app.ui.live;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;
import net.prilevel.app.widget.CommRecyclerView;
import net.prilevel.app.widget.PeriscopeLayout;

/**
 * voteStopView, quizStopView, closeLiveView, viewsView and shareView are kept only so unbind() can
 * remove their listeners.
 */
public class LiveHostActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LiveHostActivity target;

  private View voteStopView;

  private View quizStopView;

  private View closeLiveView;

  private View viewsView;

  private View shareView;

  public LiveHostActivity_ViewBinding(LiveHostActivity target, View source) {
    super(target, source);

    this.target = target;

    // view is reused for each clickable lookup. Its value is copied into the matching private
    // field before the next lookup overwrites it.
    View view;
    target.liveRedLayout = Utils.findRequiredView(source, R.id.live_red_layout, "field 'liveRedLayout'");
    target.timeLongTv = Utils.findRequiredViewAsType(source, R.id.time_long_tv, "field 'timeLongTv'", Chronometer.class);
    target.numTv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'numTv'", TextView.class);
    target.likeGiftShower = Utils.findRequiredViewAsType(source, R.id.like_gift_shower, "field 'likeGiftShower'", PeriscopeLayout.class);
    target.avatar1Img = Utils.findRequiredViewAsType(source, R.id.avatar1_img, "field 'avatar1Img'", ImageView.class);
    target.avatar2Img = Utils.findRequiredViewAsType(source, R.id.avatar2_img, "field 'avatar2Img'", ImageView.class);
    // avatar_img and host_username are bound under host-specific field names. Unlike the audience
    // screen, avatar_img gets no click handler here.
    target.avatarHostImg = Utils.findRequiredViewAsType(source, R.id.avatar_img, "field 'avatarHostImg'", ImageView.class);
    target.hostNameTv = Utils.findRequiredViewAsType(source, R.id.host_username, "field 'hostNameTv'", TextView.class);
    target.voteLayout = Utils.findRequiredViewAsType(source, R.id.vote_layout, "field 'voteLayout'", LinearLayout.class);
    target.voteList = Utils.findRequiredViewAsType(source, R.id.vote_list, "field 'voteList'", CommRecyclerView.class);
    target.voteTitleTv = Utils.findRequiredViewAsType(source, R.id.vote_title_tv, "field 'voteTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vote_stop_tv, "field 'voteStopTv' and method 'onStopVoteClick'");
    target.voteStopTv = Utils.castView(view, R.id.vote_stop_tv, "field 'voteStopTv'", TextView.class);
    voteStopView = view;
    // The debounced listener calls the constructor's target parameter, not this.target, so it
    // keeps the activity reachable until unbind() removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopVoteClick();
      }
    });
    target.voteTotalTv = Utils.findRequiredViewAsType(source, R.id.vote_total_tv, "field 'voteTotalTv'", TextView.class);
    target.quizTotalTv = Utils.findRequiredViewAsType(source, R.id.quiz_total_tv, "field 'quizTotalTv'", TextView.class);
    target.quizLayout = Utils.findRequiredViewAsType(source, R.id.quiz_layout, "field 'quizLayout'", LinearLayout.class);
    target.quizList = Utils.findRequiredViewAsType(source, R.id.quiz_list, "field 'quizList'", CommRecyclerView.class);
    target.correctList = Utils.findRequiredViewAsType(source, R.id.correct_list, "field 'correctList'", CommRecyclerView.class);
    target.quizTitleTv = Utils.findRequiredViewAsType(source, R.id.quiz_title_tv, "field 'quizTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quiz_stop_title_tv, "field 'quizStopTitleTv' and method 'onStopQuizClick'");
    target.quizStopTitleTv = Utils.castView(view, R.id.quiz_stop_title_tv, "field 'quizStopTitleTv'", TextView.class);
    quizStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopQuizClick();
      }
    });
    target.correctUserLayout = Utils.findRequiredViewAsType(source, R.id.correct_user_layout, "field 'correctUserLayout'", LinearLayout.class);
    target.correctStopTv = Utils.findRequiredViewAsType(source, R.id.correct_stop_tv, "field 'correctStopTv'", TextView.class);
    // muteRemote is bound as a plain image field with no click handler in this binding.
    target.muteRemote = Utils.findRequiredViewAsType(source, R.id.mute_remote, "field 'muteRemote'", ImageView.class);
    target.fullStreamImg = Utils.findRequiredView(source, R.id.full_stream_img, "field 'fullStreamImg'");
    // close_live_img, views_layout and share_img are bound only for their clicks. The activity has
    // no fields for them, so unbind() only detaches their listeners.
    view = Utils.findRequiredView(source, R.id.close_live_img, "method 'closeLiveClick'");
    closeLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeLiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.views_layout, "method 'onViewsClick'");
    viewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_img, "method 'onShareClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is read and then nulled before any other step, so a repeated unbind() throws at the
    // check instead of clearing twice.
    LiveHostActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveRedLayout = null;
    target.timeLongTv = null;
    target.numTv = null;
    target.likeGiftShower = null;
    target.avatar1Img = null;
    target.avatar2Img = null;
    target.avatarHostImg = null;
    target.hostNameTv = null;
    target.voteLayout = null;
    target.voteList = null;
    target.voteTitleTv = null;
    target.voteStopTv = null;
    target.voteTotalTv = null;
    target.quizTotalTv = null;
    target.quizLayout = null;
    target.quizList = null;
    target.correctList = null;
    target.quizTitleTv = null;
    target.quizStopTitleTv = null;
    target.correctUserLayout = null;
    target.correctStopTv = null;
    target.muteRemote = null;
    target.fullStreamImg = null;

    // Listeners are removed through the saved views because each one still holds the activity
    // through its captured target.
    voteStopView.setOnClickListener(null);
    voteStopView = null;
    quizStopView.setOnClickListener(null);
    quizStopView = null;
    closeLiveView.setOnClickListener(null);
    closeLiveView = null;
    viewsView.setOnClickListener(null);
    viewsView = null;
    shareView.setOnClickListener(null);
    shareView = null;

    // Base bindings are cleared after this class's own, reversing the constructor's order.
    super.unbind();
  }
}
