/*
 * Runs the phone-number login screen. It collects a dial code and a number, formats the number
 * while it is typed, and asks AccountPresenter to send a verification code. The dial code starts
 * as +55 and changes when a NationSelectedEvent arrives from the country picker, which also clears
 * the field. The formatting rules depend on that code. When the presenter reports that a code was
 * sent, onCodeSent opens SendCodeActivity. EventBus registration in initViews is paired with
 * unregistration in onDestroy, and a LoginCloseEvent finishes the screen.
 */
package net.prilevel.app.ui.login.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.account.AccountPresenter;

import butterknife.BindView;
import butterknife.OnClick;

import com.onesignal.OneSignal;

import app.common.AppSession;
import app.common.AssetImageLoader;
import app.common.Navigator;
import app.common.ScreenUtils;

import constants.IntentExtras;

import contract.LoginView;

import event.LoginCloseEvent;
import events.NationSelectedEvent;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseMvpActivity;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.widget.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseMvpActivity<AccountPresenter> implements LoginView {

  @BindView(R.id.iv_country)
  ImageView mIvCountry;
  @BindView(R.id.phone_et)
  EditText phoneEt;
  @BindView(R.id.email_et)
  EditText emailEt;
  @BindView(R.id.email_layout)
  LinearLayout emailLayout;
  @BindView(R.id.root_layout)
  RelativeLayout rootLayout;
  @BindView(R.id.country_code)
  TextView countryCodeTv;

  /**
   * Chooses which formatting rules the TextWatcher applies, and onNationCodeEvent keeps it in step
   * with the label in countryCodeTv.
   */
  private String countryCode = "+55";
  /**
   * Holds the last text the watcher saw. Comparing lengths against it tells a deletion from an
   * insertion, so separators are added only while typing forward.
   */
  private String phoneNumber = "";

  @OnClick(R.id.login)
  public void loginClick() {
    String phoneCode = countryCodeTv.getText().toString().trim();
    String phoneNum = phoneEt.getText().toString().trim();
    // Strips brackets, spaces and dashes so the presenter receives only digits, e.g. "11
    // 98765-4321" becomes "11987654321".
    String digits = phoneNum.replace("(", "");
    digits = digits.replace(")", "");
    digits = digits.replaceAll(" ", "");
    digits = digits.replaceAll("-", "");
    // The check uses the trimmed text, so a field holding only spaces is rejected with the
    // login_tip toast.
    if (phoneCode.isEmpty() || phoneNum.isEmpty()){
      showToast(getString(R.string.login_tip));
      return;
    }
    presenter.sendVerifyCode(phoneCode, digits);
  }

  @Override
  protected AccountPresenter createPresenter() {
    return new AccountPresenter();
  }

  @Override
  public void initStatusBar() {
    ScreenUtils.setTransparentStatusBar(this);
  }

  @Override
  protected int createLayout() {
    return R.layout.activity_login;
  }

  @Override
  public void initViews() {
    super.initViews();
    ScreenUtils.setStatusBarPadding(this, rootLayout);
    // Without this registration the @Subscribe methods below would receive no events.
    EventBus.getDefault().register(this);
    // Removes the OneSignal tag under ONE_SIGNAL_KEY, which PreLoginActivity sets to the user's
    // guid after a successful login.
    OneSignal.deleteTag(IntentExtras.ONE_SIGNAL_KEY);

    // The initial flag and label match the default countryCode of +55.
    mIvCountry.setImageBitmap(AssetImageLoader.loadAssetPng(LoginActivity.this, "br", "+55"));
    countryCodeTv.setText("+55");
    AppSession.loggedOut = false;

    phoneEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Inserts the separators while the number is typed
      @Override
      public void afterTextChanged(Editable s) {
        String phone = s.toString();
        // A shorter text means a character was removed. Only the stored copy is updated, so the
        // user can delete a space or dash without it being added back.
        if (phone.length() < phoneNumber.length())
          phoneNumber = phone; //removing character
        else {
          // Each setText below re-enters this watcher. The nested call records the new text in
          // phoneNumber, and setSelection then puts the cursor back at the end.
          phoneNumber = phone;
          int len = s.length();
          // For +55, reaching 2 characters runs the format string with a space, and reaching 10
          // characters appends a dash.
          if (countryCode.equals("+55")) {
            if (len == 2) {
              phone = getString(R.string.format, phone, " ");
              phoneEt.setText(phone);
              phoneEt.setSelection(phone.length());
            } else if (len == 10) {
              phone += "-";
              phoneEt.setText(phone);
              phoneEt.setSelection(phone.length());
            }
          } else if (countryCode.equals("+1")) {
            if (len == 3) {
              phone = getString(R.string.format, phone, " ");
              phoneEt.setText(phone);
              phoneEt.setSelection(phone.length());
            } else if (len == 9) {
              phone += "-";
              phoneEt.setText(phone);
              phoneEt.setSelection(phone.length());
            }
          }
        }
      }
    });
  }

  @Override
  public void showRulesDialog() {
    String text = getString(R.string.regras_da_casa_text);
    SpannableStringBuilder desc = new SpannableStringBuilder(text);
    String rules = "regras da casa";
    // If the phrase is not in the localized text, indexOf gives -1 and the dialog shows plain text
    // with no link.
    int startIndex = text.indexOf(rules);
    int endIndex = startIndex + rules.length();
    if (startIndex != -1) {
      desc.setSpan(new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
          Navigator.openWebView(LoginActivity.this, "https://rules.example/house-rules", "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          ds.setColor(Color.parseColor("#1868FB"));
          ds.setUnderlineText(false);
        }
      }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    new CommonDialog.Builder(LoginActivity.this)
      .setDesc(desc)
      .setDescMovementMethod(LinkMovementMethod.getInstance())
      .setConfirmTextRes(R.string.ok)
      .setDismissOnTouchOutside(false)
      .show();
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public void showMessage(String message) {
    showToast(message);
  }

  @Override
  public void onLoginSuccess(UserInfoEntity userInfoEntity) {
  }

  @Override
  public void onRegisterSuccess(UserInfoEntity userInfoEntity) {
  }

  @Override
  public void onUserInfoFetched(UserInfoEntity entity) {
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginClose(LoginCloseEvent event) {
    if (event != null) {
      finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNationCodeEvent(NationSelectedEvent event) {
    // Clears the number first so separators laid out for the old code do not remain. The new dial
    // code then drives both the formatting rules and the label.
    if (event != null && countryCodeTv != null) {
      phoneEt.setText(null);
      countryCode = event.nation.dial_code;
      countryCodeTv.setText(countryCode);
      mIvCountry.setImageBitmap(AssetImageLoader.loadAssetPng(LoginActivity.this, event.nation.code, event.nation.dial_code));
    }
  }

  @Override
  public void onCodeSent(SendCodeEntity item, String countryCode, String phone) {
    Bundle bundle = new Bundle();
    bundle.putString("code", countryCode);
    // The phone extra is taken from phoneNumber, the watcher's last text, so it can hold the space
    // and dash separators.
    bundle.putString("phone", phoneNumber);
    startActivity(SendCodeActivity.class, bundle);
  }

  /**
   * Both this method and onCodeClick are bound to select_country. One tap runs onCodeClick first,
   * then this.
   */
  @OnClick(R.id.select_country)
  public void selectCountry() {
    startActivity(NationCodeActivity.class);
  }

  /**
   * Has an empty body. Because the binding calls it before selectCountry, code placed here runs
   * before the picker opens.
   */
  @OnClick(R.id.select_country)
  public void onCodeClick() {
  }
}
