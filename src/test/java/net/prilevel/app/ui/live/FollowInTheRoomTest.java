/*
 * Vera enters the room of a live Hana has scheduled an hour ahead, follows her, sets a reminder,
 * then unfollows from Hana's mini profile card. setUp grants calendar permissions and registers a
 * one-row calendar cursor so the reminder can insert an event. Each step waits until the backend
 * account and the views agree. After the unfollow, both the card's follow label and the room's own
 * label must show again.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.provider.CalendarContract;
import android.view.View;

import java.util.Collections;

import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.MiniProfileDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

/** Following the host and being reminded of its live from inside the room. */
@RunWith(RobolectricTestRunner.class)
public class FollowInTheRoomTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LiveRoom room;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        // The reminder writes a calendar event, so both permissions are granted before the room
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The device has a calendar (Robolectric has no calendar provider).
        RoboCursor calendars = new RoboCursor();
        // One row with _ID 1 answers queries of the Calendars URI, giving the reminder a calendar
        // to write to.
        calendars.setColumnNames(Collections.singletonList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{1L}});
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerFollowsTheHostAndIsRemindedOfItsLive() throws Exception {
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        // Scheduled an hour ahead, so the room offers a reminder for an upcoming live.
        String channelId = room.schedule(hana, "Cooking tonight", System.currentTimeMillis() + 3600_000L);
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        // The backend's account object is kept so its following and reminders lists can be polled.
        State.Account viewer = room.backend.state.accounts.get(vera.guid);
        LiveAudienceActivity live = room.enter(vera, "Cooking tonight");
        View follow = live.findViewById(R.id.follow_tv);
        // The follow control is tapped only once it is visible.
        TestBackend.await(() -> live.findViewById(R.id.follow_layout).getVisibility() == View.VISIBLE);

        LiveRoom.tap(live.findViewById(R.id.follow_layout));
        // Following hides the room's follow label; the poll also waits for the backend to record
        // the host's guid.
        TestBackend.await(() -> viewer.following.contains(hana.guid) && follow.getVisibility() == View.GONE);
        assertEquals(View.GONE, follow.getVisibility());

        View reminder = live.findViewById(R.id.upcoming_layout);
        // The reminder control is already visible, so it is checked without waiting.
        assertEquals(View.VISIBLE, reminder.getVisibility());
        LiveRoom.tap(reminder);
        // The reminder counts as set only when the backend has it, a calendar insert was made and
        // the control is selected.
        TestBackend.await(() -> viewer.reminders.contains(channelId)
                && !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty() && reminder.isSelected());
        assertTrue(reminder.isSelected());
        assertTrue(viewer.reminders.contains(channelId));

        LiveRoom.tap(live.findViewById(R.id.avatar_img));
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof MiniProfileDialog);
        Dialog card = ShadowDialog.getLatestDialog();
        // The card opens with its follow label hidden, since Vera already follows Hana.
        assertEquals(View.GONE, card.findViewById(R.id.tv_follow).getVisibility());
        LiveRoom.tap(card.findViewById(R.id.layout_follow));
        // Unfollowing from the card must update the backend, the card and the room's label.
        TestBackend.await(() -> !viewer.following.contains(hana.guid)
                && card.findViewById(R.id.tv_follow).getVisibility() == View.VISIBLE && follow.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_follow).getVisibility());
        assertEquals(View.VISIBLE, follow.getVisibility());
    }
}
