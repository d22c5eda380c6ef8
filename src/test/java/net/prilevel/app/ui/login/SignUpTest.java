/*
 * Drives the onboarding screens in order against a backend started for each test, and checks which
 * screen routing picks after sign-in. The first test walks the birthday, email, full name, avatar,
 * username and finish screens. It builds each next activity from the intent the previous one
 * recorded in its shadow, and hands activity results back by hand, because separately built
 * activities do not pass results to each other. The avatar step gives the picker and crop screens
 * a one-row gallery provider and a generated PNG. The second test calls the routing method
 * directly with a user record that gains one field at a time.
 */
package net.prilevel.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.common.AppSession;
import app.common.Navigator;
import app.common.UserSession;
import backend.Backend;
import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ui.login.view.EditBirthdayActivity;
import net.prilevel.app.ui.login.view.EditEmailActivity;
import net.prilevel.app.ui.login.view.EditFinishActivity;
import net.prilevel.app.ui.login.view.EditUsernameActivity;
import net.prilevel.app.ui.me.EditFullNameActivity;
import net.prilevel.app.ui.me.EditProfileActivity;
import net.prilevel.app.ucrop.UCropActivity;
import net.prilevel.app.widget.mediapick.MediaPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sign-up steps after a first sign-in, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Started before each test so sign-in and profile saves reach a live backend; tearDown
        // stops it.
        backend = TestBackend.start();
        // Called before the test signs in, so the session the test saves next starts from a
        // logged-out state.
        UserSession.logout(app);
    }

    @After
    public void tearDown() {
        AppSession.logout(app);
        backend.stop();
        // Koin keeps one global context, so stopping it lets the next test's setup start a new one
        // without a conflict.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void theStepsCompleteTheProfile() throws Exception {
        UserInfoEntity user = TestBackend.signIn(backend, "5550200");
        // Saved before any screen is built, so each screen reads this signed-in user.
        UserSession.saveUserInfo(app, user);
        // Holds the backend's own record of the account, so the checks at the end read what the
        // screens sent rather than what they show.
        State.Account account = backend.state.accounts.get(user.guid);

        Activity birthday = Robolectric.buildActivity(EditBirthdayActivity.class).setup().get();
        LiveRoom.tap(birthday.findViewById(R.id.birthTv));
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(1990, 4, 12);
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
        assertEquals("12 05 1990", ((TextView) birthday.findViewById(R.id.birthTv)).getText().toString());

        // next waits until the tapped screen records a started activity, then builds that activity
        // from its intent.
        Activity email = next(click(birthday, R.id.saveTv));
        assertTrue(email instanceof EditEmailActivity);
        type(email, R.id.emailEdit, "paula@example.com");
        Activity fullName = next(click(email, R.id.saveTv));
        assertTrue(fullName instanceof EditFullNameActivity);
        type(fullName, R.id.edit_first_name, "Paula");
        type(fullName, R.id.edit_last_name, "Souza");
        // The full-name screen submits with tv_login rather than saveTv.
        Activity avatar = next(click(fullName, R.id.tv_login));
        assertTrue(avatar instanceof EditProfileActivity);

        File photo = photo();
        // "media" is the MediaStore authority, so the picker's query on the external images URI
        // reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = photo.getAbsolutePath();
        // Granted on the application's shadow, so runtime permission checks pass for the avatar
        // and picker screens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // startedForResult removes the intent from both of the shadow's start lists, so a later
        // peek sees only newer starts.
        Intent pick = startedForResult(click(avatar, R.id.start_rlt));
        Activity picker = start(pick);
        assertTrue(picker instanceof MediaPickerActivity);
        RecyclerView grid = picker.findViewById(R.id.media_pick_grid);
        // The provider returns one photo, yet the grid counts two items; the test taps position 1,
        // and only once its view holder is bound.
        TestBackend.await(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        LiveRoom.tap(grid.findViewHolderForAdapterPosition(1).itemView);
        click(picker, R.id.media_pick_done);
        // answer hands the picker's result to the avatar screen and returns the crop intent that
        // screen then starts for a result.
        Intent cropping = answer(avatar, pick, picker);
        Activity crop = start(cropping);
        assertTrue(crop instanceof UCropActivity);
        // Runs the crop screen's pending main-thread work before its done button is tapped.
        ShadowLooper.idleMainLooper();
        click(crop, R.id.ucrop_done);
        // Nothing follows the crop result for a result; the new title and the backend's avatar URL
        // confirm the upload instead.
        answer(avatar, cropping, crop);
        TextView title = avatar.findViewById(R.id.login_title_tv);
        TestBackend.await(() -> title.getText().toString().equals(app.getString(R.string.init_profile_surf)));
        assertEquals(app.getString(R.string.init_profile_surf), title.getText().toString());
        // The saved avatar must point under the backend's own media path, so an upload must have
        // happened.
        assertTrue(account.info.get("avatar").getAsString().startsWith(backend.url() + "media/"));

        Activity username = next(click(avatar, R.id.next_tv));
        assertTrue(username instanceof EditUsernameActivity);
        type(username, R.id.nameEdit, "paula.souza");
        Activity finish = next(click(username, R.id.saveTv));
        assertTrue(finish instanceof EditFinishActivity);
        // Reaching the finish screen must have closed the username, avatar and full-name screens
        // behind it.
        assertTrue(username.isFinishing() && avatar.isFinishing() && fullName.isFinishing());
        // Polls at most 400 times, sleeping 50 ms and advancing the looper 500 ms each time, so it
        // waits up to 20 s of real time for the finish screen to start home.
        for (int i = 0; i < 400 && shadowOf(finish).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        Intent home = shadowOf(finish).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        assertEquals("paula@example.com", account.info.get("email").getAsString());
        assertEquals("Souza", account.info.get("last_name").getAsString());
        assertEquals("paula.souza", account.info.get("username").getAsString());
        // Only checks that a positive birth timestamp was stored, not its value.
        assertTrue(account.info.get("date_of_birth").getAsLong() > 0);
        // A value of 1 is what the routing test below treats as onboarding done.
        assertEquals(1, account.info.get("username_change").getAsInt());

        // Home opens with the gift tips, which the user dismisses.
        Activity main = start(home);
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertNotNull(tips.findViewById(R.id.gift_tip_root));
        LiveRoom.tap(tips.findViewById(R.id.gift_tip_button));
        // Dismissing the tips closes the dialog but keeps home open.
        assertTrue(!tips.isShowing() && !main.isFinishing());
    }

    @Test
    public void afterSignInTheFirstMissingFieldIsAskedFor() {
        // A plain activity used only as the source whose shadow records what routing starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoEntity user = new UserInfoEntity();
        user.email = "";
        user.avatar_small = "https://cdn.example/default/default_avatar.png";
        // Birthday comes first even though the email is empty as well.
        assertEquals(EditBirthdayActivity.class.getName(), routed(from, user));
        // Any non-zero birthday satisfies this step.
        user.date_of_birth = 631152000;
        assertEquals(EditEmailActivity.class.getName(), routed(from, user));
        user.email = "paula@example.com";
        user.oauth_provider = "google";
        // With a birthday, an email and a provider set but no names, the full-name screen is next.
        assertEquals(EditFullNameActivity.class.getName(), routed(from, user));
        user.oauth_provider = "";
        user.first_name = "Paula";
        user.last_name = "Souza";
        // Names set but the avatar still on the default path, so the avatar screen is next.
        assertEquals(EditProfileActivity.class.getName(), routed(from, user));
        user.avatar_small = "https://cdn.example/u/1.jpg";
        assertEquals(EditUsernameActivity.class.getName(), routed(from, user));
        // With every field filled, username_change of 1 ends routing at home.
        user.username_change = 1;
        assertEquals(MainActivity.class.getName(), routed(from, user));
    }

    /** The device's gallery: one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets it after
         * registration, and query reads it on each call.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and the row supplies path, MIME type and
            // size in that order, so the projection must name exactly three columns; MatrixCursor
            // rejects a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the external images URI gets the row; any other URI gets an empty cursor with
            // the same columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{path, "image/png", new File(path).length()});
            }
            return cursor;
        }

        /**
         * The provider is read-only: no type, no inserted URI, and zero rows deleted or updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File photo() throws Exception {
        // Under the class's native graphics mode this is a real 400 by 300 bitmap, so it
        // compresses to a PNG that the picker and cropper can decode.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String routed(Activity from, UserInfoEntity user) {
        Navigator.routeAfterLogin(from, user);
        // Takes the intent off the list, so the next routed call reads only its own start; it
        // fails with a null pointer if routing starts nothing.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the view, once the last tap's debounce is over. */
    private static Activity click(Activity screen, int id) {
        // Runs posted main-thread work first, including the timer that ends the previous tap's
        // debounce.
        ShadowLooper.idleMainLooper();
        LiveRoom.tap(screen.findViewById(id));
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Activity next(Activity screen) throws Exception {
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return start(shadowOf(screen).getNextStartedActivity());
    }

    /** The screen it started for a result, taken off both lists of started screens. */
    private static Intent startedForResult(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A start for a result is also recorded as a plain start, so it is dropped from that list
        // as well.
        shadowOf(screen).getNextStartedActivity();
        return intent;
    }

    /** Hands the result of the finished screen to the one that started it, and gives what that starts next for a result. */
    private static Intent answer(Activity caller, Intent started, Activity finished) throws Exception {
        TestBackend.await(finished::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        // Returns null when the caller starts nothing more for a result.
        return shadowOf(caller).peekNextStartedActivityForResult() == null ? null : startedForResult(caller);
    }

    private static Activity start(Intent intent) throws Exception {
        assertNotNull(intent);
        // Passes the intent on so its extras reach getIntent(), and setup runs create, start and
        // resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }
}
