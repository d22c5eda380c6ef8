/*
 * Drives a viewer's moderator tools under Robolectric. Hana's account grants and removes moderator
 * rights through room.post calls to the backend. The tests check which controls Vera's audience
 * screen shows, and what each of her actions sends to Olga's device and writes into the backend
 * state. The first test sets up the rights, a report and a stage request before Vera enters, then
 * approves, mutes, kicks and blocks. The second grants and removes the rights while she is already
 * in the room.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.CoHostDialog;
import net.prilevel.app.widget.dialog.MiniProfileDialog;
import net.prilevel.app.widget.dialog.UserConfirmDialog;
import net.prilevel.app.widget.dialog.UserManagerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Moderating the room as a viewer the host made a moderator meets it. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {
    private LiveRoom room;
    /**
     * Kept as a field because the tests post to the backend as Hana, the host.
     */
    private UserInfoEntity hana;
    private LiveRoom.Device host;
    private UserInfoEntity vera;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        hana = room.user("5550100", "Hana", "Host");
        host = room.goLive(hana, "Morning run");
        vera = room.user("5550101", "Vera", "Viewer");
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aModeratorMutesAndKicksFromTheUserCardBlocksFromTheReportsAndSeesTheRequests() throws Exception {
        UserInfoEntity olga = room.user("5550102", "Olga", "Other");
        LiveRoom.Device other = room.join(olga, host.channelId, false);
        // A JSON fragment reused in the report and stage-request bodies below.
        String channel = "\"channel_id\":\"" + host.channelId + "\"";
        // All three posts happen before Vera enters, so she arrives as a moderator, with a report
        // against Olga and Olga's stage request already pending.
        room.post(hana, "moderator/add", "{\"user_id\":\"" + vera.guid + "\"}");
        room.post(hana, "user/report", "{" + channel + ",\"report_id\":\"" + olga.guid + "\",\"option\":1}");
        room.post(olga, "livestream/cohost", "{" + channel + ",\"type\":6}");

        LiveAudienceActivity live = room.enter(vera, "Morning run");
        // The welcome dialog shows as she enters; tapping its tv_right closes it before her tools
        // are reached.
        TestBackend.await(() -> LiveRoom.dialogShows("Welcome, moderator"));
        assertTrue(LiveRoom.dialogShows("Welcome, moderator"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        View coHosts = live.findViewById(R.id.live_manager_co_host);
        TestBackend.await(coHosts::isShown);
        assertTrue(coHosts.isShown());
        // A moderator gets the co-host manager and the games button, but not the viewer's button
        // for asking to join the stage.
        assertTrue(live.findViewById(R.id.live_game_expand).isShown());
        assertFalse(live.findViewById(R.id.live_request_co_host).isShown());

        // The requests to join the stage, and an invitation from there.
        LiveRoom.tap(coHosts);
        LiveRoom.tap(live.findViewById(R.id.live_partner_manager));
        // CoHostDialog is found by its simple class name, the tag it is shown under.
        DialogFragment stage = (DialogFragment) live.getSupportFragmentManager()
                .findFragmentByTag(CoHostDialog.class.getSimpleName());
        RecyclerView requests = stage.requireView().findViewById(R.id.rv_request);
        // Rows are matched by Olga's handle, not her display name.
        LiveRoom.awaitDrawn(() -> LiveRoom.row(requests, "@olga5550102") != null);
        LiveRoom.tap(LiveRoom.row(requests, "@olga5550102").findViewById(R.id.layout_co_host_item_approve));
        // The approval reaches Olga's device carrying Vera's guid as moderator_id.
        TestBackend.await(() -> other.heard.toString().contains("\"moderator_id\":\"" + vera.guid + "\""));
        assertTrue(other.heard.toString().contains("\"moderator_id\":\"" + vera.guid + "\""));
        // The backend keeps Olga's request under her guid; after the approval its apply_status
        // reads 1.
        assertTrue(room.backend.state.room(host.channelId).applications.get(olga.guid).get("apply_status").getAsInt() == 1);
        stage.dismiss();

        // Olga chats so that Vera can open Olga's card from the chat row.
        other.say("Buy followers here");
        RecyclerView chat = live.findViewById(R.id.live_chat_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(chat, "Buy followers here") != null);
        LiveRoom.tap(LiveRoom.row(chat, "Buy followers here"));
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof MiniProfileDialog);
        Dialog card = ShadowDialog.getLatestDialog();
        // A moderator's card hides the block action; blocking is done from the reports instead.
        assertEquals(View.GONE, card.findViewById(R.id.tv_block).getVisibility());
        LiveRoom.tap(card.findViewById(R.id.tv_mute));
        // Each action on the card is confirmed through the tv_right of a second dialog.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestBackend.await(() -> other.heard.toString().contains("\"moderators_op\":\"mute\""));
        assertTrue(other.heard.toString().contains("\"moderators_op\":\"mute\""));
        // muted is keyed by guid, and kicked holds guids, so each check looks up Olga's guid.
        assertTrue(room.backend.state.room(host.channelId).muted.containsKey(olga.guid));
        LiveRoom.tap(card.findViewById(R.id.tv_kick));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestBackend.await(() -> other.heard.toString().contains("\"moderators_op\":\"kick\""));
        assertTrue(other.heard.toString().contains("\"moderators_op\":\"kick\""));
        assertTrue(room.backend.state.room(host.channelId).kicked.contains(olga.guid));
        // The kick also closes Olga's card.
        TestBackend.await(() -> !card.isShowing());
        assertFalse(card.isShowing());

        // The reported users: blocking one.
        LiveRoom.tap(live.findViewById(R.id.live_report));
        LiveRoom.tap(live.findViewById(R.id.live_report_show));
        Dialog users = ShadowDialog.getLatestDialog();
        assertTrue(users instanceof UserManagerDialog);
        RecyclerView reported = users.findViewById(R.id.rv_reported_user).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(reported, "Olga Other") != null);
        // Tapping the row's tv_handle opens UserConfirmDialog, and card_confirm sends the block.
        LiveRoom.tap(LiveRoom.row(reported, "Olga Other").findViewById(R.id.tv_handle));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof UserConfirmDialog);
        LiveRoom.tap(confirm.findViewById(R.id.card_confirm));
        TestBackend.await(() -> other.heard.toString().contains("\"moderators_op\":\"block\""));
        // Olga's log records the block as a system-messager message.
        assertTrue(other.heard.toString().contains("system-messager: {\"ver\":100,\"op\":510"));
        // The block is stored on Hana's account, not Vera's, even though Vera issued it.
        assertTrue(room.backend.state.accounts.get(hana.guid).blocked.contains(olga.guid));

        LiveRoom.tap(live.findViewById(R.id.live_report));
        LiveRoom.tap(live.findViewById(R.id.live_report_show));
        // The dialog is opened again, so the blocked tab is read from a newly opened dialog.
        Dialog again = ShadowDialog.getLatestDialog();
        LiveRoom.tap(again.findViewById(R.id.tv_blocked));
        RecyclerView blocked = again.findViewById(R.id.rv_blocked_user).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(blocked, "Olga Other") != null);
        // The blocked row is found by display name and also shows Olga's handle.
        assertTrue(LiveRoom.texts(LiveRoom.row(blocked, "Olga Other")).contains("@olga5550102"));
    }

    @Test
    public void aViewerMadeModeratorInTheLiveGetsTheModeratorToolsUntilRemoved() throws Exception {
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        // As a plain viewer, Vera first sees the request button and not the co-host manager.
        View request = live.findViewById(R.id.live_request_co_host);
        TestBackend.await(request::isShown);
        assertTrue(request.isShown());
        View coHosts = live.findViewById(R.id.live_manager_co_host);
        assertFalse(coHosts.isShown());
        // One body serves both the add and the remove post.
        String op = "{\"user_id\":\"" + vera.guid + "\",\"channel_id\":\"" + host.channelId + "\"}";

        // The rights arrive while she is already in the room; the dialog names the host who
        // granted them.
        room.post(hana, "moderator/add", op);
        TestBackend.await(() -> LiveRoom.dialogShows("You are a moderator"));
        assertTrue(LiveRoom.dialogShows("Hana Host made you a moderator of this live."));
        LiveRoom.awaitDrawn(coHosts::isShown);
        assertTrue(coHosts.isShown());
        assertFalse(request.isShown());
        // The host also hears a message with op 500.
        assertTrue(host.heard.toString().contains("\"op\":500,"));

        // Removing the rights brings back the viewer's controls: the manager hides and the request
        // button shows again.
        room.post(hana, "moderator/remove", op);
        TestBackend.await(() -> LiveRoom.dialogShows("You are no longer a moderator"));
        assertTrue(LiveRoom.dialogShows("You are no longer a moderator"));
        LiveRoom.awaitDrawn(() -> !coHosts.isShown());
        assertFalse(coHosts.isShown());
        assertTrue(request.isShown());
    }
}
