/*
 * Runs the live-creation flow end to end under Robolectric, checking both what the screens show
 * and what the backend's state maps hold. Each test signs a user in on a backend started in setUp.
 * It opens Home and the own profile, then moves between screens by taking started intents off the
 * shadows and building the next activity itself. The backend, the signed-in user and the lazily
 * built Home are shared across the helpers, and tearDown winds them down. Waits poll a condition
 * through TestBackend.await rather than sleeping for a fixed time.
 */
package net.prilevel.app.ui.livecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.common.AppSession;
import app.common.UserSession;
import app.live.preview.BankingInfoFragment;
import app.live.preview.LiveCreateFragment;
import app.live.preview.LivePreviewFragment;
import backend.Backend;
import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import net.prilevel.app.widget.mediapick.entity.MediaEntity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Creating, editing and deleting a live from the own profile, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LiveCreateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private UserInfoEntity me;
    /**
     * Stays null until a test or openProfile builds MainActivity, so tearDown only winds Home down
     * when one exists.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test; the tests that read state.lives through iterator().next()
        // rely on their own live being the only one there.
        backend = TestBackend.start();
        // The account's profile fields are written before signing in, so the user saved into the
        // session on the next line carries a complete profile.
        me = signIn("5550300", "Hana", "Host");
        UserSession.saveUserInfo(app, me);
        // The device plays the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        if (home != null) {
            // The default EventBus is a process-wide singleton that outlives the test, so Home is
            // unregistered before its lifecycle is torn down.
            EventBus.getDefault().unregister(home.get());
            home.pause().stop().destroy();
        }
        AppSession.logout(app);
        backend.stop();
        // Koin's global context is stopped so the next test's application start can start it
        // again.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aCreatorSchedulesAFreeLiveThatShowsOnHomeAndTheProfile() throws Exception {
        // Without this call the create button only shows a tip dialog; see
        // onlyAccountsTheStaffMadeCreatorsMayCreateLives.
        backend.makeCreator(me.guid);
        ActivityController<ProfileActivity> own = openProfile();
        ProfileActivity profile = own.get();
        Activity type = next(createLive(profile));
        assertTrue(type instanceof LiveCreateTypeActivity);
        // The first tap selects the free option; the second tap moves on to the creation screen.
        click(type, R.id.live_creating_free);
        FragmentActivity create = (FragmentActivity) next(click(type, R.id.live_create_free_live));
        assertTrue(create instanceof LiveCreateHomeActivity);
        // The creation screen requests permissions as it starts, and grant answers that last
        // request.
        grant(create);

        Activity result = publish(create, "Cooking tonight");
        assertTrue(texts(result).contains("Cooking tonight"));

        JsonObject live = backend.state.lives.values().iterator().next();
        assertEquals("Cooking tonight", live.get("title").getAsString());
        // publish taps the category row at adapter position 2, so the saved category must be the
        // backend's third one.
        assertEquals(backend.state.categories.get(2).get("category_id").getAsString(), live.get("category_id").getAsString());
        // Both the cover and the video were uploaded, so their stored URLs point under the
        // backend's media path.
        assertTrue(live.get("cover_image").getAsString().startsWith(backend.url() + "media/"));
        assertTrue(live.get("video_url").getAsString().startsWith(backend.url() + "media/"));
        // openProfile built Home, so home is non-null here.
        RecyclerView homeList = home.get().findViewById(R.id.rv_live);
        TestBackend.await(() -> texts(homeList).contains("Cooking tonight"));
        assertTrue(texts(homeList).contains("Cooking tonight"));
        RecyclerView ownLives = profile.findViewById(R.id.rv_my_live);
        // Sending the profile back through stop and restart makes it load its lives again, the way
        // returning to it would.
        own.pause().stop().restart().start().resume();
        TestBackend.await(() -> texts(ownLives).contains("Cooking tonight"));
        assertTrue(texts(ownLives).contains("Cooking tonight"));
    }

    @Test
    public void aCreatorSchedulesAPaidLiveAtTheStoresTicketPrice() throws Exception {
        // Installed before any screen opens, so the ticket page can look up the store's prices.
        GooglePlay.install();
        backend.makeCreator(me.guid);
        Activity type = next(createLive(openProfile().get()));
        click(type, R.id.live_creating_paid);
        FragmentActivity create = (FragmentActivity) next(click(type, R.id.live_create_paid_live));
        grant(create);
        // The ticket page offers the store's prices of the backend's tickets, the backend's default chosen.
        TestBackend.await(() -> texts(create).contains("$ 999"));
        // texts puts a newline after each visible TextView, so this only matches when the three
        // price views come one right after another.
        assertTrue(texts(create).contains("$ 199\n$ 499\n$ 999"));
        assertTrue(texts(create).contains("$  4.99 x 10"));
        click(create, R.id.live_creating_next);
        awaitPage(create, BankingInfoFragment.class);
        // She types once her saved payout details have loaded (their load fills the fields).
        TestBackend.await(() -> !LiveRoom.dialogShows("Loading..."));
        ((EditText) create.findViewById(R.id.banking_cpf_name)).setText("Hana Host");
        EditText cpf = create.findViewById(R.id.banking_cpf_account);
        cpf.requestFocus();
        cpf.setText("12345678901");
        click(create, R.id.live_creating_next);
        awaitPage(create, LiveCreateFragment.class);
        publish(create, "Paid class");

        JsonObject payout = backend.state.collectionAccounts.get(me.guid);
        assertEquals("Hana Host", payout.get("payee_name").getAsString());
        // The eleven digits typed as 12345678901 are stored as 123.456.789-01, so the screen
        // formats the number before saving it.
        assertEquals("123.456.789-01", payout.get("cpf_account").getAsString());
        JsonObject live = backend.state.lives.values().iterator().next();
        assertEquals(1, live.get("is_charge").getAsInt());
        // The live keeps the product chosen by default on the ticket page, together with that
        // product's price.
        assertEquals("ticket_499", live.get("ticket_product_id").getAsString());
        assertEquals("4.99", live.get("ticket_price").getAsString());
    }

    @Test
    public void theHostEditsAScheduledLiveFromHomeAndThenDeletesIt() throws Exception {
        backend.makeCreator(me.guid);
        // The live is created over HTTP before Home is built, so Home's first load already
        // contains it.
        String channelId = scheduleLive("Cooking tonight", 0);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.rv_live);

        // editFromHome taps the row at position 0, so the test relies on this live being first in
        // the list.
        FragmentActivity edit = editFromHome(list, "Cooking tonight");
        retitle(edit, "Cooking at nine");
        // Home only shows the "was updated" dialog once it receives the edit screen's result.
        answer(home.get(), edit);
        assertTrue(dialogsSay("Cooking at nine was updated"));
        assertEquals("Cooking at nine", backend.state.lives.get(channelId).get("title").getAsString());
        TestBackend.await(() -> texts(list).contains("Cooking at nine"));
        assertTrue(texts(list).contains("Cooking at nine"));

        FragmentActivity delete = editFromHome(list, "Cooking at nine");
        click(delete, R.id.creating_delete);
        // tv_right confirms the delete dialog.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        answer(home.get(), delete);
        assertTrue(dialogsSay("Cooking at nine was deleted"));
        assertTrue(backend.state.lives.isEmpty());
        TestBackend.await(() -> !texts(list).contains("Cooking at nine"));
        assertFalse(texts(list).contains("Cooking at nine"));
    }

    @Test
    public void onlyAccountsTheStaffMadeCreatorsMayCreateLives() throws Exception {
        ProfileActivity profile = openProfile().get();
        createLive(profile);
        assertTrue(dialogsSay(app.getString(R.string.live_subscribe_create_tips)));
        // Either nothing was started, or the only start is an intent with no component, such as a
        // permission request. Both mean no app screen opened.
        assertTrue(shadowOf(profile).peekNextStartedActivity() == null
                || shadowOf(profile).peekNextStartedActivity().getComponent() == null);

        backend.makeCreator(me.guid);
        // The profile is opened again so it reloads the account, which has now been made a
        // creator; openProfile reuses the same Home.
        profile = openProfile().get();
        assertTrue(next(createLive(profile)) instanceof LiveCreateTypeActivity);
    }

    @Test
    public void aLiveWithPaidViewersChangesOnlyOnceItsHostConfirms() throws Exception {
        backend.makeCreator(me.guid);
        String channelId = scheduleLive("Paid class", 1);
        State.Account viewer;
        // Locked like every direct write to backend.state in these tests.
        synchronized (backend.state) {
            viewer = backend.state.account("phone:+1 5550301");
            // Giving a second account a ticket to this channel makes the live one with a paid
            // viewer.
            viewer.tickets.add(channelId);
        }
        home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.rv_live);

        FragmentActivity edit = editFromHome(list, "Paid class");
        retitle(edit, "Paid class at nine");
        awaitWarning();
        // Cancelling the warning must leave the backend's title unchanged and keep the edit screen
        // open.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ld_cancel));
        assertEquals("Paid class", backend.state.lives.get(channelId).get("title").getAsString());
        assertFalse(edit.isFinishing());

        click(edit, R.id.creating_delete);
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // Confirming the delete brings up the same warning, and the live stays until
        // dialog_ld_send is tapped.
        awaitWarning();
        assertTrue(backend.state.lives.containsKey(channelId));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ld_send));
        answer(home.get(), edit);
        TestBackend.await(() -> backend.state.lives.isEmpty());
        assertTrue(dialogsSay("Your paid live Paid class was deleted"));
        // Deleting the paid live also removed the viewer's ticket.
        assertTrue(viewer.tickets.isEmpty());
        TestBackend.await(() -> !texts(list).contains("Paid class"));
        assertFalse(texts(list).contains("Paid class"));
    }

    /** Fills in the live's details, cover and video, previews it and publishes it: the result screen. */
    private Activity publish(FragmentActivity create, String title) throws Exception {
        RecyclerView categories = create.findViewById(R.id.live_category_list);
        // Waits until every backend category is listed, so the row at adapter position 2 exists
        // before it is tapped.
        TestBackend.await(() -> categories.getAdapter().getItemCount() == backend.state.categories.size());
        ((EditText) create.findViewById(R.id.live_creating_live_title)).setText(title);
        ((EditText) create.findViewById(R.id.live_creating_live_des)).setText("Rice and beans");
        click(create, R.id.live_creating_date);
        // The date dialog is accepted with the value it opens on.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        LiveRoom.tap(categories.findViewHolderForAdapterPosition(2).itemView);
        pick(create, R.id.creating_image, image("photo.jpg"), "image/jpeg");
        // Picking an image starts the cropper for a result; its intent names where the crop should
        // be written.
        Intent cropping = startedForResult(create);
        File cropped = image("cropped.jpeg");
        Uri output = cropping.getParcelableExtra("ucrop.OutputUri");
        // A fresh JPEG is put at the path the cropper asked for, so the crop result handed back on
        // the next line points at a real file.
        assertTrue(cropped.renameTo(new File(output.getPath())));
        shadowOf(create).receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("ucrop.OutputUri", output));
        pick(create, R.id.creating_video, video(), "video/mp4");
        View cover = create.findViewById(R.id.creating_image_remove);
        View video = create.findViewById(R.id.creating_video_play);
        // The remove and play buttons turn visible only once the cover and the video have both
        // been taken.
        TestBackend.await(() -> cover.getVisibility() == View.VISIBLE && video.getVisibility() == View.VISIBLE);

        click(create, R.id.live_creating_next);
        awaitPage(create, LivePreviewFragment.class);
        // Preview's public toggle is set first; the tap on live_creating_public then publishes.
        click(create, R.id.creating_preview_public);
        click(create, R.id.live_creating_public);
        Activity result = next(create);
        assertTrue(result instanceof LiveCreateResultActivity);
        return result;
    }

    /** Waits for the warning that the live has paid viewers. */
    private static void awaitWarning() throws InterruptedException {
        // The paid-viewer warning is told apart from other dialogs by its dialog_ld_send button.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ld_send) != null);
    }

    /** The own live on Home, tapped: its card, where "edit" opens the live's pages on its preview. */
    private FragmentActivity editFromHome(RecyclerView list, String title) throws Exception {
        TestBackend.await(() -> texts(list).contains(title));
        // Tapping the first row's image opens the live's card dialog, and lt_edit on that card
        // starts the editor.
        LiveRoom.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_content));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_edit));
        // next skips component-less intents, so a permission request from Home is not taken for
        // the editor.
        FragmentActivity edit = (FragmentActivity) next(home.get());
        awaitPage(edit, LivePreviewFragment.class);
        // The preview has the live's details once it shows how long the live lasts.
        TextView when = edit.findViewById(R.id.creating_time);
        // scheduleLive sends an estimated_duration of "30m", so a text ending in " 30m" shows that
        // the live's details have arrived.
        TestBackend.await(() -> when.getText().toString().endsWith(" 30m"));
        return edit;
    }

    /** From the preview back to the live's details, where the title changes, and on to saving the change. */
    private static void retitle(FragmentActivity edit, String title) throws Exception {
        // creating_time_editor goes back from the preview to the details page.
        click(edit, R.id.creating_time_editor);
        awaitPage(edit, LiveCreateFragment.class);
        ((EditText) edit.findViewById(R.id.live_creating_live_title)).setText(title);
        click(edit, R.id.live_creating_next);
        awaitPage(edit, LivePreviewFragment.class);
        click(edit, R.id.live_creating_public);
    }

    /** Hands the result of the finished screen to the one that started it for a result. */
    private static void answer(Activity caller, Activity finished) throws Exception {
        // Waits until the screen is finishing, by which time it has set its result.
        TestBackend.await(finished::isFinishing);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Intents started for a result without a component, such as permission requests, are
        // skipped until the screen's own intent is reached.
        while (started.getComponent() == null) {
            started = shadowOf(caller).getNextStartedActivityForResult().intent;
        }
        // The caller gets the finished screen's own result code and intent, as Android would
        // deliver them.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets the caller's result handling run before the test checks dialogs.
        ShadowLooper.idleMainLooper();
    }

    /** The host schedules a live in an hour, as the creation screen does; gives its channel id. */
    private String scheduleLive(String title, int paid) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("channel_title", title);
        body.addProperty("description", "Rice and beans");
        // An hour ahead, in milliseconds: 3600_000 is 60 × 60 × 1000.
        body.addProperty("time", System.currentTimeMillis() + 3600_000L);
        // The backend's first category is enough for a live that is not created through the
        // screens.
        body.addProperty("category_id", backend.state.categories.get(0).get("category_id").getAsString());
        body.addProperty("cover_image", backend.url() + "media/g1.png");
        // The cover and the video point at the same backend media file.
        body.addProperty("video_url", backend.url() + "media/g1.png");
        body.addProperty("visible", 1);
        body.addProperty("estimated_duration", "30m");
        body.addProperty("is_charge", paid);
        // A paid live is tied to the ticket_499 product; a free live sends an empty product id.
        body.addProperty("ticket_product_id", paid == 1 ? "ticket_499" : "");
        // The token header sends the host's session, so the live belongs to the signed-in user.
        Request request = new Request.Builder().url(backend.url() + "livestream/create").header("token", me.token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The new live's id is read from data.channel_id in the JSON reply.
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("channel_id").getAsString();
        }
    }

    /** Home, then the avatar: the own profile, once it has loaded the account from the backend. */
    private ActivityController<ProfileActivity> openProfile() throws Exception {
        // A single Home is kept for the whole test, so later calls open the profile from the same
        // one.
        if (home == null) home = Robolectric.buildActivity(MainActivity.class).setup();
        LiveRoom.tap(home.get().findViewById(R.id.btn_profile));
        TestBackend.await(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        ActivityController<ProfileActivity> profile =
                Robolectric.buildActivity(ProfileActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        View create = profile.get().findViewById(R.id.tv_create_live);
        // The create button only gets its click listener after the account has loaded, so waiting
        // for the listener avoids tapping too early.
        TestBackend.await(create::hasOnClickListeners);
        return profile;
    }

    /** Waits until the pager has slid to the page of this kind and settled there, as its user sees it. */
    private static void awaitPage(FragmentActivity screen, Class<? extends Fragment> page) throws InterruptedException {
        ViewPager pager = screen.findViewById(R.id.live_create_fragment_root);
        // A page counts as settled when a resumed fragment of that class has been laid out and its
        // left edge equals the pager's scroll offset. For example, a page at left 720 counts only
        // once scrollX reaches 720. Frames are drawn while waiting, so the pager can move.
        LiveRoom.awaitFrames(screen.getWindow().getDecorView(), () -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> page.isInstance(fragment) && fragment.isResumed()
                        && fragment.getView().getWidth() > 0 && fragment.getView().getLeft() == pager.getScrollX()));
    }

    /** Taps "create a live", granting the camera and microphone the first time it asks. */
    private ProfileActivity createLive(ProfileActivity profile) {
        click(profile, R.id.tv_create_live);
        // Returns the same profile so callers can pass it straight to next.
        if (shadowOf(profile).getLastRequestedPermission() != null) grant(profile);
        return profile;
    }

    /** The user allows what the screen asked for last. */
    private void grant(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Granting in the shadow application makes the screen's later permission checks pass.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /** Taps the view, allows what the media picker asks for and hands in the file as the gallery would. */
    private void pick(Activity screen, int id, File file, String type) {
        click(screen, id);
        Intent picker = startedForResult(screen);
        // A started intent with no component is a permission request; once it is granted, the
        // screen starts the real picker.
        if (picker.getComponent() == null) {
            grant(screen);
            picker = startedForResult(screen);
        }
        ArrayList<MediaEntity> media = new ArrayList<>();
        media.add(new MediaEntity(Uri.fromFile(file), type, file.length()));
        // The picker's result carries the chosen media under "media_results", as a list holding
        // this one file with its URI, MIME type and length.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("media_results", media));
        ShadowLooper.idleMainLooper();
    }

    /** The screen it started for a result, taken off both lists of started screens. */
    private static Intent startedForResult(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Also pops the same start from the plain list, so a later next does not find the picker
        // or cropper.
        shadowOf(screen).getNextStartedActivity();
        return intent;
    }

    /**
     * Writes a 120 × 190 bitmap filled with one colour as a JPEG at quality 90 into the external
     * cache directory.
     */
    private File image(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 190, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(app.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The clip is only the twelve bytes written below, so the picker is handed a length of 12.
     */
    private File video() throws Exception {
        File file = new File(app.getExternalCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        return file;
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

    private static <T extends Activity> T click(T screen, int id) {
        LiveRoom.tap(screen.findViewById(id));
        return screen;
    }

    /** The screen it started next (not the system's permission screen), started. */
    private static Activity next(Activity screen) throws Exception {
        // A one-element array holds the result because the lambda can only capture an effectively
        // final variable.
        Intent[] found = new Intent[1];
        TestBackend.await(() -> {
            // Drains started intents in order and stops at the first one with a component,
            // dropping permission requests on the way.
            for (Intent started; found[0] == null && (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) found[0] = started;
            }
            return found[0] != null;
        });
        Intent intent = found[0];
        assertNotNull(intent);
        // The activity class is taken from the intent's component and built with that same intent,
        // then set up through resume.
        Activity started = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** Whether a dialog that is showing says this. */
    private static boolean dialogsSay(String text) {
        // getShownDialogs also returns dialogs that were later dismissed, so each one is checked
        // to be showing now.
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text));
    }

    private static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth-first and adds each visible TextView's text followed by a newline. For
     * example, two visible views reading "a" and "b" give "a\nb\n". Only each TextView's own
     * visibility is checked, and RecyclerView rows are included because the list is a ViewGroup.
     */
    private static String texts(View view) {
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
