/*
 * Runs the start screen and the sign-in screens under Robolectric: phone code, Google, Facebook
 * and the refused session. Each test starts a backend and clears the saved user. The helpers then
 * open a screen, type into it, tap it, and follow the next started intent by building that
 * activity. Results are checked both in the screens' views and in the backend's state maps, where
 * the SMS codes are read directly. Actions use the login flows' own tap and type paths.
 */
package net.prilevel.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;

import java.util.concurrent.TimeUnit;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.Screens;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ui.TokenErrorActivity;
import net.prilevel.app.ui.WebViewActivity;
import net.prilevel.app.ui.login.view.EditBirthdayActivity;
import net.prilevel.app.ui.login.view.LoginActivity;
import net.prilevel.app.ui.login.view.NationCodeActivity;
import net.prilevel.app.ui.login.view.PreLoginActivity;
import net.prilevel.app.ui.login.view.SendCodeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import signin.FacebookStandIn;
import signin.GoogleSignInStandIn;

/** Start, sign-in by phone code, Google and Facebook, and the refused session, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Clears any saved user so the tests start signed out.
        UserSession.logout(app);
    }

    @After
    public void tearDown() {
        AppSession.logout(app);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aSignedOutStartReachesTheSignInChoices() throws Exception {
        Activity screen = Screens.start(new Intent(app, Screens.launcher()), 3);
        // The start can land on the token error screen first; its login button then leads to the
        // sign-in choices.
        if (screen instanceof TokenErrorActivity) {
            screen = next(click(screen, R.id.token_error_login));
        }
        assertTrue(screen instanceof PreLoginActivity);
        String shown = Screens.texts(screen);
        assertTrue(shown.contains(app.getString(R.string.login_with_google)));
        assertTrue(shown.contains(app.getString(R.string.login_with_facebook)));
        assertTrue(shown.contains(app.getString(R.string.login_with_phone)));

        TextView policy = screen.findViewById(R.id.tv_user_policy);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        Activity web = next(screen);
        assertTrue(web instanceof WebViewActivity);
        assertEquals("Termos de Uso", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aPhoneCodeSignsIn() throws Exception {
        LoginActivity login = (LoginActivity) next(click(open(PreLoginActivity.class), R.id.tv_phone));
        Activity picker = next(click(login, R.id.select_country));
        assertTrue(picker instanceof NationCodeActivity);
        RecyclerView countries = picker.findViewById(R.id.rv).findViewById(R.id.recycler_view);
        // Waits until the full country list has loaded, more than 200 rows, before searching it.
        TestBackend.await(() -> countries.getAdapter() != null && countries.getAdapter().getItemCount() > 200);
        clickRowShowing(countries, "United States");
        // Choosing a country finishes the picker and puts its code on the login screen.
        assertTrue(picker.isFinishing());
        assertEquals("+1", ((TextView) login.findViewById(R.id.country_code)).getText().toString());

        type(login, R.id.phone_et, "5550100");
        SendCodeActivity verify = (SendCodeActivity) next(click(login, R.id.login));
        // The code is read from the backend's entry for "+1 5550100", the country code, a space
        // and the number.
        type(verify, R.id.input_code, sentCode("+1 5550100"));
        Activity birthday = next(verify);
        assertTrue(birthday instanceof EditBirthdayActivity);
        assertTrue(verify.isFinishing());
        assertFalse(UserSession.getToken(app).isEmpty());
    }

    @Test
    public void anEmptyPhoneOrAWrongCodeShowsWhy() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login);
        ShadowLooper.idleMainLooper();
        // An empty phone number only shows a toast, and no SMS code is issued.
        assertEquals(app.getString(R.string.login_tip), lastToast());
        assertTrue(backend.state.smsCodes.isEmpty());

        type(login, R.id.phone_et, "11987654321");
        SendCodeActivity verify = (SendCodeActivity) next(click(login, R.id.login));
        // Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // and 000000 otherwise.
        String wrong = sentCode("+55 11987654321").equals("000000") ? "111111" : "000000";
        type(verify, R.id.input_code, wrong);
        TextView error = verify.findViewById(R.id.error_tv);
        TestBackend.await(() -> error.length() > 0);
        assertEquals("The verification code is wrong", error.getText().toString());
        // No token was saved after the wrong code.
        assertTrue(UserSession.getToken(app).isEmpty());
    }

    @Test
    public void theCodeGoesOnlyOnceItHasSixDigits() throws Exception {
        SendCodeActivity verify = openVerify("5550101");
        String code = sentCode("+1 5550101");
        type(verify, R.id.input_code, code.substring(0, 5));
        // With five digits nothing is submitted, so the backend still holds the code.
        ShadowLooper.idleMainLooper();
        assertTrue(backend.state.smsCodes.containsKey("+1 5550101"));
        // The fifth digit appears in the fifth box, code_tv_e.
        assertEquals(code.charAt(4), ((TextView) verify.findViewById(R.id.code_tv_e)).getText().charAt(0));

        type(verify, R.id.input_code, code);
        // The sixth digit submits the code, and the backend removes its entry once it is used.
        TestBackend.await(() -> !backend.state.smsCodes.containsKey("+1 5550101"));
        assertFalse(backend.state.smsCodes.containsKey("+1 5550101"));
    }

    @Test
    public void theCodeCanBeSentAgainAfterFifteenSeconds() throws Exception {
        SendCodeActivity verify = openVerify("5550102");
        View resend = verify.findViewById(R.id.bt_send_code);
        TextView tips = verify.findViewById(R.id.send_code_tips);
        assertEquals(app.getString(R.string.send_again, 15), tips.getText().toString());
        assertEquals(View.INVISIBLE, resend.getVisibility());

        // After 14 seconds the resend button is still hidden; after 2 more, 16 in all, it shows.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, resend.getVisibility());

        String first = sentCode("+1 5550102");
        LiveRoom.tap(resend);
        // Resending starts the countdown again, which hides the button.
        TestBackend.await(() -> resend.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertFalse(backend.state.smsCodes.get("+1 5550102")[1].equals(first));
    }

    @Test
    public void googleAndFacebookSignIn() throws Exception {
        PreLoginActivity google = open(PreLoginActivity.class);
        click(google, R.id.deal_with_google);
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        // Pops the same start from the plain list too, so the later next reaches the screen that
        // follows sign-in.
        shadowOf(google).getNextStartedActivity();
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK,
                GoogleSignInStandIn.signedIn("g-100", "gina@example.com", "google-code-100"));
        assertTrue(next(google) instanceof EditBirthdayActivity);
        // The backend keys the Google login as "google:" followed by the server auth code.
        assertTrue(backend.state.logins.containsKey("google:google-code-100"));

        // Android starts the SDK's provider with the app, which sets the SDK up.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        PreLoginActivity facebook = open(PreLoginActivity.class);
        click(facebook, R.id.deal_with_facebook);
        JSONObject profile = new JSONObject().put("id", "fb-200").put("name", "Fabio Lima")
                .put("email", "fabio@example.com").put("first_name", "Fabio").put("last_name", "Lima");
        Intent logIn = shadowOf(facebook).getNextStartedActivityForResult().intent;
        shadowOf(facebook).getNextStartedActivity();
        shadowOf(facebook).receiveResult(logIn, Activity.RESULT_OK, FacebookStandIn.loggedIn(logIn, profile));
        assertTrue(next(facebook) instanceof EditBirthdayActivity);
        State.Account account = backend.state.logins.get("facebook:fb-200");
        assertNotNull(account);
        assertEquals("fabio@example.com", account.info.get("email").getAsString());
        // The session's guid is the one of the account the Facebook login created.
        assertEquals(account.guid(), UserSession.getGuid(app));
    }

    @Test
    public void aRefusedSessionLogsOutToTheSignInScreen() throws Exception {
        UserSession.saveUserInfo(app, TestBackend.signIn(backend, "5550103"));
        synchronized (backend.state) {
            // Clearing the backend's tokens makes it refuse the session saved just before.
            backend.state.tokens.clear();
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity error = next(home);
        assertTrue(error instanceof TokenErrorActivity);
        // The refused session empties the saved token.
        assertTrue(UserSession.getToken(app).isEmpty());
        assertTrue(Screens.texts(error).contains(app.getString(R.string.token_error_title)));

        assertTrue(next(click(error, R.id.token_error_login)) instanceof PreLoginActivity);
        // Home finishes as the user is sent on to sign in.
        assertTrue(home.isFinishing());
    }

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private SendCodeActivity openVerify(String phone) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.country_code)).setText("+1");
        type(login, R.id.phone_et, phone);
        return (SendCodeActivity) next(click(login, R.id.login));
    }

    /** The text of the toast shown last (the app's toasts carry it in their own view). */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private String sentCode(String phone) {
        // Element 0 of the backend's entry for the number is read as the code that was sent.
        synchronized (backend.state) {
            return backend.state.smsCodes.get(phone)[0];
        }
    }

    /** Taps the view, once the last tap's debounce is over. */
    private static Activity click(Activity screen, int id) {
        ShadowLooper.idleMainLooper();
        LiveRoom.tap(screen.findViewById(id));
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void clickRowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position makes the RecyclerView bind that row, so its view holder
            // can be found.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Rows without a nation_name view are skipped.
            if (row != null && row.itemView.findViewById(R.id.nation_name) == null) {
                continue;
            }
            if (row != null && ((TextView) row.itemView.findViewById(R.id.nation_name)).getText().toString().equals(text)) {
                LiveRoom.tap(row.itemView);
                return;
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("No row shows " + text);
    }

    /** The screen this one opens next, once the requests it waits for have answered. */
    private static Activity next(Activity screen) throws Exception {
        // Unlike the creation tests' next, this takes the first started intent as it is, without
        // skipping permission requests.
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing was opened from " + screen.getClass().getSimpleName(), intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }
}
