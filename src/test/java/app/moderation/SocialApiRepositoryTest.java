/*
 * Runs SocialApiRepository calls against the test backend and records each outcome the way
 * HttpObserver delivers it: a success result, an onFail message, or a LogoutEvent on the default
 * EventBus. The test class itself subscribes to those events. Each test saves a signed-in session
 * or clears it, takes the repository from Koin, and uses await to subscribe and wait for one of
 * those three outcomes.
 */
package app.moderation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import app.common.UserSession;
import backend.Backend;
import events.LogoutEvent;
import io.reactivex.Observable;
import net.prilevel.app.app.App;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.TestBackend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

/** The profile calls as ProfileViewModel makes them, through the SocialApiRepository Koin gives it. */
@RunWith(RobolectricTestRunner.class)
public class SocialApiRepositoryTest {
    private Backend backend;
    private final List<LogoutEvent> logouts = new ArrayList<>();
    /**
     * await clears success and failed before each call, but not failure, which keeps the last
     * onFail message until another one arrives.
     */
    private HttpResult<?> success;
    private String failure;
    private boolean failed;

    @Before
    public void start() throws Exception {
        backend = TestBackend.start();
        // Registering lets onLogout receive LogoutEvents; stop unregisters before the backend and
        // Koin go away.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        logouts.add(event);
    }

    @Test
    public void savesTheNewName() throws Exception {
        UserInfoEntity me = signIn("5550101");
        await(repository().updateName("Ana", "Lima"));
        assertEquals("Lima", ((UserInfoEntity) success.data).last_name);
        assertEquals("Ana", backend.state.accounts.get(me.guid).info.get("first_name").getAsString());
    }

    @Test
    public void aTakenUsernameReachesOnFail() throws Exception {
        signIn("5550102");
        await(repository().updateUserInfo("username", "ana.lima"));
        // A second account asks for the same username in different letter case, and the test
        // expects it to be refused as taken.
        signIn("5550103");
        await(repository().updateUserInfo("username", "Ana.Lima"));
        assertEquals("This username is taken", failure);
    }

    @Test
    public void withoutATokenTheUserIsLoggedOut() throws Exception {
        // With the session logged out the call carries no token; a logout with code 0 is expected
        // and no success result.
        UserSession.logout(App.instance);
        await(repository().getUserInfo("u1"));
        assertEquals(1, logouts.size());
        assertEquals(0, logouts.get(0).code);
        assertNull(success);
    }

    @Test
    public void aTokenReplacedByAnotherLoginLogsOutWithItsMessage() throws Exception {
        UserInfoEntity me = signIn("5550104");
        synchronized (backend.state) {
            // Signing the same account in again on the backend replaces its token, so the token
            // saved in the session is no longer current.
            backend.state.signIn(backend.state.accounts.get(me.guid));
        }
        await(repository().getUserInfo(me.guid));
        assertEquals(1, logouts.get(0).code);
        assertEquals("Your account was signed in on another device", logouts.get(0).message);
    }

    private UserInfoEntity signIn(String cellphone) {
        UserInfoEntity user = TestBackend.signIn(backend, cellphone);
        UserSession.saveUserInfo(App.instance, user);
        return user;
    }

    private SocialApiRepository repository() {
        // No qualifier and no parameters, so Koin gives the default SocialApiRepository binding.
        return KoinJavaComponent.get(SocialApiRepository.class, null, null);
    }

    private <T> void await(Observable<HttpResult<T>> call) throws InterruptedException {
        success = null;
        failed = false;
        // The logout count before the call lets a logout from this call end the wait even when
        // earlier ones were recorded.
        int logoutsBefore = logouts.size();
        call.subscribe(new HttpObserver<HttpResult<T>>() {
            @Override
            protected void onSuccess(HttpResult<T> result) {
                success = result;
            }

            @Override
            protected void onFail(String msg) {
                failure = msg;
                failed = true;
            }
        });
        TestBackend.await(() -> success != null || failed || logouts.size() > logoutsBefore);
    }
}
