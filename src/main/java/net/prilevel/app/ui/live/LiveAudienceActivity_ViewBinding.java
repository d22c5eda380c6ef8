/*
 * Binds the live-audience screen's layout into LiveAudienceActivity's fields and routes taps on
 * eight views to the activity's handler methods, then undoes all of it. The constructor runs once
 * with the activity and the root view. The base binding goes first, then each lookup by resource
 * id fills one target field. Every clickable view is also kept in a private field so its listener
 * can be removed later. unbind() may run only once; after it the activity's bound fields are null
 * and none of the eight views calls back into it.
 */
package net.prilevel.app.ui.live;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;
import net.prilevel.app.widget.CommRecyclerView;
import net.prilevel.app.widget.PeriscopeLayout;
import net.prilevel.app.widget.PriceTextView;
import net.prilevel.app.widget.ScrollableDateTimeView;
import net.prilevel.app.widget.gift.CustomLottieView;

/**
 * The private View fields are each kept only so unbind() can detach that view's listener. target
 * is the link back to the screen and is the first thing unbind() nulls.
 */
public class LiveAudienceActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LiveAudienceActivity target;

  private View muteView;

  private View voteStopView;

  private View shareView;

  private View avatarView;

  private View upcomingView;

  private View followView;

  private View quizStopView;

  private View viewsView;

  /**
   * If source lacks a required id, or holds a view of the wrong class under it, the Utils lookups
   * throw. The quoted description names the field or method in the error message. A layout change
   * that drops or retypes one of these ids therefore fails here at bind time, not later at a null
   * field.
   */
  public LiveAudienceActivity_ViewBinding(LiveAudienceActivity target, View source) {
    super(target, source);

    // The click listeners below capture the constructor parameter target, not this field. Nulling
    // this field in unbind() therefore does not stop them, which is why unbind() also removes each
    // listener.
    this.target = target;

    View view;
    target.likeLayout = Utils.findRequiredViewAsType(source, R.id.like_layout, "field 'likeLayout'", PeriscopeLayout.class);
    // For a view that is both a field and a click target, the view is fetched untyped once and
    // cast for the field. The same instance is then kept for the listener, and the description
    // names both uses.
    view = Utils.findRequiredView(source, R.id.mute_img, "field 'muteImg' and method 'onMuteClick'");
    target.muteImg = Utils.castView(view, R.id.mute_img, "field 'muteImg'", ImageView.class);
    muteView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before it re-enables itself, so a
    // fast double tap calls onMuteClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteClick();
      }
    });
    target.timeLongTv = Utils.findRequiredViewAsType(source, R.id.time_long_tv, "field 'timeLongTv'", Chronometer.class);
    target.quizTotalTv = Utils.findRequiredViewAsType(source, R.id.quiz_total_tv, "field 'quizTotalTv'", TextView.class);
    target.voteTotalTv = Utils.findRequiredViewAsType(source, R.id.vote_total_tv, "field 'voteTotalTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vote_stop_tv, "field 'voteStopTv' and method 'sendVoteResult'");
    target.voteStopTv = Utils.castView(view, R.id.vote_stop_tv, "field 'voteStopTv'", TextView.class);
    voteStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendVoteResult();
      }
    });
    // quizCreatorTips and voteCreatorTips are fetched as plain View with no cast, so any view
    // class under these ids is accepted. liveRedLayout and fullStreamImg work the same way.
    target.quizCreatorTips = Utils.findRequiredView(source, R.id.quiz_creator_tips, "field 'quizCreatorTips'");
    target.voteCreatorTips = Utils.findRequiredView(source, R.id.vote_creator_tips, "field 'voteCreatorTips'");
    target.numTv = Utils.findRequiredViewAsType(source, R.id.num_tv, "field 'numTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_img, "field 'shareImg' and method 'onShareClick'");
    target.shareImg = Utils.castView(view, R.id.share_img, "field 'shareImg'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    target.avatar1Img = Utils.findRequiredViewAsType(source, R.id.avatar1_img, "field 'avatar1Img'", ImageView.class);
    target.avatar2Img = Utils.findRequiredViewAsType(source, R.id.avatar2_img, "field 'avatar2Img'", ImageView.class);
    // Here avatar_img is a tap target that opens goProfile. The host binding maps the same id to a
    // field with no listener.
    view = Utils.findRequiredView(source, R.id.avatar_img, "field 'avatarImg' and method 'goProfile'");
    target.avatarImg = Utils.castView(view, R.id.avatar_img, "field 'avatarImg'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goProfile();
      }
    });
    target.hostUsername = Utils.findRequiredViewAsType(source, R.id.host_username, "field 'hostUsername'", TextView.class);
    target.liveRedLayout = Utils.findRequiredView(source, R.id.live_red_layout, "field 'liveRedLayout'");
    view = Utils.findRequiredView(source, R.id.upcoming_layout, "field 'upcomingLayout' and method 'toggleSubscribe'");
    target.upcomingLayout = Utils.castView(view, R.id.upcoming_layout, "field 'upcomingLayout'", LinearLayout.class);
    upcomingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSubscribe();
      }
    });
    target.dataTimeView = Utils.findRequiredViewAsType(source, R.id.data_time_view, "field 'dataTimeView'", ScrollableDateTimeView.class);
    view = Utils.findRequiredView(source, R.id.follow_layout, "field 'followLayout' and method 'onFollowClick'");
    target.followLayout = Utils.castView(view, R.id.follow_layout, "field 'followLayout'", LinearLayout.class);
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    target.coverImg = Utils.findRequiredViewAsType(source, R.id.cover_img, "field 'coverImg'", ImageView.class);
    target.followImg = Utils.findRequiredViewAsType(source, R.id.follow_img, "field 'followImg'", ImageView.class);
    target.followTv = Utils.findRequiredViewAsType(source, R.id.follow_tv, "field 'followTv'", TextView.class);
    target.playerView2 = Utils.findRequiredViewAsType(source, R.id.player_view2, "field 'playerView2'", PlayerView.class);
    target.voteLayout = Utils.findRequiredViewAsType(source, R.id.vote_layout, "field 'voteLayout'", LinearLayout.class);
    target.voteList = Utils.findRequiredViewAsType(source, R.id.vote_list, "field 'voteList'", CommRecyclerView.class);
    target.voteTitleTv = Utils.findRequiredViewAsType(source, R.id.vote_title_tv, "field 'voteTitleTv'", TextView.class);
    target.correctStopTv = Utils.findRequiredViewAsType(source, R.id.correct_stop_tv, "field 'correctStopTv'", TextView.class);
    target.correctUserLayout = Utils.findRequiredViewAsType(source, R.id.correct_user_layout, "field 'correctUserLayout'", LinearLayout.class);
    target.correctList = Utils.findRequiredViewAsType(source, R.id.correct_list, "field 'correctList'", CommRecyclerView.class);
    target.quizLayout = Utils.findRequiredViewAsType(source, R.id.quiz_layout, "field 'quizLayout'", LinearLayout.class);
    target.quizList = Utils.findRequiredViewAsType(source, R.id.quiz_list, "field 'quizList'", CommRecyclerView.class);
    target.quizTitleTv = Utils.findRequiredViewAsType(source, R.id.quiz_title_tv, "field 'quizTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quiz_stop_title_tv, "field 'quizStopTitleTv' and method 'sendQuizResult'");
    target.quizStopTitleTv = Utils.castView(view, R.id.quiz_stop_title_tv, "field 'quizStopTitleTv'", TextView.class);
    quizStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendQuizResult();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.lottieViewFollow = Utils.findRequiredViewAsType(source, R.id.lottie_view_follow, "field 'lottieViewFollow'", CustomLottieView.class);
    target.fullStreamImg = Utils.findRequiredView(source, R.id.full_stream_img, "field 'fullStreamImg'");
    target.coinTv = Utils.findRequiredViewAsType(source, R.id.coin_tv, "field 'coinTv'", PriceTextView.class);
    // views_layout is bound only for its click, so the activity has no field for it and unbind()
    // only detaches viewsView.
    view = Utils.findRequiredView(source, R.id.views_layout, "method 'onViewsClick'");
    viewsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewsClick();
      }
    });
  }

  /**
   * unbind() reads and nulls this.target before any other step. A second call finds null and
   * throws IllegalStateException instead of clearing an already released activity.
   */
  @Override
  public void unbind() {
    LiveAudienceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references into the view tree. Any later code in
    // the activity that reads one of them sees null.
    target.likeLayout = null;
    target.muteImg = null;
    target.timeLongTv = null;
    target.quizTotalTv = null;
    target.voteTotalTv = null;
    target.voteStopTv = null;
    target.quizCreatorTips = null;
    target.voteCreatorTips = null;
    target.numTv = null;
    target.shareImg = null;
    target.avatar1Img = null;
    target.avatar2Img = null;
    target.avatarImg = null;
    target.hostUsername = null;
    target.liveRedLayout = null;
    target.upcomingLayout = null;
    target.dataTimeView = null;
    target.followLayout = null;
    target.coverImg = null;
    target.followImg = null;
    target.followTv = null;
    target.playerView2 = null;
    target.voteLayout = null;
    target.voteList = null;
    target.voteTitleTv = null;
    target.correctStopTv = null;
    target.correctUserLayout = null;
    target.correctList = null;
    target.quizLayout = null;
    target.quizList = null;
    target.quizTitleTv = null;
    target.quizStopTitleTv = null;
    target.progressBar = null;
    target.lottieViewFollow = null;
    target.fullStreamImg = null;
    target.coinTv = null;

    // Listeners are removed through the saved views, not found again by id. Each listener holds
    // the activity through its captured target, so a listener left in place would keep the
    // activity reachable from its view.
    muteView.setOnClickListener(null);
    muteView = null;
    voteStopView.setOnClickListener(null);
    voteStopView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    upcomingView.setOnClickListener(null);
    upcomingView = null;
    followView.setOnClickListener(null);
    followView = null;
    quizStopView.setOnClickListener(null);
    quizStopView = null;
    viewsView.setOnClickListener(null);
    viewsView = null;

    // The base binding is cleared last, the reverse of the constructor, which bound it first.
    super.unbind();
  }
}
