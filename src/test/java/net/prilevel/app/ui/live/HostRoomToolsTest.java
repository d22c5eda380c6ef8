/*
 * Drives the live host screen end to end under Robolectric. The host's own phone runs the real
 * activities, and the viewers are `LiveRoom.Device`s joined to the same channel. Each test first
 * calls onAir. It starts the scheduled live from its Home card and waits until the host's count
 * shows the viewer, so every tool is used with one viewer in the room. Actions are real taps,
 * drags and RTC joins. Results are checked in three places: what the host's screen draws, what a
 * device collected in `heard`, and what the backend's `state` recorded for the channel or account.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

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
import net.prilevel.app.widget.dialog.CreateQuizDialog;
import net.prilevel.app.widget.dialog.CreateUserVoteDialog;
import net.prilevel.app.widget.dialog.MiniProfileDialog;
import net.prilevel.app.widget.dialog.UserManagerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The room's tools as the host runs them on her own screen: the stage, quizzes
 * and polls, pinned links and moderation; the viewers are other devices in the room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostRoomToolsTest {
    /**
     * Built fresh in setUp and closed in tearDown, so no users, lives or backend state carry over
     * from one test to the next.
     */
    private LiveRoom room;
    /**
     * The host; setUp makes this account a creator before it schedules the live.
     */
    private UserInfoEntity hana;
    private UserInfoEntity vera;
    /**
     * Set by onAir; its `heard` text is searched for JSON fragments to prove that the room relayed
     * a message to the viewer.
     */
    private LiveRoom.Device viewer;
    /**
     * Null until onAir runs, so text and stage can only be called after it.
     */
    private LiveHostActivity host;
    private String channelId;
    /**
     * A ready JSON member for request bodies built by concatenation; for an id `abc` it holds
     * `"channel_id":"abc"`, and tests wrap it in braces with other members.
     */
    private String channel;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        hana = room.user("5550100", "Hana", "Host");
        room.backend.makeCreator(hana.guid);
        vera = room.user("5550101", "Vera", "Viewer");
        // The live is scheduled at the current time; the returned id names both the backend room
        // and the RTC channel.
        channelId = room.schedule(hana, "Morning run", System.currentTimeMillis());
        channel = "\"channel_id\":\"" + channelId + "\"";
    }

    @After
    public void tearDown() {
        room.close();
    }

    /** Hana on air from her phone, started from Home; Vera watches from her own device. */
    private void onAir() throws Exception {
        // Each tap below reads ShadowDialog.getLatestDialog(), so the order matters: the card
        // opens the dialog with the start button, and start opens the dialog with the stream
        // choices.
        MainActivity home = room.home(hana);
        LiveRoom.tap(LiveRoom.card(home, "Morning run"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_start));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ss_mobile_stream));
        // Picks up the LiveHostActivity that Home started after the mobile-stream choice.
        host = room.hostScreen(home);
        viewer = room.join(vera, channelId, false);
        TextView count = host.findViewById(R.id.num_tv);
        // Waiting for the count to read 1 makes sure the host screen has registered the viewer's
        // join before any test uses a tool.
        LiveRoom.awaitDrawn(() -> "1".equals(count.getText().toString()));
    }

    @Test
    public void theHostTakesAViewersRequestSeesHerOnTheStageAndTakesHerOff() throws Exception {
        // Vera asked to join the stage before the host opened her screen.
        room.post(vera, "livestream/cohost", "{" + channel + ",\"type\":6}");
        // The request is posted before onAir, so it is already waiting in the request list when
        // the stage dialog opens.
        onAir();
        LiveRoom.tap(host.findViewById(R.id.live_manager_co_host));
        RecyclerView asked = stage().findViewById(R.id.rv_request);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(asked, "@vera5550101") != null);
        // Approving sends the invitation; the viewer device hears it with the host's guid as
        // `moderator_id`.
        LiveRoom.tap(LiveRoom.row(asked, "@vera5550101").findViewById(R.id.layout_co_host_item_approve));
        TestBackend.await(() -> viewer.heard.toString().contains("\"moderator_id\":\"" + hana.guid + "\""));
        assertTrue(viewer.heard.toString().contains("\"moderator_id\":\"" + hana.guid + "\""));

        // Vera takes the invitation: she goes on the stage with her camera.
        room.post(vera, "livestream/cohost", "{" + channel + ",\"type\":4}");
        // A separate engine joins the channel as a broadcaster under the viewer's uid, so the host
        // screen gets a remote video from that uid and shows it in the second tile.
        RtcEngine camera = RtcEngine.create(RuntimeEnvironment.getApplication(), ConstantApp.APP_ID,
                new IRtcEngineEventHandler() {
                });
        camera.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        camera.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        camera.joinChannel(null, channelId, "", vera.id);
        // The finally block leaves the channel even if an assertion fails, so the engine does not
        // stay in the channel after the test.
        try {
            View tile = host.findViewById(R.id.live_video_b);
            TextView coHost = host.findViewById(R.id.live_video_b_name);
            LiveRoom.awaitDrawn(() -> tile.isShown() && "vera5550101".equals(coHost.getText().toString()));
            assertTrue(tile.isShown() && "vera5550101".equals(coHost.getText().toString()));
            // The chat must also carry the app's line that names the new co-host by handle.
            assertTrue(LiveRoom.texts(host.findViewById(R.id.live_chat_list)).contains("vera5550101 entrou de penetra"));

            // Opens the stage dialog again; this time the row is looked for in the current co-host
            // list, not the request list.
            LiveRoom.tap(host.findViewById(R.id.live_manager_co_host));
            RecyclerView coHosts = stage().findViewById(R.id.rv_current);
            LiveRoom.awaitDrawn(() -> LiveRoom.row(coHosts, "@vera5550101") != null);
            LiveRoom.tap(LiveRoom.row(coHosts, "@vera5550101").findViewById(R.id.layout_co_host_item_remove));
            // Removal takes two taps on whatever dialog is latest: tv_left first, then tv_right on
            // the dialog showing after it.
            LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_left));
            LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
            TestBackend.await(() -> viewer.heard.toString().contains("\"type\":5"));
            assertTrue(viewer.heard.toString().contains("\"type\":5"));
            // The backend must also have dropped the co-host from the room, not just told the
            // viewer.
            assertTrue(room.backend.state.room(channelId).coHosts.isEmpty());
            // Only once the engine leaves does the remote video stop, which is what hides the
            // second tile.
            camera.leaveChannel();
            LiveRoom.awaitDrawn(() -> !tile.isShown());
            assertFalse(tile.isShown());
            assertTrue(LiveRoom.texts(host.findViewById(R.id.live_chat_list)).contains("vera5550101 deixou de ser penetra"));
        } finally {
            camera.leaveChannel();
        }
    }

    @Test
    public void theHostAsksAQuizFromHerToolsSeesTheAnswersAndClosesIt() throws Exception {
        onAir();
        LiveRoom.tap(host.findViewById(R.id.live_game_expand));
        LiveRoom.tap(host.findViewById(R.id.live_game_quiz));
        Dialog create = ShadowDialog.getLatestDialog();
        // The quiz button must open the quiz dialog, not another tool.
        assertTrue(create instanceof CreateQuizDialog);
        ((EditText) create.findViewById(R.id.input_title)).setText("Which way today?");
        // tv_next moves the dialog to its option page, where the two option inputs are filled.
        LiveRoom.tap(create.findViewById(R.id.tv_next));
        ((EditText) create.findViewById(R.id.option_a_input)).setText("Park");
        ((EditText) create.findViewById(R.id.option_b_input)).setText("River");
        // Tapping option_b marks it as the answer. The later checks show this: the viewer posts
        // the backend's `answer_id`, and the River row is the one whose count goes up.
        LiveRoom.tap(create.findViewById(R.id.option_b));
        LiveRoom.tap(create.findViewById(R.id.tv_submit));

        RecyclerView options = host.findViewById(R.id.quiz_list).findViewById(R.id.recycler_view);
        // Shown from the room's message, then from the reply to the host's call (no answers yet).
        View total = host.findViewById(R.id.quiz_total_tv);
        // A hidden total together with a River count of 0 shows the screen has drawn the reply to
        // the host's own call, not just the first room message.
        LiveRoom.awaitDrawn(() -> host.findViewById(R.id.quiz_layout).isShown() && !total.isShown() && answers(options, "River", "0"));
        assertTrue(host.findViewById(R.id.quiz_layout).isShown() && !total.isShown());
        assertEquals("Which way today?", text(R.id.quiz_title_tv));
        JsonObject quiz = room.backend.state.room(channelId).quiz;
        // The backend must credit the quiz to the host's guid.
        assertEquals(hana.guid, quiz.get("creator_guid").getAsString());
        // The viewer answers through the backend with the quiz's id and its stored answer id, both
        // spliced in as raw JSON values.
        room.post(vera, "livestream/quiz", "{" + channel + ",\"quiz_id\":" + quiz.get("quiz_id") + ",\"id\":" + quiz.get("answer_id") + "}");
        // One answer updates both the total label and the River row's count; the Park row must
        // stay at 0.
        LiveRoom.awaitDrawn(() -> "1 answer".equals(text(R.id.quiz_total_tv)) && answers(options, "River", "1"));
        assertTrue(answers(options, "River", "1") && answers(options, "Park", "0"));

        // Stopping turns the stop label into a countdown that starts with "Ends in", closes the
        // quiz in the backend, and sends the viewer a message carrying the `op` value checked
        // below.
        LiveRoom.tap(host.findViewById(R.id.quiz_stop_title_tv));
        TestBackend.await(() -> text(R.id.quiz_stop_title_tv).startsWith("Ends in"));
        assertTrue(text(R.id.quiz_stop_title_tv).startsWith("Ends in"));
        assertFalse(quiz.get("open").getAsBoolean());
        assertTrue(viewer.heard.toString().contains("\"op\":2102"));
    }

    @Test
    public void theHostStartsAPollFromHerToolsSeesTheVotesAndClosesIt() throws Exception {
        onAir();
        LiveRoom.tap(host.findViewById(R.id.live_game_expand));
        LiveRoom.tap(host.findViewById(R.id.live_game_vote));
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof CreateUserVoteDialog);
        ((EditText) create.findViewById(R.id.et_value)).setText("Who runs faster?");
        // tv_next leads to choosing candidates; the host's own row is picked first from the host
        // list.
        LiveRoom.tap(create.findViewById(R.id.tv_next));
        RecyclerView hosts = create.findViewById(R.id.recycler_host).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(hosts, "Hana Host") != null);
        LiveRoom.tap(LiveRoom.row(hosts, "Hana Host"));
        ((RadioGroup) create.findViewById(R.id.radio_group)).check(R.id.rb_client);
        RecyclerView audience = create.findViewById(R.id.recycler_user).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(audience, "Vera Viewer") != null);
        LiveRoom.tap(LiveRoom.row(audience, "Vera Viewer"));
        LiveRoom.tap(create.findViewById(R.id.tv_vote));

        RecyclerView people = host.findViewById(R.id.vote_list).findViewById(R.id.recycler_view);
        // The poll shows with every candidate at 0; waiting on the viewer's row shows that both
        // candidates were drawn.
        LiveRoom.awaitDrawn(() -> host.findViewById(R.id.vote_layout).isShown() && answers(people, "Vera Viewer", "0"));
        assertTrue(host.findViewById(R.id.vote_layout).isShown());
        assertEquals("Who runs faster?", text(R.id.vote_title_tv));
        JsonObject poll = room.backend.state.room(channelId).vote;
        // The viewer votes for the host by sending the host's numeric id as `id`, so only the
        // host's row goes to 1.
        room.post(vera, "livestream/vote", "{" + channel + ",\"vote_id\":" + poll.get("vote_id") + ",\"id\":" + hana.id + "}");
        LiveRoom.awaitDrawn(() -> "1 answer".equals(text(R.id.vote_total_tv)) && answers(people, "Hana Host", "1"));
        assertTrue(answers(people, "Hana Host", "1") && answers(people, "Vera Viewer", "0"));

        LiveRoom.tap(host.findViewById(R.id.vote_stop_tv));
        TestBackend.await(() -> text(R.id.vote_stop_tv).startsWith("Ends in"));
        assertTrue(text(R.id.vote_stop_tv).startsWith("Ends in"));
        // After closing, the total label changes from "1 answer" to the submitted-votes wording.
        assertEquals("1 votes submitted", text(R.id.vote_total_tv));
        assertFalse(poll.get("open").getAsBoolean());
    }

    @Test
    public void theHostPinsALinkSeesItOpenedMovesItAndDragsItAway() throws Exception {
        onAir();
        LiveRoom.tap(host.findViewById(R.id.live_game_expand));
        LiveRoom.tap(host.findViewById(R.id.live_link_tool));
        // The link tool is a DialogFragment found by its class's simple name as tag; requireView
        // fails if it is not showing.
        View sheet = ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(ShareLinkDialogFragment.class.getSimpleName())).requireView();
        ((EditText) sheet.findViewById(R.id.lt_link_url_edit)).setText("open.spotify.com/playlist/run");
        ((EditText) sheet.findViewById(R.id.lt_link_title_edit)).setText("My running playlist");
        LiveRoom.tap(sheet.findViewById(R.id.lt_create));
        View card = host.findViewById(R.id.live_link_view);
        LiveRoom.awaitDrawn(card::isShown);
        assertTrue(card.isShown());
        assertEquals("My running playlist", ((TextView) card.findViewById(R.id.llv_title)).getText().toString());
        assertTrue(viewer.heard.toString().contains("\"url\":\"https://open.spotify.com/playlist/run\""));

        // The pinned link's guid is read back from the backend, since the viewer's click request
        // has to name it.
        String link = room.backend.state.lives.get(channelId).getAsJsonObject("share_url").get("guid").getAsString();
        room.post(vera, "livestream/click-share-url", "{" + channel + ",\"user_id\":\"" + vera.guid + "\",\"url_id\":\"" + link + "\"}");
        TextView clicks = card.findViewById(R.id.llv_extra);
        // A click from the viewer shows on the card as a count that starts with "1 clicks", and it
        // also adds a line to the host's chat.
        LiveRoom.awaitDrawn(() -> clicks.isShown() && clicks.getText().toString().startsWith("1 clicks"));
        assertTrue(clicks.isShown() && clicks.getText().toString().startsWith("1 clicks"));
        assertTrue(LiveRoom.texts(host.findViewById(R.id.live_chat_list)).contains("vera5550101 opened My running playlist"));

        // A drag of 200 right and 100 down moves the card. The viewer hears an update with the
        // `type` value checked below, and the backend stores a position above zero on both axes.
        drag(card, 200, 100);
        TestBackend.await(() -> viewer.heard.toString().contains("\"type\":4"));
        assertTrue(viewer.heard.toString().contains("\"type\":4"));
        JsonObject pinned = room.backend.state.lives.get(channelId).getAsJsonObject("share_url");
        assertTrue(pinned.get("x").getAsFloat() > 0 && pinned.get("y").getAsFloat() > 0);
        // Dragging 3000 px up carries the card far past the top of a 640dp screen. That unpins it:
        // the card hides, the viewer hears a different `type`, and the backend removes `share_url`
        // from the live.
        drag(card, 0, -3000);
        LiveRoom.awaitDrawn(() -> !card.isShown() && viewer.heard.toString().contains("\"type\":3"));
        assertFalse(card.isShown());
        assertTrue(viewer.heard.toString().contains("\"type\":3"));
        assertFalse(room.backend.state.lives.get(channelId).has("share_url"));
    }

    @Test
    public void theHostMutesAndMakesAModeratorFromTheUserCardKicksAndBlocksAReportedViewer() throws Exception {
        onAir();
        UserInfoEntity olga = room.user("5550102", "Olga", "Other");
        // A second viewer joins, and the first viewer reports them, so the reported list has a row
        // later in the test.
        LiveRoom.Device other = room.join(olga, channelId, false);
        room.post(vera, "user/report", "{" + channel + ",\"report_id\":\"" + olga.guid + "\",\"option\":1}");
        viewer.say("Good morning");
        other.say("Buy followers here");
        RecyclerView chat = host.findViewById(R.id.live_chat_list);
        // Both chat lines must be drawn, because each user card is opened by tapping a line.
        LiveRoom.awaitDrawn(() -> LiveRoom.row(chat, "Buy followers here") != null && LiveRoom.row(chat, "Good morning") != null);

        Dialog card = userCard(chat, "Good morning");
        LiveRoom.tap(card.findViewById(R.id.tv_mute));
        // Muting asks for confirmation, and tv_right on that dialog confirms it.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestBackend.await(() -> "Unmute".equals(((TextView) card.findViewById(R.id.tv_mute)).getText().toString())
                && viewer.heard.toString().contains("\"moderators_op\":\"mute\""));
        assertEquals("Unmute", ((TextView) card.findViewById(R.id.tv_mute)).getText().toString());
        assertTrue(viewer.heard.toString().contains("\"moderators_op\":\"mute\""));
        // The backend records the mute per room, keyed by the viewer's guid.
        assertTrue(room.backend.state.room(channelId).muted.containsKey(vera.guid));
        LiveRoom.tap(card.findViewById(R.id.tv_moderator));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // Making a moderator is stored on the host's account, not on the room. On the card, the
        // label flips and the action buttons hide.
        TestBackend.await(() -> room.backend.state.accounts.get(hana.guid).moderators.contains(vera.guid)
                && "Remove moderator".equals(((TextView) card.findViewById(R.id.tv_moderator)).getText().toString())
                && card.findViewById(R.id.buttons_layout).getVisibility() == View.GONE);
        assertTrue(room.backend.state.accounts.get(hana.guid).moderators.contains(vera.guid));
        assertEquals("Remove moderator", ((TextView) card.findViewById(R.id.tv_moderator)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.buttons_layout).getVisibility());
        // If this card were still showing, userCard's wait could be met by it and return it in
        // place of the second viewer's card.
        card.dismiss();

        Dialog olgas = userCard(chat, "Buy followers here");
        LiveRoom.tap(olgas.findViewById(R.id.tv_kick));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        // The kick closes the card, and only the kicked device is checked for the kick message.
        TestBackend.await(() -> other.heard.toString().contains("\"moderators_op\":\"kick\"") && !olgas.isShowing());
        assertFalse(olgas.isShowing());
        assertTrue(room.backend.state.room(channelId).kicked.contains(olga.guid));

        // The reported users: blocking one.
        LiveRoom.tap(host.findViewById(R.id.live_report));
        // The report button reveals live_report_show, which opens the user manager with the
        // reported users.
        LiveRoom.tap(host.findViewById(R.id.live_report_show));
        Dialog users = ShadowDialog.getLatestDialog();
        assertTrue(users instanceof UserManagerDialog);
        RecyclerView reported = users.findViewById(R.id.rv_reported_user).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(reported, "Olga Other") != null);
        LiveRoom.tap(LiveRoom.row(reported, "Olga Other").findViewById(R.id.tv_handle));
        // Blocking is confirmed with card_confirm. Afterwards a dialog shows the blocked user's
        // name and handle, and the host's account lists them as blocked.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.card_confirm));
        TestBackend.await(() -> LiveRoom.dialogShows("Olga Other @olga5550102"));
        assertTrue(LiveRoom.dialogShows("Olga Other @olga5550102"));
        assertTrue(room.backend.state.accounts.get(hana.guid).blocked.contains(olga.guid));
    }

    /** The user card the host opens from the line in the chat. */
    private Dialog userCard(RecyclerView chat, String line) throws Exception {
        // Tapping a chat line opens that sender's user card; the wait returns only once the latest
        // dialog is a showing MiniProfileDialog.
        LiveRoom.tap(LiveRoom.row(chat, line));
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof MiniProfileDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The host drags the view by dx, dy as a finger does. */
    private static void drag(View view, float dx, float dy) {
        // All three events share one down time, and the move and up come 300 and 350 ms after it.
        // The touch starts at (5, 5) in the view's coordinates, so drag(card, 200, 100) moves and
        // lifts at (205, 105).
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 350, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
        // Runs the work the touch handlers posted to the main looper before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    /** Whether the list's row that shows the option shows this count. */
    private static boolean answers(RecyclerView list, String option, String count) {
        View row = LiveRoom.row(list, option);
        // The count has to be a whole line of the row's texts, so "1" does not match inside "10"
        // or "1 answer".
        return row != null && LiveRoom.texts(row).contains("\n" + count + "\n");
    }

    private String text(int id) {
        // Reads from the host screen, so onAir must have run first.
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The stage's dialog the host opened. */
    private View stage() {
        // The stage dialog is found by its class's simple name as tag; this fails if it is not
        // showing.
        return ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(CoHostDialog.class.getSimpleName())).requireView();
    }
}
