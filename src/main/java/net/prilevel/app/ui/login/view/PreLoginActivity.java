/*
 * Runs the screen shown before login. It plays a muted looping video behind the controls, shows a
 * policy text with two tappable phrases, and offers Facebook, Google and phone login. Google
 * sign-in returns through onActivityResult with request code 999, and the account's server auth
 * code goes to presenter.loginByCode. A Facebook profile that has an email goes to
 * presenter.register, and the phone button opens LoginActivity. Both success callbacks save the
 * user, pick the next screen, finish and tag OneSignal with the guid. The media player follows the
 * surface: it is built in surfaceCreated, released in surfaceDestroyed or onDestroy, and paused
 * and resumed with the activity.
 */
package net.prilevel.app.ui.login.view;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.AccountPresenter;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.onesignal.OneSignal;

import app.common.AnalyticsLogger;
import app.common.FacebookLogin;
import app.common.Navigator;
import app.common.ScreenUtils;
import session.SessionManager;
import app.common.UserSession;

import constants.IntentExtras;

import contract.LoginView;

import event.LoginCloseEvent;

import net.prilevel.app.R;
import net.prilevel.app.app.App;
import net.prilevel.app.base.BaseMvpActivity;
import net.prilevel.app.entry.SendCodeEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.TypefaceHelper;
import net.prilevel.app.widget.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

import com.google.android.gms.tasks.Task;

public class PreLoginActivity extends BaseMvpActivity<AccountPresenter> implements LoginView {
  @BindView(R.id.surface) SurfaceView surfaceView;
  @BindView(R.id.static_bg) View staticBg;
  @BindView(R.id.tv_user_policy) TextView tvUserPolicy;
  private GoogleSignInClient googleSignInClient;
  private FacebookLogin facebookHelper;
  private MediaPlayer mediaPlayer;

  /**
   * Hides the loading shown by onGoogleClick, whether sign-in succeeded or failed.
   */
  private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
    showLoading(false);
    try {
      // getResult throws the ApiException the task failed with. For example, a canceled sign-in
      // lands in the catch with its status code.
      GoogleSignInAccount account = task.getResult(ApiException.class);
      Log.e("google_sign", "signInResult:Success");
      presenter.loginByCode(account.getServerAuthCode());
    } catch (ApiException e) {
      Log.e("google_sign", "signInResult:failed code=" + e.getStatusCode() + "," + e.getStatus().getStatusMessage());
      // Turns the numeric status code into its constant name for the toast, and also reports the
      // code and message to analytics.
      showMessage(GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
      AnalyticsLogger.googleError(e.getStatusCode(), e.getStatus().getStatusMessage());
    }
  }

  private void loginWithFacebook() {
    // setup client
    facebookHelper = new FacebookLogin(this, new FacebookLogin.LoginListener() {
      @Override public void onError(String msg, String type) {
        if (!isFinishing()) {
          showToast(msg);
        }
        AnalyticsLogger.fbError(msg, type);
      }

      @Override
      public void onProfile(String accessToken, String id, String name, String gender, String email, String avatar, String firstName, String lastName) {
        // Profiles without an email are dropped without any message, and nothing is sent once the
        // screen is finishing.
        if (!isFinishing() && email != null && !email.isEmpty()) {
          presenter.register(accessToken, "facebook", id, name, email, avatar, "", firstName, lastName);
        }
      }
    });
    facebookHelper.logOut();
  }

  private void setupVideoPlayer() {
    mediaPlayer = MediaPlayer.create(this, R.raw.pre_login_video);
    mediaPlayer.setDisplay(surfaceView.getHolder());

    // Zero on both channels mutes the background video.
    mediaPlayer.setVolume(0, 0);
    mediaPlayer.setLooping(true);
    // The video fills the surface and the overflow is cropped.
    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    mediaPlayer.setOnPreparedListener(this::onVideoPrepared);
  }

  private void setupPolicyText() {
    String text = getString(R.string.login_policy_tips);
    SpannableStringBuilder styledText = new SpannableStringBuilder(text);

    final String tos = "Termos de Uso";
    // If a phrase is absent from the localized text, indexOf returns -1 and setSpan gets a
    // negative start.
    int tosIndex = text.indexOf(tos);
    styledText.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        // Both phrases open the same page, each passing its own phrase as the third argument.
        Navigator.openWebView(PreLoginActivity.this, "https://www.site.example/privacy.html", tos);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setTypeface(TypefaceHelper.get(App.getInstance(), "fonts/WorkSans-SemiBold.ttf"));
        ds.setUnderlineText(false);
      }
    }, tosIndex, tosIndex + tos.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    final String policy = "Política de Privacidade";
    int policyIndex = text.indexOf(policy);
    styledText.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        Navigator.openWebView(PreLoginActivity.this, "https://www.site.example/privacy.html", policy);
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        ds.setTypeface(TypefaceHelper.get(App.getInstance(), "fonts/WorkSans-SemiBold.ttf"));
        ds.setUnderlineText(false);
      }
    }, policyIndex, policyIndex + policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    tvUserPolicy.setText(styledText);
    // Without the LinkMovementMethod, taps on the spans would not reach their onClick.
    tvUserPolicy.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void onVideoPrepared(MediaPlayer mediaPlayer) {
    mediaPlayer.start();
    // The static background covers the surface until playback starts, and is hidden only then.
    staticBg.setVisibility(View.GONE);
  }

  private void onRevokeAccess(Task task) {
    log("onComplete:revokeAccess");
  }

  private void startGoogleSignIn() {
    // The client is fetched and cached on the first tap. The completion of revokeAccess() is only logged.
    if (googleSignInClient == null) {
      googleSignInClient = SessionManager.getInstance().getSignInClient();
      googleSignInClient.revokeAccess().addOnCompleteListener(this, this::onRevokeAccess);
    }
    // Request code 999 is the value onActivityResult checks to route the result to
    // handleGoogleSignInResult.
    startActivityForResult(googleSignInClient.getSignInIntent(), 999);
  }

  private void navigateAfterLogin(UserInfoEntity userInfoEntity) {
    // A date_of_birth or username_change of 0 sends the user through Navigator.routeAfterLogin.
    // Otherwise MainActivity opens, and either way this screen finishes.
    if (userInfoEntity.date_of_birth == 0 || userInfoEntity.username_change == 0) {
      Navigator.routeAfterLogin(PreLoginActivity.this, userInfoEntity);
    } else {
      startActivity(MainActivity.class);
    }
    finish();
  }

  @Override
  public void onLoginSuccess(UserInfoEntity userInfoEntity) {
    // The user info is saved before navigating, and the OneSignal tag is sent after finish has
    // been requested.
    UserSession.saveUserInfo(PreLoginActivity.this, userInfoEntity);
    navigateAfterLogin(userInfoEntity);
    OneSignal.sendTag(IntentExtras.ONE_SIGNAL_KEY, userInfoEntity.guid);
  }

  @Override
  public void onUserInfoFetched(UserInfoEntity entity) {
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
    return R.layout.activity_pre_login;
  }

  @Override
  public void initViews() {
    super.initViews();
    EventBus.getDefault().register(this);
    if (getIntent() != null
            && getIntent().getBooleanExtra(IntentExtras.SHOW_RULES, false)) {
      showRulesDialog();
    }
    // setup surface view
    int screenWidth = ScreenUtils.getScreenWidth(this);
    // The surface width is set to the screen width in pixels.
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
    layoutParams.width = screenWidth;
    surfaceView.setLayoutParams(layoutParams);

    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        setupVideoPlayer();
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
          // The surface is going away, so the player is released with it and recreated in
          // surfaceCreated.
          mediaPlayer.release();
          mediaPlayer = null;
        }
      }
    });
    setupPolicyText();
  }

  @Override
  public void showRulesDialog() {
    String text = getString(R.string.regras_da_casa_text);
    SpannableStringBuilder desc = new SpannableStringBuilder(text);
    String rules = "regras da casa";
    // Same dialog as LoginActivity's: if the phrase is missing, indexOf gives -1 and no link is
    // added.
    int startIndex = text.indexOf(rules);
    int endIndex = startIndex + rules.length();
    if (startIndex != -1) {
      desc.setSpan(new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
          Navigator.openWebView(PreLoginActivity.this, "https://rules.example/house-rules", "");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          ds.setColor(Color.parseColor("#1868FB"));
          ds.setUnderlineText(false);
        }
      }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    new CommonDialog.Builder(PreLoginActivity.this)
            .setDesc(desc)
            .setDescMovementMethod(LinkMovementMethod.getInstance())
            .setConfirmTextRes(R.string.ok)
            .setDismissOnTouchOutside(false)
            .show();
  }

  @Override
  public void showMessage(String message) {
    showToast(message);
  }

  @Override
  public void onRegisterSuccess(UserInfoEntity userInfoEntity) {
    UserSession.saveUserInfo(PreLoginActivity.this, userInfoEntity);
    navigateAfterLogin(userInfoEntity);
    OneSignal.sendTag(IntentExtras.ONE_SIGNAL_KEY, userInfoEntity.guid);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result is offered to the Facebook callback manager first, once a Facebook attempt has
    // made the helper. Only request code 999 goes on to the Google handler.
    if (facebookHelper != null) {
      facebookHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
    if (requestCode == 999) {
      handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // mediaPlayer may already be null after surfaceDestroyed, hence the check.
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaPlayer = null;
    EventBus.getDefault().unregister(this);
  }

  @OnClick(R.id.fb_login_btn)
  public void onFbClick() {
    loginWithFacebook();
    // loginWithFacebook has just assigned facebookHelper, so logIn runs right after the logOut
    // called inside it.
    if (facebookHelper != null) {
      facebookHelper.logIn();
    }
  }

  @OnClick(R.id.google_login_btn)
  public void onGoogleClick() {
    // The loading shown here is hidden in handleGoogleSignInResult.
    showLoading(true);
    startGoogleSignIn();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginClose(LoginCloseEvent event) {
    if (event != null) {
      finish();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // mediaPlayer is null while no surface exists, between surfaceDestroyed and the next
    // surfaceCreated.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  @OnClick(R.id.tv_phone_login_btn)
  public void onPhoneClick() {
    startActivity(LoginActivity.class);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resumes a player paused in onPause. A player rebuilt in surfaceCreated is started by
    // onVideoPrepared instead.
    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
      mediaPlayer.start();
    }
  }

  @Override
  public void onCodeSent(SendCodeEntity item, String countryCode, String phone) {
  }
}
