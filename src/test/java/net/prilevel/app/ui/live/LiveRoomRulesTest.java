/*
 * Drives the viewer's live screen under Robolectric against a LiveRoom harness. setUp puts one
 * host on air and creates a viewer account. Each test opens the audience screen, acts on it, and
 * checks what the host's device heard and what the backend state recorded. tearDown closes the
 * room after each test, so every test starts from a new LiveRoom.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import app.common.Navigator;
import io.agora.rtm.RtmHub;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the viewer's room rests on: who is in it, how a link enters it, whose room messages it
 * acts on, and a share when Branch has no session.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomRulesTest {
    /**
     * Rebuilt in setUp and closed in tearDown for each test; its backend state is what the
     * assertions read.
     */
    private LiveRoom room;
    /**
     * The host's device: heard collects the messages it received, and channelId names the live
     * that links and room messages point at.
     */
    private LiveRoom.Device host;
    private UserInfoEntity vera;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        // The host goes on air before any test runs, so channelId exists before a viewer enters or
        // follows a link to it.
        host = room.goLive(room.user("5550100", "Hana", "Host"), "Morning run");
        vera = room.user("5550101", "Vera", "Viewer");
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerWhoLeavesIsCountedOutAndListedAsLeft() throws Exception {
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        // Waits until the host hears a count of 1, so the later count of 0 really follows Vera's
        // leave and is not the state from before she was counted in.
        TestBackend.await(() -> host.heard.toString().contains("\"audience_count\":1"));

        // The close button starts LiveEndActivity rather than only finishing the screen.
        LiveRoom.tap(live.findViewById(R.id.img_close));
        assertEquals(LiveEndActivity.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // The drop to 0 is awaited only after the screens are closed, not right after the tap.
        room.closeScreens();
        // Reads the last message heard, so an earlier message with a count of 1 cannot satisfy the
        // check.
        TestBackend.await(() -> host.heard.get(host.heard.size() - 1).contains("\"audience_count\":0"));
        assertTrue(host.heard.get(host.heard.size() - 1).contains("\"audience_count\":0"));
        // leftRoom maps a channel id to the guids of the users who left it.
        assertTrue(room.backend.state.leftRoom.get(host.channelId).contains(vera.guid));
    }

    @Test
    public void aLinkJoinsTheLiveOnAirButNotAnEndedOne() throws Exception {
        MainActivity home = room.home(vera);
        // The intent that Home starts for the channel id is captured from the shadow and opened as
        // a screen, the way a link would open it.
        Navigator.openLiveAudience(home, 0, host.channelId);
        LiveAudienceActivity live = room.open(shadowOf(home).getNextStartedActivity());
        TextView hostName = live.findViewById(R.id.host_username);
        // Waits for the on-air marker and the host's username together, since the two can arrive
        // at different times.
        TestBackend.await(() -> live.findViewById(R.id.live_red_layout).getVisibility() == View.VISIBLE
                && "hana5550100".equals(hostName.getText().toString()));
        assertEquals("hana5550100", ((TextView) live.findViewById(R.id.host_username)).getText().toString());
        room.closeScreens();

        // The same link is followed again once the host has ended the live.
        host.endLive();
        home = room.home(vera);
        Navigator.openLiveAudience(home, 0, host.channelId);
        LiveAudienceActivity ended = room.open(shadowOf(home).getNextStartedActivity());
        TestBackend.await(ended::isFinishing);
        assertTrue(ended.isFinishing());
        // The app's toasts carry their text in their own view.
        TestBackend.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This live has ended", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theRoomActsOnTheBackendsMessagesOnly() throws Exception {
        // Olga is a third member of the channel whose device can send room messages of its own.
        LiveRoom.Device olga = room.join(room.user("5550102", "Olga", "Other"), host.channelId, false);
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        // Olga hearing Vera's guid shows that Vera is in the channel before either kick is sent.
        TestBackend.await(() -> olga.heard.toString().contains(vera.guid));
        // One kick body aimed at Vera, with client_message_id left open; the two sends below
        // differ only in that id.
        String kick = "{\"ver\":100,\"op\":510,\"client_message_id\":\"%s\",\"body\":{\"type\":4,"
                + "\"moderators_op\":\"kick\",\"channel_id\":\"" + host.channelId + "\",\"user_id\":\"" + vera.guid + "\"}}";

        // The kick comes from Olga's device. After a second of idling the screen is still open, so
        // a member's message is not acted on.
        olga.send(String.format(kick, "1"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(live.isFinishing());

        // The same kick posted on the channel through RtmHub, as the backend's message, finishes
        // the screen and starts LiveEndActivity.
        RtmHub.postChannelMessage(host.channelId, String.format(kick, "2"));
        TestBackend.await(live::isFinishing);
        assertEquals(LiveEndActivity.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutBranchTheShareGoesOutWithoutALink() throws Exception {
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        View share = live.findViewById(R.id.share_img);
        // The share button shows only once the room has loaded.
        TestBackend.await(() -> share.getVisibility() == View.VISIBLE);
        LiveRoom.tap(share);
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.branch_list);
        LiveRoom.awaitDrawn(() -> targets.getChildCount() > 0);
        // The last target in the share list is the one whose result lands on the clipboard.
        LiveRoom.tap(targets.getChildAt(targets.getChildCount() - 1).findViewById(R.id.item_share_container));

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        TestBackend.await(clipboard::hasPrimaryClip);
        // The text is only the host's username and the live's title, with no link after them.
        assertEquals("Watch hana5550100 live on Prilevel: Morning run",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
