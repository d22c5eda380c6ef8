/*
 * Signs in four accounts, links them as moderators in both directions plus one follow, then drives
 * the moderation panel on the own profile, reached from the home screen: both tabs, the add dialog
 * filled from the people followed, and the remove action on a row. Checks read the backend's state
 * directly, so `mine` is the live moderators set of the signed-in account, re-read inside each
 * await. Each change is a tap, then a tap on tv_right of the newest dialog, which confirms it.
 */
package net.prilevel.app.ui.me.profie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.Set;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;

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

/** My moderators on my own profile: the two lists, adding one from the people I follow, removing one. */
@RunWith(RobolectricTestRunner.class)
public class ModerationFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    /**
     * Kept as fields so tearDown can close whichever screens the test reached; either stays null
     * when the test fails before opening it, and tearDown skips it.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<ProfileActivity> profile;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        // Profile closes before home, the reverse of the order they opened in; a screen still
        // registered on the default EventBus is unregistered first, so the bus keeps no destroyed
        // activity into the next test.
        for (ActivityController<?> screen : new ActivityController<?>[]{profile, home}) {
            if (screen == null) continue;
            if (EventBus.getDefault().isRegistered(screen.get())) EventBus.getDefault().unregister(screen.get());
            screen.pause().stop().destroy();
        }
        AppSession.logout(app);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void listsAddsAndRemovesMyModerators() throws Exception {
        UserInfoEntity me = Accounts.signIn(backend, "5550400", "Vera", "Viewer");
        UserInfoEntity bob = Accounts.signIn(backend, "5550401", "Bob", "Stone");
        UserInfoEntity ann = Accounts.signIn(backend, "5550402", "Ann", "Lee");
        UserInfoEntity hana = Accounts.signIn(backend, "5550403", "Hana", "Host");
        // me makes bob a moderator and hana makes me one, so the first tab should hold bob and the
        // second hana; the follow below gives ann as the one person offered in the add dialog.
        Accounts.post(backend, me, "moderator/add", op(bob.guid));
        Accounts.post(backend, hana, "moderator/add", op(me.guid));
        JsonObject follow = new JsonObject();
        follow.addProperty("influencer_id", ann.guid);
        Accounts.post(backend, me, "follow/operation", follow);
        // Saved before MainActivity is built, so the app starts signed in as me.
        UserSession.saveUserInfo(app, me);

        home = Robolectric.buildActivity(MainActivity.class).setup();
        LiveRoom.tap(home.get().findViewById(R.id.btn_profile));
        // The profile button only starts ProfileActivity; its intent is taken here and built by
        // hand.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        profile = Robolectric.buildActivity(ProfileActivity.class, next).setup();
        ProfileActivity screen = profile.get();

        // The first tab lists my moderators, the second the hosts I moderate for.
        RecyclerView list = screen.findViewById(R.id.profile_moderation_list);
        // Waits on the text rather than the count, since rows arrive after a backend reply; only
        // then is the single-row count meaningful.
        TestBackend.await(() -> ProfileActivityTest.texts(list).contains("Bob Stone"));
        assertEquals(1, list.getAdapter().getItemCount());
        TabLayout tabs = screen.findViewById(R.id.profile_moderation_tab);
        tabs.getTabAt(1).select();
        TestBackend.await(() -> ProfileActivityTest.texts(list).contains("Hana Host"));
        // Bob's absence shows the second tab replaced the rows rather than adding to them.
        assertTrue(!ProfileActivityTest.texts(list).contains("Bob Stone"));
        tabs.getTabAt(0).select();
        TestBackend.await(() -> ProfileActivityTest.texts(list).contains("Bob Stone"));

        // Add: the people I follow, one made a moderator.
        LiveRoom.tap(screen.findViewById(R.id.profile_moderation_add));
        // The dialog shows first name and initial, so "Ann L."; the id check keeps some other
        // dialog being the latest from passing.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_follow_list) != null
                && ProfileActivityTest.texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_follow_list)).contains("Ann L."));
        Dialog add = ShadowDialog.getLatestDialog();
        // toggle_role_btn opens a confirmation, and tv_right of that newest dialog confirms it.
        LiveRoom.tap(add.findViewById(R.id.toggle_role_btn));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // The backend's own set, so later awaits see each change as the backend applies it.
        Set<String> mine = backend.state.accounts.get(me.guid).moderators;
        TestBackend.await(() -> mine.contains(ann.guid) && ProfileActivityTest.texts(list).contains("Ann Lee"));
        // Taken back from the same row, whose button then offers to make her one again.
        TextView role = add.findViewById(R.id.toggle_role_btn);
        LiveRoom.tap(role);
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // Once she is removed, the row's button is unselected and reads audience_role_speak, the
        // label it shows before granting the role.
        TestBackend.await(() -> !mine.contains(ann.guid) && !role.isSelected());
        assertEquals(app.getString(R.string.audience_role_speak), role.getText().toString());
        LiveRoom.tap(role);
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestBackend.await(() -> mine.contains(ann.guid) && ProfileActivityTest.texts(list).contains("Ann Lee"));
        LiveRoom.tap(add.findViewById(R.id.dialog_cancel));

        // Remove Bob from the list.
        int bobRow = ProfileActivityTest.texts(list).indexOf("Bob") < ProfileActivityTest.texts(list).indexOf("Ann") ? 0 : 1;
        LiveRoom.tap(list.findViewHolderForAdapterPosition(bobRow).itemView.findViewById(R.id.item_moderation_action));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestBackend.await(() -> !mine.contains(bob.guid) && !ProfileActivityTest.texts(list).contains("Bob Stone"));
        // The set must hold ann alone: the re-add held and removing bob took nothing else.
        assertEquals(Set.of(ann.guid), mine);
        // bob's beused_moderator_num reads 0 in the backend once he is removed.
        assertEquals(0, backend.state.accounts.get(bob.guid).info.get("beused_moderator_num").getAsInt());
    }

    /**
     * Body for moderator/add naming the user by guid; both calls pass the same empty channel id.
     */
    private static JsonObject op(String guid) {
        JsonObject op = new JsonObject();
        op.addProperty("user_id", guid);
        op.addProperty("channel_id", "");
        return op;
    }
}
