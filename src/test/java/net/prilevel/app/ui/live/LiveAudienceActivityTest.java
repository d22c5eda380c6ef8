/*
 * Follows a viewer through one live from Home to the end screen. The host goes live on a separate
 * device, and the viewer's screen is checked for the count, chat in both directions, a like, the
 * host's user card and the audience list. When the host ends the live, the viewer's screen must
 * open the end screen and finish.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.prilevel.app.R;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.Screens;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.LiveAudienceDialog;
import net.prilevel.app.widget.dialog.MiniProfileDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A viewer in the live room, from Home, with the host on another device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveAudienceActivityTest {
    /**
     * Built fresh for each test and closed after it, so lives and devices do not carry over.
     */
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
    public void aViewerWatchesAndChatsUntilTheHostEndsTheLive() throws Exception {
        // The host must be live before the viewer enters by the live's title.
        LiveRoom.Device host = room.goLive(room.user("5550100", "Hana", "Host"), "Morning run");
        LiveAudienceActivity live = room.enter(room.user("5550101", "Vera", "Viewer"), "Morning run");
        TextView count = live.findViewById(R.id.num_tv);
        TestBackend.await(() -> "1".equals(count.getText().toString()));
        assertEquals("1", count.getText().toString());

        host.say("Welcome to the run");
        View chat = live.findViewById(R.id.live_chat_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(chat).contains("Welcome to the run"));
        // Chat rows show the sender's handle as well as the text.
        assertTrue(LiveRoom.texts(chat).contains("hana5550100"));
        EditText input = live.findViewById(R.id.foot_real_input);
        // The real input only appears after the tap area is tapped; typing waits until it is shown
        // and enabled.
        LiveRoom.tap(live.findViewById(R.id.foot_input_tap_area));
        LiveRoom.awaitDrawn(() -> input.isShown() && input.isEnabled());
        input.setText("Hi Hana");
        LiveRoom.tap(live.findViewById(R.id.foot_input_send));
        LiveRoom.tap(live.findViewById(R.id.foot_like));
        // The wait is on the like, which is sent after the message; the message's content is
        // checked once the like has arrived.
        TestBackend.await(() -> host.heard.toString().contains("\"like_num\":1"));
        assertTrue(host.heard.toString().contains("\"content\":\"Hi Hana\""));
        Screens.screenshot(live, "live-room");

        LiveRoom.tap(live.findViewById(R.id.avatar_img));
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof MiniProfileDialog);
        Dialog card = ShadowDialog.getLatestDialog();
        // Tapping the host's avatar opens the host's user card, which must show the host's full
        // name.
        assertTrue(LiveRoom.texts(card.getWindow().getDecorView()).contains("Hana Host"));
        card.dismiss();

        LiveRoom.tap(live.findViewById(R.id.views_layout));
        // The audience list is a DialogFragment found by its class's simple name as tag; both the
        // viewer's and the host's handles must be listed.
        DialogFragment viewers = (DialogFragment) live.getSupportFragmentManager()
                .findFragmentByTag(LiveAudienceDialog.class.getSimpleName());
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(viewers.requireView()).contains("@vera5550101"));
        assertTrue(LiveRoom.texts(viewers.requireView()).contains("@hana5550100"));
        viewers.dismiss();

        host.endLive();
        // Ending the live on the host's device makes this screen start LiveEndActivity and finish.
        TestBackend.await(() -> shadowOf(live).peekNextStartedActivity() != null);
        Intent end = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveEndActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(live.isFinishing());
        // Robolectric only records the started intent, so the end screen is built and started by
        // hand from that intent.
        LiveEndActivity ended = room.start(Robolectric.buildActivity(LiveEndActivity.class, end));
        assertTrue(Screens.texts(ended).contains("This live has ended"));
    }

}
