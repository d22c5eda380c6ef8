/*
 * Connects EditBirthdayActivity's bound fields and click handlers to the views found in source,
 * and undoes that wiring on unbind. The constructor looks up each required view, casts it into the
 * target's field, and attaches a debouncing listener that forwards clicks to the activity. unbind
 * clears the target's fields, detaches both listeners and then lets the base binding clear its own
 * state.
 */
package net.prilevel.app.ui.login.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;

public class EditBirthdayActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditBirthdayActivity target;

  private View birthTvView;

  private View saveView;

  public EditBirthdayActivity_ViewBinding(final EditBirthdayActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // birthTv is both a field and a click target, so the same view is cast into the field and also
    // kept in birthTvView for detaching later.
    view = Utils.findRequiredView(source, R.id.birthTv, "field 'birthTv' and method 'onGenderClick'");
    target.birthTv = Utils.castView(view, R.id.birthTv, "field 'birthTv'", TextView.class);
    birthTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGenderClick();
      }
    });
    target.errorTv = Utils.findRequiredViewAsType(source, R.id.errorTv, "field 'errorTv'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    // saveTv only has a click handler and no field, so just the view is kept.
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
    EditBirthdayActivity target = this.target;
    // target is set to null on the first call, so a second unbind throws here instead of touching
    // the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.birthTv = null;
    target.errorTv = null;
    target.rootLayout = null;

    birthTvView.setOnClickListener(null);
    birthTvView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    super.unbind();
  }
}
