/*
 * Screen where the user picks a birth date from a dialog and saves it through ProfilePresenter.
 * Picking a date writes the formatted text into birthTv, stores the parsed value in birthMillis
 * and shows or hides an age error. Saving checks the text and birthMillis again before calling
 * updateBirthday. When the view receives onLoginSuccess, it stores the user info and passes it to
 * Navigator.routeAfterLogin. A LoginCloseEvent delivered on the main thread finishes the screen,
 * and the EventBus registration made in initViews is released in onDestroy.
 */
package net.prilevel.app.ui.login.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.common.Navigator;
import app.common.ScreenUtils;
import app.common.TimeUtils;
import app.common.UserSession;

import app.profile.presenter.ProfilePresenter;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseMvpActivity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.widget.dialog.DatePickDialog;

import contract.LoginView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listener.DatePickListener;

import event.LoginCloseEvent;

public class EditBirthdayActivity extends BaseMvpActivity<ProfilePresenter> implements LoginView {
    @BindView(R.id.birthTv)
    TextView birthTv;
    @BindView(R.id.errorTv)
    TextView errorTv;
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;
    /**
     * Holds the value TimeUtils.parseDate gave for the last picked date. It stays 0 until a date
     * is chosen, and save only reads it once birthTv shows something other than the placeholder.
     */
    private long birthMillis = 0L;
    /**
     * Created on the first tap and then reused. Each tap replaces its listener before showing it,
     * so only the latest listener handles the pick.
     */
    private DatePickDialog datePickDialog;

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
        return R.layout.activity_edit_birthday;
    }

    @OnClick(R.id.birthTv)
    public void onGenderClick() {
        if (datePickDialog == null) {
            datePickDialog = new DatePickDialog(this);
        }
        datePickDialog.setListener(new DatePickListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // DatePicker months start at 0. Picking 5 March 2000 gives dayOfMonth 5,
                // monthOfYear 2 and year 2000, so the format receives 5, 3, 2000.
                String date = getString(R.string.birthday_value, dayOfMonth, monthOfYear + 1, year);
                birthTv.setText(date);
                // parseDate receives the same formatted text that is shown, so birthMillis depends
                // on the birthday_value format.
                birthMillis = TimeUtils.parseDate(date);
                if (!TimeUtils.isAdult(birthMillis)) {
                    errorTv.setText(R.string.not_allowed_age);
                    errorTv.setVisibility(View.VISIBLE);
                } else {
                    errorTv.setVisibility(View.GONE);
                }
            }
        }).showDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginClose(LoginCloseEvent event) {
        if (event != null) {
            finish();
        }
    }

    @OnClick(R.id.saveTv)
    public void onSaveClick() {
        String date = birthTv.getText().toString();
        // "DD MM AAAA" is the placeholder shown until a date is picked
        if (!TextUtils.isEmpty(date) && !"DD MM AAAA".equals(date)) {
            // The picker only shows or hides errorTv and does not block saving, so the age is
            // checked again here against birthMillis.
            if (TimeUtils.isAdult(birthMillis)) {
                errorTv.setVisibility(View.GONE);
                presenter.updateBirthday(birthMillis);
            } else {
                showToast(getString(R.string.not_allowed_age));
            }
        } else {
            // Both an empty label and the untouched placeholder end up here with the empty_value
            // message.
            errorTv.setText(R.string.empty_value);
            errorTv.setVisibility(View.VISIBLE);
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
