/*
 * Connects the back-wrap view found under a root view to BaseActivity.finishActivity through a
 * debouncing click listener, and removes that listener on unbind.
 */
package net.prilevel.app.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import net.prilevel.app.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  private View backWrapView;

  /**
   * The one-argument form searches the activity's whole decor view.
   */
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.all_ll_backwrap);
    if (view != null) {
      backWrapView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.finishActivity();
        }
      });
    }
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    if (backWrapView != null) {
      backWrapView.setOnClickListener(null);
      backWrapView = null;
    }
  }
}
