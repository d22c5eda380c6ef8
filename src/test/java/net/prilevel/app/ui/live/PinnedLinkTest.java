/*
 * Drives a live room end to end under Robolectric to check the link pinned on the host's channel.
 * In the first test the host posts, moves and removes a link through backend calls while the
 * viewer's activity shows, opens and then loses the card. In the second test a viewer who has been
 * made a moderator pins a link through the room's link sheet and then deletes it from the host's
 * saved links. Each test builds a fresh LiveRoom in setUp and closes it in tearDown, so users,
 * channels and backend state never carry over. Each assertion follows a wait on the condition it
 * checks.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A link pinned in the room, as a viewer sees and opens it and a moderator pins it. */
@RunWith(RobolectricTestRunner.class)
public class PinnedLinkTest {
    /**
     * Created anew for every test; it holds the backend, the users and the devices made through
     * it.
     */
    private LiveRoom room;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, because JUnit always calls @After methods.
        room.close();
    }

    @Test
    public void aViewerSeesThePinnedLinkOpensItAndSeesItMoveAndGo() throws Exception {
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        // The link is posted only once the co-host request button shows, which means the viewer is
        // in the room.
        TestBackend.await(() -> live.findViewById(R.id.live_request_co_host).isShown());
        // JSON fragment reused by every backend call below, of the form "channel_id":"<host's
        // channel>".
        String channel = "\"channel_id\":\"" + host.channelId + "\"";

        // The host pins a link with an empty url_id and a name; the viewer's card must then show
        // that name as its title.
        room.post(hana, "livestream/share-url", "{" + channel
                + ",\"url_id\":\"\",\"url_name\":\"My running playlist\",\"url\":\"https://open.spotify.com/playlist/run\"}");
        View card = live.findViewById(R.id.live_link_view);
        LiveRoom.awaitDrawn(card::isShown);
        assertEquals("My running playlist", ((TextView) card.findViewById(R.id.llv_title)).getText().toString());

        // A down and an up at the same point, 50 ms apart, form a tap; the card must turn it into
        // a VIEW intent carrying the pinned URL.
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent opened = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://open.spotify.com/playlist/run", opened.getDataString());
        // Opening the link also reports the click: the host's device must hear user_click_count 1
        // together with the viewer's guid.
        TestBackend.await(() -> host.heard.toString().contains("\"user_click_count\":1"));
        assertTrue(host.heard.toString().contains("\"user_id\":\"" + vera.guid + "\""));

        // The move to x 0.5, y 0.2 is checked only as a positive horizontal translation, not as an
        // exact offset.
        room.post(hana, "livestream/move-share-url", "{" + channel + ",\"x\":0.5,\"y\":0.2}");
        LiveRoom.awaitDrawn(() -> card.getTranslationX() > 0);
        assertTrue(card.getTranslationX() > 0);

        // Removing the link must hide the card and also drop share_url from the backend's record
        // of the live.
        room.post(hana, "livestream/rem-share-url", "{" + channel + "}");
        LiveRoom.awaitDrawn(() -> !card.isShown());
        assertFalse(card.isShown());
        assertFalse(room.backend.state.lives.get(host.channelId).has("share_url"));
    }

    @Test
    public void aModeratorPinsALinkFromTheRoomAndDropsItFromTheHostsLinks() throws Exception {
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        // The viewer is made a moderator before entering; the game expand button awaited below is
        // what shows that role in the room.
        room.post(hana, "moderator/add", "{\"user_id\":\"" + vera.guid + "\"}");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        TestBackend.await(() -> live.findViewById(R.id.live_game_expand).isShown());

        // The link tool is tapped only after the expand button has opened the tools.
        LiveRoom.tap(live.findViewById(R.id.live_game_expand));
        LiveRoom.tap(live.findViewById(R.id.live_link_tool));
        // The sheet is found by a tag equal to ShareLinkDialogFragment's simple name.
        DialogFragment sheet = (DialogFragment) live.getSupportFragmentManager()
                .findFragmentByTag(ShareLinkDialogFragment.class.getSimpleName());
        ((EditText) sheet.requireView().findViewById(R.id.lt_link_url_edit)).setText("open.spotify.com/playlist/run");
        ((EditText) sheet.requireView().findViewById(R.id.lt_link_title_edit)).setText("My running playlist");
        LiveRoom.tap(sheet.requireView().findViewById(R.id.lt_create));
        TestBackend.await(() -> host.heard.toString().contains("\"url_name\":\"My running playlist\""));
        assertTrue(host.heard.toString().contains("\"url\":\"https://open.spotify.com/playlist/run\""));
        View card = live.findViewById(R.id.live_link_view);
        // The sheet must close by itself once the pinned card shows.
        LiveRoom.awaitDrawn(() -> card.isShown() && !sheet.isAdded());
        assertTrue(card.isShown());
        assertFalse(sheet.isAdded());

        // The tool is opened again and the sheet is looked up by the same tag; its history list
        // holds the host's saved links.
        LiveRoom.tap(live.findViewById(R.id.live_link_tool));
        DialogFragment again = (DialogFragment) live.getSupportFragmentManager()
                .findFragmentByTag(ShareLinkDialogFragment.class.getSimpleName());
        RecyclerView history = again.requireView().findViewById(R.id.lt_link_history_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(history, "My running playlist") != null);
        // Deleting a row asks for confirmation, and tv_right on the latest dialog confirms it.
        LiveRoom.tap(LiveRoom.row(history, "My running playlist").findViewById(R.id.btnDelete));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // Deleting must empty the host's shareLinks in the backend and must also drop the row from
        // the list that is still open.
        TestBackend.await(() -> room.backend.state.accounts.get(hana.guid).shareLinks.isEmpty());
        assertTrue(room.backend.state.accounts.get(hana.guid).shareLinks.isEmpty());
        LiveRoom.awaitDrawn(() -> LiveRoom.row(history, "My running playlist") == null);
        assertEquals(null, LiveRoom.row(history, "My running playlist"));
    }
}
