/*
 * Connects EditUsernameActivity's four bound fields and its two click handlers to the views found
 * in source, and undoes that wiring on unbind. The constructor casts each required view into the
 * target's field. rootLayout forwards clicks to onRootClick and saveTv forwards them to
 * onSaveClick, both through debouncing listeners. unbind nulls the fields, detaches both listeners
 * and then calls the base unbind.
 */
package net.prilevel.app.ui.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;

public class EditUsernameActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditUsernameActivity target;

  private View rootLayoutView;

  private View saveView;

  public EditUsernameActivity_ViewBinding(final EditUsernameActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.nameEdit, "field 'nameEdit'", EditText.class);
    target.errorTv = Utils.findRequiredViewAsType(source, R.id.errorTv, "field 'errorTv'", TextView.class);
    target.policyTv = Utils.findRequiredViewAsType(source, R.id.policyTv, "field 'policyTv'", TextView.class);
    // rootLayout is both a field and a click target. The same view is cast into the field and kept
    // in rootLayoutView so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.rootLayout, "field 'rootLayout' and method 'onRootClick'");
    target.rootLayout = Utils.castView(view, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    rootLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRootClick();
      }
    });
    // saveTv only carries a click handler, so only its view is stored.
    view = Utils.findRequiredView(source, R.id.saveTv, "method 'onSaveClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditUsernameActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdit = null;
    target.errorTv = null;
    target.policyTv = null;
    target.rootLayout = null;

    // Listeners are detached so the views no longer call back into the activity after unbinding.
    rootLayoutView.setOnClickListener(null);
    rootLayoutView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    super.unbind();
  }
}
