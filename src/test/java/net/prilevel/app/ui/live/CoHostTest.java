/*
 * Vera asks to join the stage of Hana's live, goes on it when invited and then leaves it. Hana's
 * side is a LiveRoom.Device that records what it hears and who is on stage, while the backend
 * keeps the room's applications and co-hosts. Each step taps Vera's screen, waits with
 * TestBackend.await, then checks her views, the host device and backend.state.room(channelId)
 * together. The device tracks Vera by her id, while the backend tracks her by her guid.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A viewer on the live's stage, the host played by the backend and its own device. */
@RunWith(RobolectricTestRunner.class)
public class CoHostTest {
    private LiveRoom room;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerAsksToJoinTheStageGoesOnItWhenInvitedAndLeavesIt() throws Exception {
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        View request = live.findViewById(R.id.live_request_co_host);
        // The request button is expected to show once the room has loaded for a viewer.
        TestBackend.await(request::isShown);
        assertTrue(request.isShown());

        // Camera permission is granted before the tap, and the test expects the tap to lead
        // straight to the sent dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LiveRoom.tap(request);
        TestBackend.await(() -> LiveRoom.dialogShows("Co-host request sent"));
        assertTrue(LiveRoom.dialogShows("Co-host request sent"));
        // Applications are keyed by the viewer's guid.
        assertTrue(room.backend.state.room(host.channelId).applications.containsKey(vera.guid));
        // The host device is expected to hear a request message whose apply_num counts this one
        // application.
        TestBackend.await(() -> host.heard.toString().contains("\"request\":1"));
        assertTrue(host.heard.toString().contains("\"apply_num\":1"));

        // The host takes the request; the viewer is asked and goes on the stage.
        room.post(hana, "livestream/cohost", "{\"channel_id\":\"" + host.channelId + "\",\"type\":3,"
                + "\"audience_user\":\"" + vera.guid + "\"}");
        TestBackend.await(() -> LiveRoom.dialogShows("Co-host invitation"));
        assertTrue(LiveRoom.dialogShows("Co-host invitation"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // onStage holds Vera's id while the backend's coHosts holds her guid, so each is checked
        // with its own key.
        TestBackend.await(() -> host.onStage.contains(vera.id));
        assertTrue(host.onStage.contains(vera.id));
        assertTrue(room.backend.state.room(host.channelId).coHosts.contains(vera.guid));
        View leave = live.findViewById(R.id.live_leave_co_host);
        TestBackend.await(leave::isShown);
        assertTrue(leave.isShown());
        // While Vera is on stage, the leave button replaces the request button.
        assertFalse(request.isShown());

        LiveRoom.tap(leave);
        TestBackend.await(() -> LiveRoom.dialogShows("Stop co-hosting?"));
        assertTrue(LiveRoom.dialogShows("Stop co-hosting?"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestBackend.await(() -> !host.onStage.contains(vera.id));
        assertFalse(host.onStage.contains(vera.id));
        TestBackend.await(request::isShown);
        assertTrue(request.isShown());
        // Once she has left, the backend must hold no co-host at all, not just lack Vera.
        assertEquals(0, room.backend.state.room(host.channelId).coHosts.size());
    }
}
