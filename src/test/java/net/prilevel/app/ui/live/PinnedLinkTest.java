package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A link the host pins in the room, as a viewer sees and opens it (job 19). */
@RunWith(RobolectricTestRunner.class)
public class PinnedLinkTest {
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
    public void aViewerSeesThePinnedLinkOpensItAndSeesItMoveAndGo() throws Exception {
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        TestBackend.await(() -> live.findViewById(R.id.live_request_co_host).isShown());
        String channel = "\"channel_id\":\"" + host.channelId + "\"";

        room.post(hana, "livestream/share-url", "{" + channel
                + ",\"url_id\":\"\",\"url_name\":\"My running playlist\",\"url\":\"https://open.spotify.com/playlist/run\"}");
        View card = live.findViewById(R.id.live_link_view);
        LiveRoom.awaitDrawn(card::isShown);
        assertEquals("My running playlist", ((TextView) card.findViewById(R.id.llv_title)).getText().toString());

        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent opened = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://open.spotify.com/playlist/run", opened.getDataString());
        TestBackend.await(() -> host.heard.toString().contains("\"user_click_count\":1"));
        assertTrue(host.heard.toString().contains("\"user_id\":\"" + vera.guid + "\""));

        room.post(hana, "livestream/move-share-url", "{" + channel + ",\"x\":0.5,\"y\":0.2}");
        LiveRoom.awaitDrawn(() -> card.getTranslationX() > 0);
        assertTrue(card.getTranslationX() > 0);

        room.post(hana, "livestream/rem-share-url", "{" + channel + "}");
        LiveRoom.awaitDrawn(() -> !card.isShown());
        assertFalse(card.isShown());
        assertFalse(room.backend.state.lives.get(host.channelId).has("share_url"));
    }
}
