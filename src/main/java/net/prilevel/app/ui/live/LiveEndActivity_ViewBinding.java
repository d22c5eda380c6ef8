/*
 * Binds LiveEndActivity's four views by id after the base binding and clears them on unbind(). A
 * missing or mistyped id throws at bind time. A second unbind() throws IllegalStateException
 * because target is nulled first.
 */
package net.prilevel.app.ui.live;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;

public class LiveEndActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LiveEndActivity target;

  public LiveEndActivity_ViewBinding(LiveEndActivity target, View source) {
    super(target, source);

    this.target = target;

    target.viewersTv = Utils.findRequiredViewAsType(source, R.id.viewers_tv, "field 'viewersTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.centerLayout = Utils.findRequiredViewAsType(source, R.id.center_layout, "field 'centerLayout'", LinearLayout.class);
    target.endTv = Utils.findRequiredViewAsType(source, R.id.end_tv, "field 'endTv'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveEndActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields are cleared; this screen registers no click listeners, so there is nothing else
    // to detach.
    target.viewersTv = null;
    target.timeTv = null;
    target.centerLayout = null;
    target.endTv = null;

    super.unbind();
  }
}
