/*
 * Verification-code screen that takes a "code" and a "phone" extra and collects up to six typed
 * characters in one EditText. Their text is mirrored into six digit cells, and the code is
 * submitted as soon as a sixth character arrives. Submission and resend go through
 * AccountPresenter, which answers through the LoginView callbacks, and onLoginSucceeded saves the
 * user and moves on. A 16-second countdown hides the resend button until it elapses, and it
 * restarts when the presenter reports a sent code.
 */
package net.prilevel.app.ui.login.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.onesignal.OneSignal;

import app.account.AccountPresenter;
import app.common.KeyboardUtils2;
import app.common.Navigator;
import app.common.ScreenUtils;
import app.common.UserSession;
import event.LoginCloseEvent;
import constants.IntentExtras;
import contract.LoginView;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseMvpActivity;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;

public class SendCodeActivity extends BaseMvpActivity<AccountPresenter> implements LoginView {
    @BindView(R.id.tv_phone)
    TextView codeTv;
    @BindView(R.id.input_code)
    EditText codeInput;
    @BindView(R.id.code_view_1)
    TextView codeView1;
    @BindView(R.id.code_tv_a)
    TextView codeTva;
    @BindView(R.id.code_view_2)
    TextView codeView2;
    @BindView(R.id.code_tv_b)
    TextView codeTvb;
    @BindView(R.id.code_view_3)
    TextView codeView3;
    @BindView(R.id.code_tv_c)
    TextView codeTvc;
    @BindView(R.id.code_view_4)
    TextView codeView4;
    @BindView(R.id.code_tv_d)
    TextView codeTvd;
    @BindView(R.id.code_view_5)
    TextView codeView5;
    @BindView(R.id.code_tv_e)
    TextView codeTve;
    @BindView(R.id.code_view_6)
    TextView codeView6;
    @BindView(R.id.code_tv_f)
    TextView codeTvf;
    @BindView(R.id.error_tv)
    TextView errorTv;
    @BindView(R.id.bt_send_code)
    View btSendCode;
    @BindView(R.id.send_code_tips)
    TextView sendCodeTips;
    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;

    /**
     * Both are read from the intent in initViews and passed, in this order, as the first two
     * arguments of every presenter call here.
     */
    private String phoneNumber;
    private String verificationCode;
    /**
     * Created by startCountdown and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int createLayout() {
        return R.layout.activity_verify_code;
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
    public void initViews() {
        super.initViews();
        ScreenUtils.addStatusBarPadding(this, rootLayout);
        // With no intent, none of the listeners are wired up, but the countdown below still
        // starts.
        Intent intent = getIntent();
        if (intent != null) {
            verificationCode = intent.getStringExtra("code");
            phoneNumber = intent.getStringExtra("phone");
            // Shows the two extras joined by a space; a missing extra appears as the text "null".
            codeTv.setText(verificationCode + " " + phoneNumber);

            // Clicking the field moves the cursor to the end, so typing always appends to the
            // code.
            codeInput.setOnClickListener(v -> codeInput.setSelection(codeInput.getText().length()));

            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // All six cells are first reset to visible placeholders with empty text, then
                    // one cell is filled per character. For "123", cells 1 to 3 show 1, 2 and 3
                    // with their placeholders hidden, and cells 4 to 6 stay as placeholders.
                    // Characters past the sixth are not displayed.
                    String code = s.toString();
                    codeView1.setVisibility(View.VISIBLE);
                    codeView2.setVisibility(View.VISIBLE);
                    codeView3.setVisibility(View.VISIBLE);
                    codeView4.setVisibility(View.VISIBLE);
                    codeView5.setVisibility(View.VISIBLE);
                    codeView6.setVisibility(View.VISIBLE);
                    codeTva.setText("");
                    codeTvb.setText("");
                    codeTvc.setText("");
                    codeTvd.setText("");
                    codeTve.setText("");
                    codeTvf.setText("");
                    if (code.length() > 0) {
                        codeView1.setVisibility(View.GONE);
                        codeTva.setText(String.valueOf(code.charAt(0)));
                    }
                    if (code.length() > 1) {
                        codeView2.setVisibility(View.GONE);
                        codeTvb.setText(String.valueOf(code.charAt(1)));
                    }
                    if (code.length() > 2) {
                        codeView3.setVisibility(View.GONE);
                        codeTvc.setText(String.valueOf(code.charAt(2)));
                    }
                    if (code.length() > 3) {
                        codeView4.setVisibility(View.GONE);
                        codeTvd.setText(String.valueOf(code.charAt(3)));
                    }
                    if (code.length() > 4) {
                        codeView5.setVisibility(View.GONE);
                        codeTve.setText(String.valueOf(code.charAt(4)));
                    }
                    // Sixth digit entered: submit right away
                    if (code.length() > 5) {
                        codeView6.setVisibility(View.GONE);
                        codeTvf.setText(String.valueOf(code.charAt(5)));
                        // This runs on every text change while the length is six or more, so each
                        // further edit at that length submits again.
                        submitCode();
                        KeyboardUtils2.hideKeyboardFromFocus(SendCodeActivity.this);
                    }
                }
            });
            // Opens the keyboard on the code field as soon as the screen is set up.
            KeyboardUtils2.showKeyboard(this, codeInput);
            btSendCode.setOnClickListener(v -> {
                // Resend only asks the presenter for a new code; the countdown restarts when
                // onCodeSent is called back.
                presenter.sendVerifyCode(verificationCode, phoneNumber);
            });
        }
        startCountdown();
    }

    @Override
    public void showRulesDialog() {
        String regras = getString(R.string.regras_email);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(regras);
        // The clickable span covers the phrase "regras da casa", and 14 is that phrase's length.
        // If start is 10, the span runs from 10 up to 24, exclusive. If the phrase is missing from
        // the string resource, start is -1 and the dialog shows plain text.
        int start = regras.indexOf("regras da casa");
        int end = start + 14;
        if (start != -1) {
            // Tapping the phrase opens a web page through Navigator.openWebView; the link is drawn
            // in a fixed color with no underline.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Navigator.openWebView(SendCodeActivity.this,
                            "https://docs.example/Regras-da-Casa", "");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#1868FB"));
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is needed for the span's onClick to fire, and taps outside the dialog
        // do not dismiss it.
        new CommonDialog.Builder(this)
            .setDesc(spannableStringBuilder)
            .setDescMovementMethod(LinkMovementMethod.getInstance())
            .setConfirmTextRes(R.string.ok_ios)
            .setDismissOnTouchOutside(false)
            .show();
    }

    /**
     * Called automatically when the sixth character arrives. The phone check runs first, so with
     * no phone the user sees the phone toast even when the code is empty as well. Input made only
     * of whitespace counts as empty after trimming.
     */
    public void submitCode() {
        String code = codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(getString(R.string.empty_telephone));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.please_enter_your_verification_code));
            return;
        }
        // Passes the intent code, the phone, the typed code and an empty fourth argument; the
        // result arrives through the LoginView callbacks.
        presenter.resetPassword(verificationCode, phoneNumber, code, "");
    }

    @Override
    public void showError(String error) {
        // Errors are shown in the inline error view rather than as a toast.
        errorTv.setText(error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not touch views after the activity is gone.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * The null check skips the whole countdown when the views are not bound.
     */
    private void startCountdown() {
        if (sendCodeTips == null) {
            return;
        }
        sendCodeTips.setVisibility(View.VISIBLE);
        btSendCode.setVisibility(View.INVISIBLE);
        // Shows 15 right away, before the first tick arrives.
        sendCodeTips.setText(getString(R.string.send_again, 15));
        // The timer runs 16000 ms with a tick every 1000 ms. The first tick comes at about 15999
        // ms left and shows 15, later ticks count down, and onFinish swaps the tip back to the
        // resend button.
        countDownTimer = new CountDownTimer(16000L, 1000) {

            @Override
            public void onFinish() {
                // Returns early if the views were cleared before the timer ends.
                if (sendCodeTips == null) {
                    return;
                }
                sendCodeTips.setVisibility(View.INVISIBLE);
                btSendCode.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (sendCodeTips == null) {
                    return;
                }
                // Integer division floors, so 14500 ms shows 14. A tick below 1000 ms gives 0 and
                // reveals the button instead of showing 0.
                int time = (int) (millisUntilFinished / 1000);
                if (time == 0) {
                    sendCodeTips.setVisibility(View.INVISIBLE);
                    btSendCode.setVisibility(View.VISIBLE);
                } else {
                    sendCodeTips.setText(getString(R.string.send_again, time));
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onLoginSucceeded(UserInfoEntity userInfoEntity) {
        // The user data is saved before this screen is left.
        UserSession.saveUserInfo(this, userInfoEntity);
        navigateAfterLogin(userInfoEntity);
    }

    @Override
    public void onCodeSent(SendCodeEntity result, String mobile, String areaCode) {
        startCountdown();
    }

    /**
     * Not used by this screen, but the LoginView contract requires it; the same goes for
     * onAccountUpdated.
     */
    @Override
    public void onAccountChecked(UserInfoEntity userInfoEntity) {

    }

    @Override
    public void onAccountUpdated(UserInfoEntity userInfoEntity) {

    }

    private void navigateAfterLogin(UserInfoEntity userInfoEntity) {
        // A login count of 0 or 1 opens EditBirthdayActivity, and 2 or more opens MainActivity.
        if (userInfoEntity.login_count <= 1) {
            startActivity(EditBirthdayActivity.class);
        } else {
            startActivity(MainActivity.class);
        }

        // Tags this device in OneSignal with the user's guid. It then posts LoginCloseEvent on the
        // default EventBus for any subscribers before finishing.
        OneSignal.sendTag(IntentExtras.ONE_SIGNAL_KEY, userInfoEntity.guid);
        EventBus.getDefault().post(new LoginCloseEvent());
        finish();
    }
}
