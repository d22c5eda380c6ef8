/*
 * Drives profile screens from the home screen against the test backend, checking each UI change
 * against the backend's own state: following and unfollowing a host, a follow the backend refuses,
 * following back from the followers list, and the cash-out threshold. Screens open through open,
 * which records each controller so tearDown closes them all; follow takes the activity a screen
 * started last and opens it after checking its class. texts flattens a view tree into one string
 * for the contains checks, and ModerationFragmentTest uses it too.
 */
package net.prilevel.app.ui.me.profie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ui.me.FollowHomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profiles as a signed-in user reaches them from the home screen: follows, follow lists, cash out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller open builds lands here, including the repeated home screens from
     * openOwnProfile, and tearDown destroys them in opening order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            if (EventBus.getDefault().isRegistered(screen.get())) EventBus.getDefault().unregister(screen.get());
            screen.pause().stop().destroy();
        }
        AppSession.logout(app);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void followsAHostFromTheHomeListAndUnfollows() throws Exception {
        UserInfoEntity host = Accounts.signIn(backend, "5550300", "Hana", "Host");
        JsonObject live = new JsonObject();
        // Created, then started, so the live is on air when home loads.
        live.addProperty("channel_id", Accounts.createLive(backend, host, "Cooking tonight"));
        Accounts.post(backend, host, "livestream/start", live);
        UserInfoEntity me = Accounts.signIn(backend, "5550301", "Vera", "Viewer");
        UserSession.saveUserInfo(app, me);

        // Home shows the live on air as a card, whose host's avatar and name open her profile.
        MainActivity home = open(MainActivity.class, null);
        // The title's view sits directly in the card, so its parent is the card, whose
        // item_user_layout holds the host's avatar and name.
        View card = (View) LiveRoom.card(home, "Cooking tonight").getParent();
        LiveRoom.tap(card.findViewById(R.id.item_user_layout));
        ProfileActivity profile = follow(home, ProfileActivity.class);

        TextView follow = profile.findViewById(R.id.bt_follow);
        // The host's lives load after a reply; the title showing marks the profile as filled
        // before the name and button are read.
        TestBackend.await(() -> texts(profile.findViewById(R.id.rv_my_live)).contains("Cooking tonight"));
        assertEquals("Hana Host", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(app.getString(R.string.app_follow_available_feed), follow.getText().toString());

        LiveRoom.tap(follow);
        // Passes only when the backend has recorded the follow and the button reads following, so
        // the button's text alone does not satisfy it.
        TestBackend.await(() -> backend.state.accounts.get(me.guid).following.contains(host.guid)
                && app.getString(R.string.live_creator_following_feed).equals(follow.getText().toString()));
        assertEquals(app.getString(R.string.live_creator_following_feed), follow.getText().toString());
        // One follower, since me is the only account following the host.
        assertEquals(1, backend.state.accounts.get(host.guid).info.get("follower_number").getAsInt());

        LiveRoom.tap(follow);
        TestBackend.await(() -> !backend.state.accounts.get(me.guid).following.contains(host.guid)
                && app.getString(R.string.app_follow_available_feed).equals(follow.getText().toString()));
        assertEquals(app.getString(R.string.app_follow_available_feed), follow.getText().toString());
    }

    @Test
    public void aFollowTheBackendRefusesIsUndone() throws Exception {
        UserInfoEntity host = Accounts.signIn(backend, "5550302", "Hana", "Host");
        UserSession.saveUserInfo(app, Accounts.signIn(backend, "5550303", "Vera", "Viewer"));
        ProfileActivity profile = open(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("guid", host.guid));
        TextView follow = profile.findViewById(R.id.bt_follow);
        TestBackend.await(() -> "Hana Host".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
        // Taken under the state's lock, the one Accounts.signIn holds while editing accounts.
        synchronized (backend.state) {
            // The account is closed meanwhile.
            backend.state.accounts.remove(host.guid);
        }

        LiveRoom.tap(follow);
        // Checked right after the tap, before any reply: the button flips to following at once,
        // and the toast marks the refused reply that flips it back.
        assertEquals(app.getString(R.string.live_creator_following_feed), follow.getText().toString());
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.app_follow_available_feed), follow.getText().toString());
        // The toast carries the backend's message for the missing account.
        assertEquals("This user doesn't exist", toast());
    }

    @Test
    public void followsBackAFollowerFromTheListAndUnfollows() throws Exception {
        UserInfoEntity me = Accounts.signIn(backend, "5550310", "Vera", "Viewer");
        UserInfoEntity fan = Accounts.signIn(backend, "5550311", "Ann", "Lee");
        JsonObject follow = new JsonObject();
        follow.addProperty("influencer_id", me.guid);
        // This follow sends action 1; the moderation test's follow leaves it out.
        follow.addProperty("action", 1);
        Accounts.post(backend, fan, "follow/operation", follow);
        UserSession.saveUserInfo(app, me);

        ProfileActivity profile = openOwnProfile();
        TextView followers = profile.findViewById(R.id.tv_follow_count);
        // Waits for the count to read "1" from the backend before tapping it, since the tap opens
        // the lists.
        TestBackend.await(() -> "1".equals(followers.getText().toString()));
        LiveRoom.tap(followers);
        FollowHomeActivity lists = follow(profile, FollowHomeActivity.class);

        // Rows show first name and initial, so "Ann L.".
        TestBackend.await(() -> texts(lists.getWindow().getDecorView()).contains("Ann L."));
        TextView button = rowOf(lists, "Ann L.").findViewById(R.id.btn_follow);
        assertEquals(app.getString(R.string.follow), button.getText().toString());
        LiveRoom.tap(button);
        // Each check looks the row up again with rowOf instead of keeping the earlier view, so it
        // reads whichever view holds the row after the list refreshes.
        TestBackend.await(() -> backend.state.accounts.get(me.guid).following.contains(fan.guid)
                && app.getString(R.string.followed).equals(((TextView) rowOf(lists, "Ann L.").findViewById(R.id.btn_follow)).getText().toString()));
        TextView followed = rowOf(lists, "Ann L.").findViewById(R.id.btn_follow);
        assertEquals(app.getString(R.string.followed), followed.getText().toString());

        LiveRoom.tap(followed);
        TestBackend.await(() -> !backend.state.accounts.get(me.guid).following.contains(fan.guid)
                && app.getString(R.string.follow).equals(((TextView) rowOf(lists, "Ann L.").findViewById(R.id.btn_follow)).getText().toString()));
        assertEquals(app.getString(R.string.follow),
                ((TextView) rowOf(lists, "Ann L.").findViewById(R.id.btn_follow)).getText().toString());
    }

    @Test
    public void cashOutOpensTheFormOnlyAboveTheThreshold() throws Exception {
        UserInfoEntity me = Accounts.signIn(backend, "5550320", "Hana", "Host");
        String live = Accounts.createLive(backend, me, "Cooking tonight");
        UserInfoEntity fan = Accounts.signIn(backend, "5550321", "Ann", "Lee");
        synchronized (backend.state) {
            backend.state.accounts.get(fan.guid).info.addProperty("u_coin", "6000");
        }
        UserSession.saveUserInfo(app, me);
        JsonObject gifts = new JsonObject();
        gifts.addProperty("channel_id", live);
        // The third gift in the backend's list; by the counts below each is worth 100 to the host:
        // 50 give 5000, shown as "5.00K".
        gifts.addProperty("gift_id", backend.state.gifts.get(2).get("guid").getAsString());
        gifts.addProperty("num", 50);
        Accounts.post(backend, fan, "gift/send", gifts);

        // 5000 diamonds: not above the threshold, the dialog says why.
        ProfileActivity profile = openOwnProfile();
        // Points show in thousands with two decimals: 5000 reads "5.00K", 5100 reads "5.10K".
        TestBackend.await(() -> "5.00K".equals(points(profile)));
        cashOut(profile);
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.user_cash_out_greater_5000), toast());
        // No activity started: 5000 is not above the threshold, so the form stays closed.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());

        gifts.addProperty("num", 1);
        Accounts.post(backend, fan, "gift/send", gifts);
        // A fresh profile is opened so the points load again after the extra gift: 51 gifts give
        // 5100, above the threshold.
        ProfileActivity again = openOwnProfile();
        TestBackend.await(() -> "5.10K".equals(points(again)));
        cashOut(again);
        Intent form = shadowOf(again).getNextStartedActivity();
        // The form opens as an ACTION_VIEW intent on an address, for whatever app views it.
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals("https://forms.example/cash-out", form.getDataString());
    }

    /**
     * Each call builds a new home screen; all of them stay in screens until tearDown.
     */
    private ProfileActivity openOwnProfile() throws Exception {
        MainActivity home = open(MainActivity.class, null);
        LiveRoom.tap(home.findViewById(R.id.btn_profile));
        return follow(home, ProfileActivity.class);
    }

    private static void cashOut(ProfileActivity profile) {
        LiveRoom.tap(profile.findViewById(R.id.profile_cash_out));
        // The second tap confirms through tv_right of the dialog that cash out opened.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
    }

    private static String toast() {
        // Reads the android.R.id.message view inside the latest toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String points(ProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.tv_point_count)).getText().toString();
    }

    /** Opens the screen the activity started last. */
    private <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        // peek leaves the intent queued so the await can poll; getNextStartedActivity then takes
        // it off.
        TestBackend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test when the screen started something other than the expected class.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist on return.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The list row that shows the text. */
    private static View rowOf(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Gathers every view under the window whose text contains the given text; the first one
        // found is used.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /**
     * Depth-first: each visible TextView, buttons included, adds its text and a newline, then a
     * group's children follow in order. Only each view's own visibility is checked. Two rows give
     * e.g. "Bob Stone\n...\nAnn Lee\n", which callers search with contains or indexOf.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
