/*
 * Follows a new avatar from the own profile through ProfileAvatarActivity: the permission request,
 * the gallery pick, the crop and the save. The outside screens never run; each one the screen
 * starts for a result is taken from its shadow and answered with receiveResult, and the test
 * writes the files they would write. The final checks tie together the bytes the backend stored,
 * the avatar saved in the session and the result handed back to the profile.
 */
package net.prilevel.app.ui.me.profie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ucrop.UCropActivity;
import net.prilevel.app.widget.mediapick.MediaPickerActivity;
import net.prilevel.app.widget.mediapick.entity.MediaEntity;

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

/**
 * A new avatar from the gallery: the gallery's pick and the crop are the host's apps, so the test
 * hands their results in as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAvatarActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<ActivityController<?>> screens = new ArrayList<>();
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
    public void aPhotoFromTheGalleryCroppedBecomesMyAvatar() throws Exception {
        UserInfoEntity me = Accounts.signIn(backend, "5550500", "Vera", "Viewer");
        UserSession.saveUserInfo(app, me);
        MainActivity home = open(MainActivity.class, null);
        LiveRoom.tap(home.findViewById(R.id.btn_profile));
        // The profile screen the home's profile button started.
        ProfileActivity profile = open(ProfileActivity.class, shadowOf(home).getNextStartedActivity());

        LiveRoom.tap(profile.findViewById(R.id.iv_camera));
        // Kept so the avatar screen's result can later reach the profile under this same request.
        ShadowActivity.IntentForResult avatarRequest = shadowOf(profile).getNextStartedActivityForResult();
        ProfileAvatarActivity avatar = open(ProfileAvatarActivity.class, avatarRequest.intent);

        // The user allows what the gallery asks for, which the manifest declares (else Android refuses it).
        LiveRoom.tap(avatar.findViewById(R.id.iv_avatar_pick));
        ShadowActivity.PermissionsRequest asked = shadowOf(avatar).getLastRequestedPermission();
        // Permissions the app's manifest requests; Android denies a runtime request for one the
        // manifest does not declare.
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
        assertTrue(Arrays.asList(declared).containsAll(Arrays.asList(asked.requestedPermissions)));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for each
        // permission asked.
        int[] granted = new int[asked.requestedPermissions.length];
        // Called directly because no system dialog runs; it carries the request code the screen
        // used.
        avatar.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // The gallery hands back the photo picked.
        ShadowActivity.IntentForResult pick = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Under the app's external files dir, which the test can write without storage
        // permissions.
        File photo = new File(app.getExternalFilesDir(null), "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ArrayList<MediaEntity> picked = new ArrayList<>();
        // The pick result is a list of MediaEntity under media_results; here a single image with
        // its uri, mime type and byte length.
        picked.add(new MediaEntity(Uri.fromFile(photo), "image/jpeg", photo.length()));
        shadowOf(avatar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("media_results", picked));

        // The crop writes the circle it cut where it was asked to.
        ShadowActivity.IntentForResult crop = shadowOf(avatar).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop intent names its output in ucrop.OutputUri; the test writes bytes there that
        // differ from the photo's, so the upload can be told apart.
        Uri output = crop.intent.getParcelableExtra("ucrop.OutputUri");
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 9, 9};
        Files.write(new File(output.getPath()).toPath(), cropped);
        shadowOf(avatar).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("ucrop.OutputUri", output));

        LiveRoom.tap(avatar.findViewById(R.id.bt_avatar_save));
        // Waits until the backend holds an avatar url and the success dialog shows.
        TestBackend.await(() -> !backend.state.accounts.get(me.guid).info.get("avatar").getAsString().isEmpty()
                && LiveRoom.dialogShows(app.getString(R.string.dialog_success_title)));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // Delivers the avatar screen's result code and intent to the profile under the request it
        // was started with.
        shadowOf(profile).receiveResult(avatarRequest.intent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());

        String url = backend.state.accounts.get(me.guid).info.get("avatar").getAsString();
        // The upload key is the url's text after the last '/'; a url ending "/a1" gives "a1". Its
        // bytes must equal the cropped ones, not the photo's.
        assertArrayEquals(cropped, backend.state.uploads.get(url.substring(url.lastIndexOf('/') + 1)).bytes);
        assertEquals(url, UserSession.getUserInfo(app).avatar);
        // The result also gives the cropped file's path under image_path.
        assertEquals(output.getPath(), shadowOf(avatar).getResultIntent().getStringExtra("image_path"));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }
}
