/*
 * Takes a viewer through the report dialog in a live room and checks what the backend records and
 * what the host's device hears. It then reopens the dialog with the backend stopped and checks the
 * error toast. The same tv_next button advances each step: pick a user, pick a reason, write
 * details, submit. Rows are found by text through the local row helper, which fails the test when
 * nothing matches.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.ReportUserDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reporting someone in the room. */
@RunWith(RobolectricTestRunner.class)
public class ReportUserTest {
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
    public void aViewerReportsAnotherViewerAndTheHostSeesTheCount() throws Exception {
        LiveRoom.Device host = room.goLive(room.user("5550100", "Hana", "Host"), "Morning run");
        UserInfoEntity olga = room.user("5550102", "Olga", "Other");
        room.join(olga, host.channelId, false);
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        View report = live.findViewById(R.id.live_report);
        TestBackend.await(() -> report.isShown());

        LiveRoom.tap(report);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReportUserDialog);
        RecyclerView users = dialog.findViewById(R.id.rv_users).findViewById(R.id.recycler_view);
        // The list shows users by handle, marks the host with (Host), and leaves out the viewer
        // who is reporting.
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(users).contains("hana5550100 (Host)"));
        String listed = LiveRoom.texts(users);
        assertTrue(listed, listed.contains("hana5550100 (Host)"));
        assertFalse(listed.contains("vera5550101"));
        LiveRoom.tap(row(users, "olga5550102"));
        LiveRoom.tap(dialog.findViewById(R.id.tv_next));
        RecyclerView reasons = dialog.findViewById(R.id.rv_reason);
        // At least seven reasons must be drawn. The third row (index 2) is tapped and recorded as
        // option 3, one more than its index.
        LiveRoom.awaitDrawn(() -> reasons.getChildCount() >= 7);
        LiveRoom.tap(reasons.getChildAt(2));
        LiveRoom.tap(dialog.findViewById(R.id.tv_next));
        ((EditText) dialog.findViewById(R.id.edt_reason_detail)).setText("Links in every line");
        LiveRoom.tap(dialog.findViewById(R.id.tv_next));

        TestBackend.await(() -> dialog.findViewById(R.id.tv_ok).isShown());
        JsonObject recorded = room.backend.state.reports.get(0);
        assertEquals(olga.guid, recorded.get("report_id").getAsString());
        assertEquals(vera.guid, recorded.get("user_id").getAsString());
        assertEquals(3, recorded.get("option").getAsInt());
        assertEquals("Links in every line", recorded.get("reason_desc").getAsString());
        // The host's device must hear a message with op 100 that carries report_num 1.
        TestBackend.await(() -> host.heard.toString().contains("\"op\":100"));
        assertTrue(host.heard.toString().contains("\"report_num\":1"));

        // Opened again with the server out of reach, the list says why it stays empty.
        room.backend.stop();
        LiveRoom.tap(report);
        TestBackend.await(() -> LiveRoom.toast().contains("Network Error"));
        assertTrue(LiveRoom.toast().contains("Network Error"));
    }

    /**
     * Returns the first laid-out row whose texts contain the given text; RecyclerView children are
     * only the attached rows, so a row off screen is not found.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (LiveRoom.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " is not listed");
    }
}
