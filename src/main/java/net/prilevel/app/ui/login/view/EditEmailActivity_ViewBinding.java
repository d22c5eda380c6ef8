/*
 * Connects EditEmailActivity's three bound fields and its save handler to the views found in
 * source, and undoes that wiring on unbind. The constructor casts each required view into the
 * target's field and attaches a debouncing listener to saveTv that calls onSaveClick. unbind nulls
 * the fields, detaches that listener and then calls the base unbind.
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

public class EditEmailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditEmailActivity target;

  private View saveView;

  public EditEmailActivity_ViewBinding(final EditEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.emailEdit, "field 'emailEdit'", EditText.class);
    target.errorTv = Utils.findRequiredViewAsType(source, R.id.errorTv, "field 'errorTv'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    // saveTv has no field, so only its view is kept so its listener can be removed in unbind.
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
    EditEmailActivity target = this.target;
    // A second unbind throws because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEdit = null;
    target.errorTv = null;
    target.rootLayout = null;

    saveView.setOnClickListener(null);
    saveView = null;

    super.unbind();
  }
}
