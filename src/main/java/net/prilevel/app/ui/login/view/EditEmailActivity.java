/*
 * Screen where the user enters an email address and saves it through ProfilePresenter. Save trims
 * the input, rejects an empty or invalid address by showing a message in errorTv, and otherwise
 * calls updateEmail. Messages from the presenter also go to errorTv. When the view receives
 * onLoginSuccess, it stores the user info and passes it to Navigator.routeAfterLogin. The screen
 * finishes on a LoginCloseEvent while it is registered with EventBus, between initViews and
 * onDestroy.
 */
package net.prilevel.app.ui.login.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.common.EmailValidator;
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

public class EditEmailActivity extends BaseMvpActivity<ProfilePresenter> implements LoginView {
    @BindView(R.id.emailEdit)
    EditText emailEdit;
    @BindView(R.id.errorTv)
    TextView errorTv;
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    public void showMessage(String message) {
        // Messages appear inline in errorTv instead of as a toast. The null check skips the update
        // once the bindings have been cleared.
        if (errorTv != null) {
            errorTv.setVisibility(View.VISIBLE);
            errorTv.setText(message);
        }
    }

    @Override
    public void initStatusBar() {
        ScreenUtils.applyStatusBarStyle(this);
    }

    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        ScreenUtils.adjustForSystemBars(this, rootLayout);
    }

    /**
     * Since super is not called, back presses cannot dismiss this screen.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_edit_email;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginClose(LoginCloseEvent event) {
        if (event != null) {
            finish();
        }
    }

    @OnClick(R.id.saveTv)
    public void onSaveClick() {
        // The input is trimmed first, so an entry of only spaces counts as empty. Empty input and
        // an address rejected by EmailValidator get different messages. Only an address that
        // passes both checks hides the error and reaches updateEmail.
        String name = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            errorTv.setText(R.string.empty_value);
            errorTv.setVisibility(View.VISIBLE);
        } else if (!EmailValidator.isValid(name)) {
            errorTv.setText(R.string.email_not_valid);
            errorTv.setVisibility(View.VISIBLE);
        } else {
            errorTv.setVisibility(View.GONE);
            presenter.updateEmail(name);
        }
    }

    @Override
    public void onLoginSuccess(UserInfoEntity userInfoEntity) {
        UserSession.saveUserInfo(this, userInfoEntity);
        Navigator.routeAfterLogin(this, userInfoEntity);
    }

    @Override
    public void onLoginFailure(String code, String message) {

    }

}
