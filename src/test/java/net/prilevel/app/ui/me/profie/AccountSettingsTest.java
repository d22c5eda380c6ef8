/*
 * Signs in a viewer account for each test, opens the own profile from the home screen, and drives
 * profile editing, notification settings, feedback and the links to web pages, checking both
 * screen text and backend state. next and open chain screens by reading the intent each activity
 * recorded, and confirmSaved hands an editor's result back by hand. Every built activity goes into
 * screens, so tearDown can unregister it from the default EventBus and destroy it.
 */
package net.prilevel.app.ui.me.profie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import backend.State;
import com.google.gson.JsonObject;
import constants.IntentExtras;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ui.WebViewActivity;
import net.prilevel.app.ui.me.FeedbackActivity;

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

/** From my own profile: editing it, notification settings, feedback with logs, and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built in a test, in build order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Backend backend;
    private UserInfoEntity me;
    /**
     * Set by openOwnProfile and kept so a test can pause and resume it to reload.
     */
    private ActivityController<ProfileActivity> profile;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // The name given here is what openOwnProfile waits to see as "Vera Viewer".
        me = Accounts.signIn(backend, "5550600", "Vera", "Viewer");
        UserSession.saveUserInfo(app, me);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // The default EventBus is process-wide, so a destroyed activity left registered would
            // still receive the next test's events.
            if (EventBus.getDefault().isRegistered(screen.get())) EventBus.getDefault().unregister(screen.get());
            screen.pause().stop().destroy();
        }
        AppSession.logout(app);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void editsTheNameAndBioAndRefusesALinkThatIsNotInstagrams() throws Exception {
        ProfileActivity mine = openOwnProfile();
        LiveRoom.tap(mine.findViewById(R.id.iv_edit));
        ProfileInfoActivity info = next(mine, ProfileInfoActivity.class);

        LiveRoom.tap(info.findViewById(R.id.ll_profile_fullName));
        ProfileFullNameActivity name = next(info, ProfileFullNameActivity.class);
        ((EditText) name.findViewById(R.id.full_name_first_name)).setText("Valentina");
        // The full-name editor saves with bt_value_put2 instead of the shared bt_value_put.
        LiveRoom.tap(name.findViewById(R.id.bt_value_put2));
        confirmSaved(info, name);

        LiveRoom.tap(info.findViewById(R.id.tv_profile_ins));
        ProfileBioActivity instagram = next(info, ProfileBioActivity.class);
        // A link outside Instagram shows the error and opens no success dialog, so nothing is
        // saved.
        type(instagram, "https://example.com/vera");
        assertEquals(View.VISIBLE, instagram.findViewById(R.id.tv_error).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        type(instagram, "https://instagram.com/vera");
        confirmSaved(info, instagram);

        LiveRoom.tap(info.findViewById(R.id.tv_profile_youtube));
        ProfileBioActivity youtube = next(info, ProfileBioActivity.class);
        // The YouTube field rejects plain text, so this editor is closed without saving.
        type(youtube, "my running channel");
        assertEquals(View.VISIBLE, youtube.findViewById(R.id.tv_error).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null);
        youtube.finish();

        LiveRoom.tap(info.findViewById(R.id.tv_profile_bio));
        ProfileBioActivity bio = next(info, ProfileBioActivity.class);
        type(bio, "I cook on Fridays");
        confirmSaved(info, bio);
        // Only the first name changed; the last name is kept from sign-in.
        assertEquals("Valentina Viewer", text(info, R.id.tv_profile_name));
        assertEquals("https://instagram.com/vera", text(info, R.id.tv_profile_ins));

        info.finish();
        // Pausing and resuming the profile lets it show values edited on other screens, which the
        // next lines check.
        profile.pause().resume();
        assertEquals("Valentina Viewer", text(mine, R.id.tv_name));
        assertEquals("I cook on Fridays", text(mine, R.id.tv_desc));
        // isShown also requires every ancestor to be visible.
        assertTrue(mine.findViewById(R.id.tv_desc).isShown());
        JsonObject saved = backend.state.accounts.get(me.guid).info;
        assertEquals("Valentina", saved.get("first_name").getAsString());
        assertEquals("https://instagram.com/vera", saved.get("instagram").getAsString());
    }

    @Test
    public void notificationSettingsAreSavedOnLeaving() throws Exception {
        ProfileActivity mine = openOwnProfile();
        LiveRoom.openDrawer(mine);
        LiveRoom.tap(mine.findViewById(R.id.rl_notification));
        View settings = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SwitchCompat all = settings.findViewById(R.id.fn_notify_all_switch);
        // Every notification starts on.
        assertTrue(all.isChecked());

        // Everything but the recommendations of interest: type 2.
        LiveRoom.tap(all);
        LiveRoom.tap(settings.findViewById(R.id.fn_notify_interest_switch));
        // Closing the sheet sends the setting; the backend and the local session each end with
        // type 2.
        LiveRoom.tap(settings.findViewById(R.id.notification_switch_off));
        State.Account account = backend.state.accounts.get(me.guid);
        TestBackend.await(() -> account.info.get("notify_type").getAsInt() == 2);
        assertEquals(2, account.info.get("notify_type").getAsInt());
        // The local copy is updated apart from the backend, so it is awaited on its own.
        TestBackend.await(() -> UserSession.getUserInfo(app).notify_type == 2);
        assertEquals(2, UserSession.getUserInfo(app).notify_type);
    }

    @Test
    public void feedbackUploadsTheVideoLogAndIsSubmitted() throws Exception {
        // The log the video SDK keeps in the app's files.
        byte[] log = "joined channel c1\nleft channel c1\n".getBytes(StandardCharsets.UTF_8);
        // Written at the root of the app's external files directory under the name the feedback
        // screen reads.
        Files.write(new File(app.getExternalFilesDir(""), "agorasdk.log").toPath(), log);
        ProfileActivity mine = openOwnProfile();
        LiveRoom.openDrawer(mine);
        LiveRoom.tap(mine.findViewById(R.id.rl_feedback));
        FeedbackActivity feedback = next(mine, FeedbackActivity.class);

        type(feedback, "The video froze");
        TestBackend.await(() -> !backend.state.feedbackLogs.isEmpty());
        JsonObject sent = backend.state.feedbackLogs.get(0);
        assertEquals("The video froze", sent.get("content").getAsString());
        String path = sent.get("log_file_path").getAsString();
        // The backend keys uploads by the path without its "media/" prefix, and the stored bytes
        // must match the log.
        assertArrayEquals(log, backend.state.uploads.get(path.substring("media/".length())).bytes);
        // Success dialog, then its right button closes the feedback screen.
        TestBackend.await(() -> LiveRoom.dialogShows(app.getString(R.string.dialog_success_title)));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithoutALogIsSubmittedAlone() throws Exception {
        // No log exists, so the feedback must go out without an upload.
        new File(app.getExternalFilesDir(""), "agorasdk.log").delete();
        ProfileActivity mine = openOwnProfile();
        LiveRoom.openDrawer(mine);
        LiveRoom.tap(mine.findViewById(R.id.rl_feedback));
        type(next(mine, FeedbackActivity.class), "Great app");
        TestBackend.await(() -> !backend.state.feedbackLogs.isEmpty());
        // An empty log path, and no upload named with the feedback prefix.
        assertEquals("", backend.state.feedbackLogs.get(0).get("log_file_path").getAsString());
        assertTrue(backend.state.uploads.keySet().stream().noneMatch(name -> name.startsWith("feedback")));
    }

    @Test
    public void eachPageEntryOpensItsTitleAndAddress() throws Exception {
        UserInfoEntity host = Accounts.signIn(backend, "5550601", "Hana", "Host");
        // The backend's state is edited under its own lock.
        synchronized (backend.state) {
            backend.state.accounts.get(host.guid).info.addProperty("youtube", "https://youtube.com/@hana");
        }
        // Granted so the checks made on going live pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ProfileActivity mine = openOwnProfile();

        // Only hosts create lives; others are shown the help page.
        LiveRoom.tap(mine.findViewById(R.id.ll_live_empty));
        // The dialog's right button leads to the help page.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        assertPage(mine, "", IntentExtras.HELP_URL);

        LiveRoom.tap(mine.findViewById(R.id.profile_cash_out));
        TextView desc = findDesc(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Spanned spanned = (Spanned) desc.getText();
        // Invokes the first clickable span of the text directly to follow the link inside it.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(desc);
        assertPage(mine, "", "https://help.example/redeem");

        LiveRoom.openDrawer(mine);
        LiveRoom.tap(mine.findViewById(R.id.profile_drawer_role));
        // Only the rules page carries a title; the other pages show an empty one.
        assertPage(mine, app.getString(R.string.navigation_what_rule), "https://links.example/house-rules");
        LiveRoom.tap(mine.findViewById(R.id.profile_drawer_news));
        assertPage(mine, "", "https://help.example/product-news");

        // Someone's link opens in the web view while the matching app isn't installed.
        ProfileActivity hana = open(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("guid", host.guid));
        TestBackend.await(() -> hana.findViewById(R.id.img_youtube).getVisibility() == View.VISIBLE);
        LiveRoom.tap(hana.findViewById(R.id.img_youtube));
        // A null title is checked as empty, as assertPage shows.
        assertPage(hana, null, "https://youtube.com/@hana");
    }

    private void assertPage(Activity from, String title, String url) throws Exception {
        WebViewActivity page = next(from, WebViewActivity.class);
        // Both null and "" expect an empty title view.
        assertEquals(title == null ? "" : title, text(page, R.id.title_tv));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The dialog's text that holds a link. */
    private static TextView findDesc(View view) {
        // Returns the first TextView, depth first, whose text has a clickable span within its
        // first 1000 characters, or null if none has one.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                && ((Spanned) ((TextView) view).getText()).getSpans(0, 1_000, ClickableSpan.class).length > 0) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = findDesc(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The success dialog of an editor: confirming goes back to the profile info, which shows the change. */
    private void confirmSaved(ProfileInfoActivity info, Activity editor) throws Exception {
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null);
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        assertTrue(editor.isFinishing());
        // The editor's own intent stands for the request, because info started it.
        shadowOf(info).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Clears the latest dialog, so later null checks and waits see only dialogs opened
        // afterwards.
        ShadowDialog.reset();
    }

    /**
     * Types into a one-field editor and submits with the save button of its top bar, which shows
     * once the text changed (the feedback screen hides the one at the bottom).
     */
    private static void type(Activity editor, String value) {
        ((EditText) editor.findViewById(R.id.edit_value)).setText(value);
        LiveRoom.tap(editor.findViewById(R.id.bt_value_put));
    }

    private ProfileActivity openOwnProfile() throws Exception {
        // A null intent builds home with a default launch intent.
        MainActivity home = open(MainActivity.class, null);
        LiveRoom.tap(home.findViewById(R.id.btn_profile));
        Intent intent = shadowOf(home).getNextStartedActivity();
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        screens.add(profile);
        // The name shows only once the profile has loaded from the backend.
        TestBackend.await(() -> text(profile.get(), R.id.tv_name).equals("Vera Viewer"));
        return profile.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        TestBackend.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast if the screen started something other than the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Registered so tearDown unregisters and destroys it.
        screens.add(screen);
        return screen.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
