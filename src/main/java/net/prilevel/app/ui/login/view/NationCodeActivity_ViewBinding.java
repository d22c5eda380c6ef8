/*
 * Connects NationCodeActivity's views and back button. The constructor looks up the list, the side
 * bar and the letter TextView by id and stores them in the activity's fields. It also forwards
 * debounced clicks on back to back(). unbind clears the fields and the listener, and it throws if
 * called twice.
 */
package net.prilevel.app.ui.login.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;
import net.prilevel.app.widget.CommRecyclerView;
import net.prilevel.app.widget.SideIndexBar;

public class NationCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind, and a second unbind call checks this and throws.
   */
  private NationCodeActivity target;

  private View viewBack;

  public NationCodeActivity_ViewBinding(final NationCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", CommRecyclerView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBar'", SideIndexBar.class);
    target.dialog = Utils.findRequiredViewAsType(source, R.id.dialog, "field 'dialog'", TextView.class);
    // A missing back view fails here with an error naming the method 'back'.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    NationCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.sideBar = null;
    target.dialog = null;

    // Removes the click listener so the view no longer holds the final target captured above.
    viewBack.setOnClickListener(null);
    viewBack = null;

    super.unbind();
  }
}
