/*
 * Connects LoginActivity's views and clicks. The constructor looks up each required view by id in
 * the source view and stores it in the activity's field. It then installs debounced click
 * listeners that forward to loginClick, and to onCodeClick followed by selectCountry. unbind
 * reverses all of this and can run only once, because a second call finds target already cleared.
 */
package net.prilevel.app.ui.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set to null by unbind, and that null is what makes a repeated unbind throw.
   */
  private LoginActivity target;

  /**
   * Kept only so that unbind can detach the listener from this view.
   */
  private View viewLogin;

  private View viewSelectCountry;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // When an id is missing or the view has the wrong type, the lookup fails with an error that
    // names the field from the description string.
    target.mIvCountry = Utils.findRequiredViewAsType(source, R.id.iv_country, "field 'mIvCountry'", ImageView.class);
    target.countryCodeTv = Utils.findRequiredViewAsType(source, R.id.country_code, "field 'countryCodeTv'", TextView.class);
    target.phoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phoneEt'", EditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailLayout'", LinearLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.login, "method 'loginClick'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClick();
      }
    });
    // A view holds one click listener, so both bound methods share a single doClick, and their
    // order is fixed here.
    view = Utils.findRequiredView(source, R.id.select_country, "method 'onCodeClick' and method 'selectCountry'");
    viewSelectCountry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCodeClick();
        target.selectCountry();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCountry = null;
    target.countryCodeTv = null;
    target.phoneEt = null;
    target.emailEt = null;
    target.emailLayout = null;
    target.rootLayout = null;

    // Detaching the listeners drops the anonymous classes that hold the final target, so the
    // activity is no longer reachable through these views.
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewSelectCountry.setOnClickListener(null);
    viewSelectCountry = null;

    super.unbind();
  }
}
