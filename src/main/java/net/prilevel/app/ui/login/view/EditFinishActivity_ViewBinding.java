/*
 * Looks up EditFinishActivity's animation view, text view and root layout in source and casts them
 * into the target's fields. No click listeners are attached. unbind nulls the three fields, throws
 * if called a second time, and then calls the base unbind.
 */
package net.prilevel.app.ui.login.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;
import net.prilevel.app.widget.gift.CustomLottieView;

public class EditFinishActivity_ViewBinding extends BaseActivity_ViewBinding {
  private EditFinishActivity target;

  public EditFinishActivity_ViewBinding(EditFinishActivity target, View source) {
    super(target, source);

    this.target = target;

    target.lottieView = Utils.findRequiredViewAsType(source, R.id.lottieView, "field 'lottieView'", CustomLottieView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EditFinishActivity target = this.target;
    // target is nulled on the first call, so repeating unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lottieView = null;
    target.textView = null;
    target.rootLayout = null;

    super.unbind();
  }
}
