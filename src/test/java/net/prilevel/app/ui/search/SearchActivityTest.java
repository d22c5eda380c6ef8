/*
 * Searches people by name in SearchActivity against accounts created directly in the backend's
 * state, then follows one from the results. One test submits with the Enter key, the other with
 * the keyboard's search action, so both ways of starting a search are covered. Accounts to be
 * found never sign in; the searching user signs in and is saved to the session before the screen
 * is built.
 */
package net.prilevel.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import app.common.UserSession;
import backend.Backend;
import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.search.topic.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching people by name and following one from the results, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void findsSomeoneAndFollows() throws Exception {
        String ann;
        // Edited under the state's lock; the account comes from its phone key and never signs in,
        // so it exists only to be found.
        synchronized (backend.state) {
            State.Account found = backend.state.account("phone:+1 5550200");
            found.info.addProperty("first_name", "Ann");
            found.info.addProperty("last_name", "Lee");
            found.info.addProperty("username", "annlee");
            ann = found.guid();
        }
        // The searching user signs in with another number, so the result is not the user's own
        // account.
        UserInfoEntity me = TestBackend.signIn(backend, "5550201");
        UserSession.saveUserInfo(app, me);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search_keyword_input);
        input.setText("ann");
        // Only a key-down Enter is dispatched, with no key-up after it.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View results = search.findViewById(R.id.search_result_list);
        // Waits for a first result row; findViewById returns the first nick_name_tv in the list.
        TestBackend.await(() -> results.findViewById(R.id.nick_name_tv) != null);
        assertEquals("Ann Lee", ((TextView) results.findViewById(R.id.nick_name_tv)).getText().toString());

        LiveRoom.tap(results.findViewById(R.id.add_follow_tv));
        // The button's text turning to alert_unfollow marks the follow as applied; the backend's
        // following set is checked after.
        TestBackend.await(() -> app.getString(R.string.alert_unfollow).equals(
                ((TextView) results.findViewById(R.id.add_follow_tv)).getText().toString()));
        assertTrue(backend.state.accounts.get(me.guid).following.contains(ann));
    }

    /** The on-screen keyboard's search key sends its action with no key event. */
    @Test
    public void theKeyboardsSearchKeySearches() throws Exception {
        synchronized (backend.state) {
            State.Account found = backend.state.account("phone:+1 5550202");
            found.info.addProperty("first_name", "Bo");
            found.info.addProperty("last_name", "Kim");
            found.info.addProperty("username", "bokim");
        }
        UserSession.saveUserInfo(app, TestBackend.signIn(backend, "5550203"));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search_keyword_input);
        input.setText("bo");
        // onEditorAction delivers IME_ACTION_SEARCH as the keyboard would, with no key event.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.search_result_list);
        TestBackend.await(() -> results.findViewById(R.id.nick_name_tv) != null);
        assertEquals("Bo Kim", ((TextView) results.findViewById(R.id.nick_name_tv)).getText().toString());
    }
}
