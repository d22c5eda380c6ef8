/*
 * Attaches click listeners to the two follow tabs, following and followers. Both call
 * onTabTagsClick with the clicked view so the activity can tell the tabs apart. unbind removes
 * them and throws if it is called a second time.
 */
package net.prilevel.app.ui.me;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;

public final class FollowHomeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FollowHomeActivity target;

  private View tabTagsView1;

  private View tabTagsView2;

  public FollowHomeActivity_ViewBinding(FollowHomeActivity target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.follow_home_following, "method 'onTabTagsClick'");
    tabTagsView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        // clickView is the tab that was tapped, here follow_home_following.
        target.onTabTagsClick(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_home_followers, "method 'onTabTagsClick'");
    tabTagsView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onTabTagsClick(clickView);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // Detaches both tab listeners so the views drop their reference to the activity.
    tabTagsView1.setOnClickListener(null);
    tabTagsView1 = null;
    tabTagsView2.setOnClickListener(null);
    tabTagsView2 = null;

    super.unbind();
  }
}
