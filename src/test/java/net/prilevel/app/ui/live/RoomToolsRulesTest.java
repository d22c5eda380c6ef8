/*
 * Checks who may run the room's tools and what mute and kick do, against both backend state and
 * the viewer's screens. setUp puts the host live, creates the viewer and builds the channel_id
 * fragment that every backend call reuses. The first test posts tools as a plain viewer, and as a
 * moderator acting on the host, then reads backend state to show that nothing changed; next, a
 * moderator's quiz is closed by the host but not by the plain viewer. The other two tests apply
 * mute and kick through moderator/operate and follow the viewer's screens.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the room's tools rest on: only the host and its moderators run quizzes, polls, links,
 * the stage and moderation; a muted viewer can't chat; a kicked viewer leaves and can't come back.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomToolsRulesTest {
    private LiveRoom room;
    private UserInfoEntity hana;
    private LiveRoom.Device host;
    private UserInfoEntity vera;
    /**
     * JSON fragment of the form "channel_id":"<host's channel>", built once per test in setUp.
     */
    private String channel;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        hana = room.user("5550100", "Hana", "Host");
        host = room.goLive(hana, "Morning run");
        vera = room.user("5550101", "Vera", "Viewer");
        channel = "\"channel_id\":\"" + host.channelId + "\"";
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void onlyTheHostAndItsModeratorsRunTheRoomsTools() throws Exception {
        UserInfoEntity olga = room.user("5550102", "Olga", "Other");
        room.join(olga, host.channelId, false);
        room.post(hana, "moderator/add", "{\"user_id\":\"" + vera.guid + "\"}");
        String quiz = "{" + channel + ",\"title\":\"Which way?\",\"options\":[\"Park\",\"River\"],\"answer\":\"\"}";

        // room.post returns null for a plain viewer's quiz and link posts.
        assertNull(room.post(olga, "livestream/create-quiz", quiz));
        assertNull(room.post(olga, "livestream/share-url", "{" + channel + ",\"url_name\":\"Mine\",\"url\":\"https://a.example\"}"));
        // The co-host and moderation posts are not checked by their return value; their lack of
        // effect is read from backend state below.
        room.post(olga, "livestream/cohost", "{" + channel + ",\"type\":3,\"audience_user\":\"" + olga.guid + "\"}");
        room.post(olga, "moderator/operate", "{" + channel + ",\"user_id\":\"" + vera.guid + "\",\"moderators_op\":\"mute\"}");
        // A moderator may not kick the host, so the kicked set stays empty.
        room.post(vera, "moderator/operate", "{" + channel + ",\"user_id\":\"" + hana.guid + "\",\"moderators_op\":\"kick\"}");
        assertNull(room.backend.state.room(host.channelId).quiz);
        assertFalse(room.backend.state.lives.get(host.channelId).has("share_url"));
        assertTrue(room.backend.state.room(host.channelId).applications.isEmpty());
        assertTrue(room.backend.state.room(host.channelId).muted.isEmpty());
        assertTrue(room.backend.state.room(host.channelId).kicked.isEmpty());

        // A moderator may create a quiz; a close from the plain viewer leaves it open, and only
        // the host's close clears open.
        int quizId = room.post(vera, "livestream/create-quiz", quiz).get("quiz_id").getAsInt();
        String close = "{" + channel + ",\"quiz_id\":" + quizId + "}";
        room.post(olga, "livestream/close-quiz", close);
        assertTrue(room.backend.state.room(host.channelId).quiz.get("open").getAsBoolean());
        room.post(hana, "livestream/close-quiz", close);
        assertFalse(room.backend.state.room(host.channelId).quiz.get("open").getAsBoolean());
    }

    @Test
    public void aMutedViewerCantChatUntilUnmuted() throws Exception {
        // Template for moderator/operate; %s takes mute or unmute.
        String mute = "{" + channel + ",\"user_id\":\"" + vera.guid + "\",\"moderators_op\":\"%s\"}";
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        TestBackend.await(() -> room.backend.state.inRoom.get(host.channelId).contains(vera.guid));
        room.post(hana, "moderator/operate", String.format(mute, "mute"));
        EditText input = live.findViewById(R.id.foot_real_input);
        // The hint turning to You have been muted shows that the mute has reached the screen.
        TestBackend.await(() -> "You have been muted".equals(String.valueOf(input.getHint())));
        assertEquals("You have been muted", String.valueOf(input.getHint()));
        // She opens the chat's input, as on a device, and types: her text is dropped and no send
        // button comes up.
        LiveRoom.tap(live.findViewById(R.id.foot_input_tap_area));
        LiveRoom.awaitDrawn(() -> input.isShown() && input.isEnabled());
        input.setText("Anyone there?");
        assertEquals("", input.getText().toString());
        assertFalse(live.findViewById(R.id.foot_input_send).isShown());

        room.post(hana, "moderator/operate", String.format(mute, "unmute"));
        // Unmuting brings back the default hint, after which typing and sending work again.
        TestBackend.await(() -> "Say something…".equals(String.valueOf(input.getHint())));
        input.setText("Back again");
        LiveRoom.tap(live.findViewById(R.id.foot_input_send));
        TestBackend.await(() -> host.heard.toString().contains("Back again"));
        assertTrue(host.heard.toString().contains("Back again"));
        // Only the text sent after the unmute reaches the host; the text typed while muted never
        // does.
        assertFalse(host.heard.toString().contains("Anyone there?"));
    }

    @Test
    public void aKickedViewerLeavesAndCantComeBack() throws Exception {
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        TestBackend.await(() -> room.backend.state.inRoom.get(host.channelId).contains(vera.guid));
        room.post(hana, "moderator/operate", "{" + channel + ",\"user_id\":\"" + vera.guid + "\",\"moderators_op\":\"kick\"}");
        // The kick must finish the room activity and start LiveEndActivity.
        TestBackend.await(live::isFinishing);
        assertEquals(LiveEndActivity.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // The room's screens are closed before the viewer comes back through the home screen.
        room.closeScreens();

        MainActivity home = room.home(vera);
        View banner = home.findViewById(R.id.banner);
        // The banner still lists the live, but tapping its cover must show the toast You can't
        // join this live and start no activity.
        TestBackend.await(() -> LiveRoom.texts(banner).contains("Morning run"));
        LiveRoom.tap(banner.findViewById(R.id.item_cover_image));
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You can't join this live", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
