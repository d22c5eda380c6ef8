package net.prilevel.app.ui;

import android.os.Bundle;

import app.common.Navigator;
import app.common.UserSession;

import event.LoginOutEvent;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Opened once the user has been logged out because the server refused the session (HTTP 440). It
 * tells a user who had signed in before (whose guid outlives the logout) that the session ended;
 * the button, or back, closes the main screen and opens the sign-in screen. Someone who never
 * signed in goes there at once.
 */
public class TokenErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserSession.getGuid(this).isEmpty()) {
            signInAgain();
        }
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_token_error;
    }

    @Override
    public void initViews() {
        findViewById(R.id.token_error_login).setOnClickListener(v -> signInAgain());
    }

    @Override
    public void onBackPressed() {
        signInAgain();
    }

    private void signInAgain() {
        EventBus.getDefault().post(new LoginOutEvent());
        Navigator.openPreLogin(this, false);
    }
}
