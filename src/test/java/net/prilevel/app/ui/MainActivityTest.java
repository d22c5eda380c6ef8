/*
 * Runs MainActivity under Robolectric against a Backend that setUp starts before anything else,
 * because TestBackend.start sets the system properties and both sign-in helpers write into
 * backend.state. Each test seeds backend.state, either under its lock or over HTTP with the host's
 * token, then saves a signed-in viewer with UserSession.saveUserInfo before open() builds the
 * screen. It then polls with TestBackend.await until the list, a dialog or the started intent
 * changes. tearDown undoes the process-wide state (EventBus registration, session, Branch link
 * parameters, backend, Koin) so each test starts from nothing.
 */
package net.prilevel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youth.banner.Banner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.common.AppSession;
import app.common.InitPrefs;
import app.common.UserSession;
import backend.Backend;
import backend.State;
import cache.GiftCache;
import net.prilevel.app.R;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.live.LiveAudienceActivity;
import net.prilevel.app.ui.login.view.PreLoginActivity;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import net.prilevel.app.ui.me.SignCompletionActivity;
import io.branch.referral.PrefHelper;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home screen against the stand-in backend and the messaging stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One hour in milliseconds (3600 × 1000), added to the current time so a scheduled live starts
     * in the future.
     */
    private static final long HOUR = 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    /**
     * Signed in during setUp; its token authenticates createLive's HTTP requests.
     */
    private UserInfoEntity host;
    /**
     * Set only by open(); tearDown skips the lifecycle when it is still null.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        host = signIn("5550100", "Hana", "Host");
        // Reminder taps write to the calendar, so both calendar permissions are granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The device has a calendar (Robolectric has no calendar provider).
        RoboCursor calendars = new RoboCursor();
        // One row with _ID 1 is registered for the Calendars URI, so any query of that URI finds
        // one calendar.
        calendars.setColumnNames(Collections.singletonList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{1L}});
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The default EventBus is process-wide, so the activity is removed from it before it
            // is destroyed, which keeps later tests' events from reaching it.
            EventBus.getDefault().unregister(controller.get());
            controller.pause().stop().destroy();
        }
        AppSession.logout(app);
        // Branch keeps the link's parameters process-wide; the next test starts without a link.
        PrefHelper.getInstance(app).setSessionParams(PrefHelper.NO_STRING_VALUE);
        backend.stop();
        // GlobalContext holds the started Koin application; stopping it lets the next test's
        // application start Koin again.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void showsTheLivesAndOpensOneTapped() throws Exception {
        String upcoming = createLive("Cooking tonight", System.currentTimeMillis() + HOUR);
        // This live is created with the current time and then marked on air by goLive, so one live
        // is on air and one is upcoming.
        goLive(createLive("Morning run", System.currentTimeMillis()));
        UserSession.saveUserInfo(app, signIn("5550101", "Vera", "Viewer"));

        MainActivity home = open();
        RecyclerView list = home.findViewById(R.id.rv_live);
        // await returns quietly after about twenty seconds even if the condition never held, so
        // the assertions after it are what report a failure.
        TestBackend.await(() -> texts(list).contains("Cooking tonight"));
        // The banner is expected to carry only the on-air live.
        assertEquals(1, ((Banner<?, ?>) home.findViewById(R.id.banner)).getRealCount());
        assertTrue(texts(list).contains("Cooking tonight"));

        // The first gift's guid is known once InitPrefs holds it, and the stored version and
        // GiftCache size are then compared with the backend's.
        String firstGift = backend.state.gifts.get(0).get("guid").getAsString();
        TestBackend.await(() -> InitPrefs.getGift(app, firstGift) != null);
        assertEquals(backend.state.giftVersion, InitPrefs.getCheckGift(app));
        assertEquals(backend.state.gifts.size(), GiftCache.load(app).size());

        // The list's first row is expected to be the upcoming live, since the on-air one sits in
        // the banner.
        LiveRoom.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_content));
        Intent room = awaitStarted(home);
        assertEquals(LiveAudienceActivity.class.getName(), room.getComponent().getClassName());
        // From the list, the room gets the whole entity in the "item" extra rather than a bare
        // channel id.
        assertEquals(upcoming, ((BroadCastJoinEntity) room.getSerializableExtra("item")).channel_id);
    }

    @Test
    public void aRequiredUpdateCannotBeDismissed() throws Exception {
        // The backend serves requests on its own threads from this same state, so changes to it
        // are made under its lock.
        synchronized (backend.state) {
            backend.state.release.addProperty("type", 0);
            backend.state.release.addProperty("title", "Version 2 is out");
            backend.state.release.addProperty("content", "Update to keep watching");
        }
        UserSession.saveUserInfo(app, signIn("5550102", "Vera", "Viewer"));

        MainActivity home = open();
        // getLatestDialog is null until a dialog appears; texts(Dialog) turns null into "" so the
        // poll does not throw.
        TestBackend.await(() -> texts(ShadowDialog.getLatestDialog()).contains("Version 2 is out"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertFalse(texts(update).contains(app.getString(R.string.cancel)));
        LiveRoom.tap(update.findViewById(R.id.tv_right));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anIncompleteProfileGoesToCompletion() throws Exception {
        // TestBackend.signIn is used here instead of this class's signIn, so the account has no
        // name, username, email or date of birth.
        UserSession.saveUserInfo(app, TestBackend.signIn(backend, "5550103"));

        MainActivity home = open();
        Intent next = awaitStarted(home);
        assertEquals(SignCompletionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aReminderGoesOnAndOff() throws Exception {
        String channelId = createLive("Cooking tonight", System.currentTimeMillis() + HOUR);
        UserInfoEntity me = signIn("5550104", "Vera", "Viewer");
        UserSession.saveUserInfo(app, me);
        // The backend's account object is kept so the poll can watch its reminders change.
        State.Account account = backend.state.accounts.get(me.guid);

        MainActivity home = open();
        RecyclerView list = home.findViewById(R.id.rv_live);
        TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The bell view is taken once, so the selected state checked after each tap is that of the
        // same row.
        View bell = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_pending_join);
        ShadowContentResolver calendar = shadowOf(app.getContentResolver());

        LiveRoom.tap(bell);
        // Both the backend record and a calendar insert must exist before the bell is checked.
        TestBackend.await(() -> account.reminders.contains(channelId) && !calendar.getInsertStatements().isEmpty());
        assertTrue(bell.isSelected());
        assertTrue(calendar.getInsertStatements().stream().anyMatch(insert ->
                "Cooking tonight".equals(insert.getContentValues().getAsString(CalendarContract.Events.TITLE))));

        LiveRoom.tap(bell);
        TestBackend.await(() -> !account.reminders.contains(channelId) && !calendar.getDeleteStatements().isEmpty());
        assertFalse(bell.isSelected());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getDeleteStatements().get(0).getUri());

        // With the server out of reach, the bell goes back and the toast says why.
        backend.stop();
        // With the backend stopped, the request fails; the bell is expected to stay unselected.
        LiveRoom.tap(bell);
        TestBackend.await(() -> LiveRoom.toast().contains("Network Error"));
        assertEquals("Network Error", LiveRoom.toast().trim());
        assertFalse(bell.isSelected());
    }

    @Test
    public void theGlobalChannelRefreshesTheListAndSuspends() throws Exception {
        UserInfoEntity me = signIn("5550105", "Vera", "Viewer");
        UserSession.saveUserInfo(app, me);

        MainActivity home = open();
        RecyclerView list = home.findViewById(R.id.rv_live);
        // Waiting for the adapter before creating the live means "Late show" can only arrive
        // through a refresh, not the first load.
        TestBackend.await(() -> list.getAdapter() != null);
        createLive("Late show", System.currentTimeMillis() + HOUR);
        TestBackend.await(() -> texts(list).contains("Late show"));
        assertTrue(texts(list).contains("Late show"));

        backend.suspend(me.guid);
        // Advances the main looper's clock by two seconds and runs the tasks that fall due in that
        // time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = awaitStarted(home);
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLiveLinkOpensTheRoom() throws Exception {
        String channelId = createLive("Cooking tonight", System.currentTimeMillis() + HOUR);
        UserSession.saveUserInfo(app, signIn("5550106", "Vera", "Viewer"));
        // What Branch keeps once it has resolved the link the user opened.
        PrefHelper.getInstance(app).setSessionParams(
                "{\"linkPage\":\"live\",\"$canonical_identifier\":\"" + channelId + "\"}");

        MainActivity home = open();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent room = awaitStarted(home);
        assertEquals(LiveAudienceActivity.class.getName(), room.getComponent().getClassName());
        // A link passes only the channel id, in the "channel" extra.
        assertEquals(channelId, room.getStringExtra("channel"));
    }

    @Test
    public void theAvatarOpensTheProfileWhereSigningOutLeadsToTheSignInChoices() throws Exception {
        UserSession.saveUserInfo(app, signIn("5550107", "Vera", "Viewer"));
        MainActivity home = open();
        LiveRoom.tap(home.findViewById(R.id.btn_profile));
        Intent profile = awaitStarted(home);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Robolectric records started activities without launching them, so the profile screen is
        // built by hand from the captured intent.
        ProfileActivity me = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        LiveRoom.openDrawer(me);
        LiveRoom.tap(me.findViewById(R.id.rl_logout));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // Read without waiting, because the confirmation tap is expected to start the next screen
        // at once.
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
        // Signing out must clear the token and also finish the home screen beneath.
        assertTrue(UserSession.getToken(app).isEmpty());
        assertTrue(home.isFinishing());
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // tearDown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** A user with a complete profile, signed in on the backend. */
    private UserInfoEntity signIn(String phone, String firstName, String lastName) {
        synchronized (backend.state) {
            State.Account account = backend.state.account("phone:+1 " + phone);
            account.info.addProperty("first_name", firstName);
            account.info.addProperty("last_name", lastName);
            account.info.addProperty("username", (firstName + phone).toLowerCase());
            account.info.addProperty("email", firstName.toLowerCase() + "@example.com");
            account.info.addProperty("date_of_birth", 631152000L);
            account.info.addProperty("username_change", 1);
        }
        return TestBackend.signIn(backend, phone);
    }

    /** The host schedules a live, as the live creation screen does; returns its channel id. */
    private String createLive(String title, long time) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("channel_title", title);
        body.addProperty("time", time);
        body.addProperty("description", title + " with Hana");
        // The path is appended directly to backend.url(), and the host's token goes in the "token"
        // header.
        Request request = new Request.Builder().url(backend.url() + "livestream/create").header("token", host.token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response; the channel id is read from data.channel_id of
        // the JSON reply.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("channel_id").getAsString();
        }
    }

    /** The host goes on air with the live. */
    private void goLive(String channelId) {
        synchronized (backend.state) {
            // lives is keyed by channel id; setting live_start_time to now turns the scheduled
            // live into one on air.
            backend.state.lives.get(channelId).addProperty("live_start_time", System.currentTimeMillis());
        }
    }

    private static Intent awaitStarted(MainActivity home) throws InterruptedException {
        // peek leaves the intent queued while polling; getNextStartedActivity then removes it, and
        // assertNotNull reports a timeout as a failure.
        TestBackend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static String texts(Dialog dialog) {
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Visibility is checked per view only, so text inside a hidden parent still counts; an
        // empty TextView adds a blank line and hints are not read.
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
