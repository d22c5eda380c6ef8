/*
 * Binds SendCodeActivity's annotated view fields to a source view tree and nulls them again in
 * unbind. It wires no click listeners, because the activity sets those itself in initViews. Each
 * field is looked up by id as a required view, so a layout missing any of these ids makes
 * construction throw rather than leave a field null. unbind may be called only once.
 */
package net.prilevel.app.ui.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity_ViewBinding;

public class SendCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null only between construction and the first unbind.
   */
  private SendCodeActivity target;

  public SendCodeActivity_ViewBinding(SendCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    // The lookup casts to the given class. If the id is absent or the view has the wrong type, its
    // error message names the field.
    target.codeTv = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'codeTv'", TextView.class);
    target.codeInput = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'codeInput'", EditText.class);
    target.codeView1 = Utils.findRequiredViewAsType(source, R.id.code_view_1, "field 'codeView1'", TextView.class);
    target.codeTva = Utils.findRequiredViewAsType(source, R.id.code_tv_a, "field 'codeTva'", TextView.class);
    target.codeView2 = Utils.findRequiredViewAsType(source, R.id.code_view_2, "field 'codeView2'", TextView.class);
    target.codeTvb = Utils.findRequiredViewAsType(source, R.id.code_tv_b, "field 'codeTvb'", TextView.class);
    target.codeView3 = Utils.findRequiredViewAsType(source, R.id.code_view_3, "field 'codeView3'", TextView.class);
    target.codeTvc = Utils.findRequiredViewAsType(source, R.id.code_tv_c, "field 'codeTvc'", TextView.class);
    target.codeView4 = Utils.findRequiredViewAsType(source, R.id.code_view_4, "field 'codeView4'", TextView.class);
    target.codeTvd = Utils.findRequiredViewAsType(source, R.id.code_tv_d, "field 'codeTvd'", TextView.class);
    target.codeView5 = Utils.findRequiredViewAsType(source, R.id.code_view_5, "field 'codeView5'", TextView.class);
    target.codeTve = Utils.findRequiredViewAsType(source, R.id.code_tv_e, "field 'codeTve'", TextView.class);
    target.codeView6 = Utils.findRequiredViewAsType(source, R.id.code_view_6, "field 'codeView6'", TextView.class);
    target.codeTvf = Utils.findRequiredViewAsType(source, R.id.code_tv_f, "field 'codeTvf'", TextView.class);
    target.errorTv = Utils.findRequiredViewAsType(source, R.id.error_tv, "field 'errorTv'", TextView.class);
    // Looked up as a plain View, since the activity only toggles its visibility and sets its click
    // listener.
    target.btSendCode = Utils.findRequiredView(source, R.id.bt_send_code, "field 'btSendCode'");
    target.sendCodeTips = Utils.findRequiredViewAsType(source, R.id.send_code_tips, "field 'sendCodeTips'", TextView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SendCodeActivity target = this.target;
    // A second unbind throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these references are cleared, callbacks such as the countdown's see null views and
    // return early.
    target.codeTv = null;
    target.codeInput = null;
    target.codeView1 = null;
    target.codeTva = null;
    target.codeView2 = null;
    target.codeTvb = null;
    target.codeView3 = null;
    target.codeTvc = null;
    target.codeView4 = null;
    target.codeTvd = null;
    target.codeView5 = null;
    target.codeTve = null;
    target.codeView6 = null;
    target.codeTvf = null;
    target.errorTv = null;
    target.btSendCode = null;
    target.sendCodeTips = null;
    target.rootLayout = null;

    // The base class bindings are released after this class's fields.
    super.unbind();
  }
}
