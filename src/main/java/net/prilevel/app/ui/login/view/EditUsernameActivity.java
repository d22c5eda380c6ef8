/*
 * Screen where the user sets a username, which is prefilled from UserSession, and saves it through
 * ProfilePresenter. initViews also builds the policy text with three tappable phrases that open
 * web pages through Navigator. Save rejects empty or short names and otherwise calls
 * updateUsername. When the view receives onLoginSuccess, it stores the user info, opens
 * EditFinishActivity and posts LoginCloseEvent. That event closes this screen and any other edit
 * screen still registered for it.
 */
package net.prilevel.app.ui.login.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.common.KeyboardUtils2;
import app.common.Navigator;
import app.common.ScreenUtils;
import app.common.UserSession;

import app.profile.presenter.ProfilePresenter;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseMvpActivity;
import net.prilevel.app.entry.UserInfoEntity;

import contract.LoginView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.LoginCloseEvent;

public class EditUsernameActivity extends BaseMvpActivity<ProfilePresenter> implements LoginView {
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.errorTv)
    TextView errorTv;
    @BindView(R.id.policyTv)
    TextView policyTv;
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void initStatusBar() {
        ScreenUtils.applyStatusBarStyle(this);
    }

    @Override
    public void initViews() {
        ScreenUtils.adjustForSystemBars(this, rootLayout);
        EventBus.getDefault().register(this);
        setupPolicyText();
        // Reads username straight off getUserInfo's result, so a null result would throw a
        // NullPointerException here.
        nameEdit.setText(UserSession.getUserInfo(this).username);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_edit_name;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginClose(LoginCloseEvent event) {
        if (event != null) {
            finish();
        }
    }

    @OnClick(R.id.rootLayout)
    public void onRootClick() {
        // rootLayout is clickable through the binding, so tapping outside the fields dismisses the
        // keyboard.
        KeyboardUtils2.hideKeyboardFromFocus(this);
    }

    @OnClick(R.id.saveTv)
    public void onSaveClick() {
        // The name is trimmed before checking. Empty input shows a toast. A name under 6
        // characters, such as "abc12", only reveals errorTv. "abc123" is long enough and goes to
        // updateUsername.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.empty_value));
        }  else if (name.length() < 6) {
            errorTv.setVisibility(View.VISIBLE);
        } else {
            presenter.updateUsername(name);
        }
    }

    @Override
    public void onLoginSuccess(UserInfoEntity userInfoEntity) {
        UserSession.saveUserInfo(this, userInfoEntity);
        // This activity is registered for LoginCloseEvent as well, so the post reaches its own
        // onLoginClose as well as the other registered edit screens, and each of them finishes.
        startActivity(EditFinishActivity.class);
        EventBus.getDefault().post(new LoginCloseEvent());
    }

    @Override
    public void onLoginFailure(String code, String message) {

    }

    // Turns the linked phrases of the policy text into clickable spans; span ends use fixed lengths
    private void setupPolicyText() {
        String fullText = getString(R.string.edit_policy);
        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        // indexOf gives -1 when the phrase is absent, and then the span is skipped. The end is the
        // start plus a fixed 24, not the phrase's own length. A phrase found at 10 gives a span
        // from 10 to 34. The end must stay within fullText, or setSpan throws.
        int policyStart = fullText.indexOf(getString(R.string.community_rules));
        int policyLength = policyStart + 24;
        if (policyStart > -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Navigator.openWebView(EditUsernameActivity.this, "https://bitly.com/community-home", getString(R.string.community_rules));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Replaces the default link look with a fixed color and no underline.
                    ds.setColor(Color.parseColor("#1868FB"));
                    ds.setUnderlineText(false);
                }
            }, policyStart, policyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int privatePolicyStart = fullText.indexOf(getString(R.string.private_policy));
        // Same pattern as above, with a fixed 23 added to the start. If the phrase is missing, the
        // span is skipped.
        int privatePolicyLength = privatePolicyStart + 23;
        if (privatePolicyStart > -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Navigator.openWebView(EditUsernameActivity.this, "https://www.app.example/privacidade.html", getString(R.string.private_policy));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#1868FB"));
                    ds.setUnderlineText(false);
                }
            }, privatePolicyStart, privatePolicyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int termStart = fullText.indexOf(getString(R.string.term));
        // Same pattern again, with a fixed 13 added to the start.
        int termLength = termStart + 13;
        if (termStart > -1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Navigator.openWebView(EditUsernameActivity.this, "https://www.app.example/termos.html", getString(R.string.term));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#1868FB"));
                    ds.setUnderlineText(false);
                }
            }, termStart, termLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        policyTv.setText(spannable);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        policyTv.setMovementMethod(LinkMovementMethod.getInstance());
        policyTv.setVisibility(View.VISIBLE);
    }
}
