package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import net.prilevel.app.R;
import net.prilevel.app.agora.ConstantApp;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.dialog.CoHostDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The room's tools as the host runs them on her own screen (jobs 14, 15, 19, 20): the stage, quizzes
 * and polls, pinned links and moderation; the viewers are other devices in the room.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRoomToolsTest {
    private LiveRoom room;
    private UserInfoEntity hana;
    private UserInfoEntity vera;
    private LiveRoom.Device viewer;
    private LiveHostActivity host;
    private String channel;

    /** Hana on air from her phone, started from Home; Vera watches from her own device. */
    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        hana = room.user("5550100", "Hana", "Host");
        room.backend.makeCreator(hana.guid);
        String channelId = room.schedule(hana, "Morning run", System.currentTimeMillis());
        MainActivity home = room.home(hana);
        LiveRoom.tap(LiveRoom.card(home, "Morning run"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_start));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ss_mobile_stream));
        TestBackend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        host = room.start(Robolectric.buildActivity(LiveHostActivity.class, shadowOf(home).getNextStartedActivity()));
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        vera = room.user("5550101", "Vera", "Viewer");
        viewer = room.join(vera, channelId, false);
        channel = "\"channel_id\":\"" + channelId + "\"";
        TextView count = host.findViewById(R.id.num_tv);
        LiveRoom.awaitDrawn(() -> "1".equals(count.getText().toString()));
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void theHostTakesAViewersRequestSeesHerOnTheStageAndTakesHerOff() throws Exception {
        room.post(vera, "livestream/cohost", "{" + channel + ",\"type\":6}");
        TextView requests = host.findViewById(R.id.live_co_host_request_count);
        LiveRoom.awaitDrawn(() -> requests.isShown() && "1".equals(requests.getText().toString()));
        assertTrue(LiveRoom.texts(host.findViewById(R.id.live_chat_list)).contains("vera5550101 quer entrar de penetra"));

        LiveRoom.tap(host.findViewById(R.id.live_manager_co_host));
        RecyclerView asked = stage().findViewById(R.id.rv_request);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(asked, "@vera5550101") != null);
        LiveRoom.tap(LiveRoom.row(asked, "@vera5550101").findViewById(R.id.layout_co_host_item_approve));
        TestBackend.await(() -> viewer.heard.toString().contains("\"moderator_id\":\"" + hana.guid + "\""));
        assertTrue(viewer.heard.toString().contains("\"op\":520"));

        // Vera takes the invitation: she goes on the stage with her camera.
        room.post(vera, "livestream/cohost", "{" + channel + ",\"type\":4}");
        RtcEngine camera = RtcEngine.create(RuntimeEnvironment.getApplication(), ConstantApp.APP_ID,
                new IRtcEngineEventHandler() {
                });
        camera.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        camera.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        camera.joinChannel(null, viewer.channelId, "", vera.id);
        try {
            RecyclerView videos = host.findViewById(R.id.layout_video);
            LiveRoom.awaitDrawn(() -> videos.getAdapter().getItemCount() == 2);
            assertTrue(LiveRoom.texts(host.findViewById(R.id.live_chat_list)).contains("vera5550101 entrou de penetra"));

            LiveRoom.tap(host.findViewById(R.id.live_manager_co_host));
            RecyclerView coHosts = stage().findViewById(R.id.rv_current);
            LiveRoom.awaitDrawn(() -> LiveRoom.row(coHosts, "@vera5550101") != null);
            LiveRoom.tap(LiveRoom.row(coHosts, "@vera5550101").findViewById(R.id.layout_co_host_item_remove));
            LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_left));
            LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
            TestBackend.await(() -> viewer.heard.toString().contains("\"type\":5"));
            assertTrue(room.backend.state.room(viewer.channelId).coHosts.isEmpty());
            camera.leaveChannel();
            LiveRoom.awaitDrawn(() -> videos.getAdapter().getItemCount() == 1);
            assertTrue(LiveRoom.texts(host.findViewById(R.id.live_chat_list)).contains("vera5550101 deixou de ser penetra"));
        } finally {
            camera.leaveChannel();
        }
    }

    /** The stage's dialog the host opened. */
    private View stage() {
        return ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(CoHostDialog.class.getSimpleName())).requireView();
    }
}
