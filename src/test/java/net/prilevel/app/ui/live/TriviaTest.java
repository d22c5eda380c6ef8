package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.common.MessageIdGenerator;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A trivia live's game: a viewer plays it from the room, the host runs it from the host's
 * screen; the other side is played through the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class TriviaTest {
    private static final String PARIS = "{\"question\":\"Capital of France?\",\"options\":[\"Paris\",\"Rome\"],\"answer\":\"Paris\"}";
    private static final String NILE = "{\"question\":\"Longest river?\",\"options\":[\"Nile\",\"Rhine\"],\"answer\":\"Nile\"}";
    private LiveRoom room;
    private UserInfoEntity hana;
    private UserInfoEntity olga;
    private UserInfoEntity vera;
    private String channelId;
    private String channel;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        // The device plays the game's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The app takes the server's time afresh, as a new process does (the clock is kept across tests).
        MessageIdGenerator.INSTANCE.setSyncNeeded(true);
        hana = room.user("5550100", "Hana", "Host");
        olga = room.user("5550102", "Olga", "Other");
        vera = room.user("5550101", "Vera", "Viewer");
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerAgreesToTheTermsAnswersRightAndWins() throws Exception {
        LiveAudienceActivity live = playing(PARIS);
        room.post(olga, "trivia-game/join", "{" + channel + "}");
        JsonObject question = ask();
        RecyclerView options = live.findViewById(R.id.trivia_option_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(options, "Paris") != null && "Capital of France?".equals(text(live, R.id.trivia_question)));
        assertTrue(options.isShown());
        LiveRoom.tap(LiveRoom.row(options, "Paris"));
        answer(olga, question, 2);
        TestBackend.await(() -> answered(vera, question));
        room.post(hana, "trivia-game/publish-answer", "{" + channel + ",\"question_id\":" + id(question) + "}");
        LiveRoom.awaitDrawn(() -> "Right answer!".equals(text(live, R.id.trivia_my_result)));
        assertTrue(live.findViewById(R.id.trivia_my_result).isShown());

        assertEquals(1, room.post(hana, "trivia-game/get-next-question", "{" + channel + "}").get("phase_state").getAsInt());
        JsonObject winners = room.post(hana, "trivia-game/winner-list", "{" + channel + "}");
        assertEquals(vera.guid, winners.getAsJsonArray("list").get(0).getAsJsonObject().get("guid").getAsString());
        room.post(hana, "trivia-game/announce-winner", "{" + channel + ",\"question_id\":" + id(question) + "}");
        LiveRoom.awaitDrawn(() -> ("@" + vera.username).equals(shown(live, TriviaWinnerCenterFragment.class, R.id.dialog_winner_name)));
        LiveRoom.awaitDrawn(() -> LiveRoom.dialogShows("You won!"));
        assertTrue(LiveRoom.dialogShows("hana@example.com"));
    }

    @Test
    public void theWinnerClosesOnItsOwnWhileThePlayerIsAway() throws Exception {
        LiveAudienceActivity live = playing(PARIS);
        JsonObject question = ask();
        RecyclerView options = live.findViewById(R.id.trivia_option_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(options, "Paris") != null);
        LiveRoom.tap(LiveRoom.row(options, "Paris"));
        TestBackend.await(() -> answered(vera, question));
        room.post(hana, "trivia-game/publish-answer", "{" + channel + ",\"question_id\":" + id(question) + "}");
        room.post(hana, "trivia-game/get-next-question", "{" + channel + "}");
        room.post(hana, "trivia-game/announce-winner", "{" + channel + ",\"question_id\":" + id(question) + "}");
        LiveRoom.awaitDrawn(() -> ("@" + vera.username).equals(shown(live, TriviaWinnerCenterFragment.class, R.id.dialog_winner_name)));
        // She leaves the app while the winner shows, past the time it closes itself.
        room.away(live, 15);
        assertNull(live.getSupportFragmentManager().findFragmentByTag(TriviaWinnerCenterFragment.class.getSimpleName()));
    }

    @Test
    public void aHostRunsTheGameThroughATiebreakerToItsWinner() throws Exception {
        room.backend.makeCreator(hana.guid);
        trivia(room.schedule(hana, "Quiz night", System.currentTimeMillis() + 3600_000L), PARIS, "{\"question\":\"Longest river?\",\"options\":[\"Nile\",\"Rhine\"],\"answer\":\"Nile\",\"stage\":2}");
        MainActivity home = room.home(hana);
        LiveRoom.tap(LiveRoom.card(home, "Quiz night"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_start));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ss_mobile_stream));
        LiveHostActivity host = onAir(home);
        LiveRoom.Device watching = room.join(olga, channelId, false);
        room.post(olga, "trivia-game/join", "{" + channel + "}");
        room.post(vera, "trivia-game/join", "{" + channel + "}");
        View trivia = host.findViewById(R.id.live_trivia_quiz);
        LiveRoom.awaitDrawn(trivia::isShown);
        LiveRoom.tap(trivia);
        LiveRoom.tap(dialog(host, TriviaDialogFragment.class).findViewById(R.id.lt_create_trivia));

        // After the wait for players, the first question is put to the room; both are right.
        TestBackend.await(() -> "Show question 1".equals(shown(host, TriviaDialogFragment.class, R.id.tv_show)));
        JsonObject first = show(host, watching, "Capital of France?");
        answer(olga, first, 1);
        answer(vera, first, 1);
        publish(host);
        LiveRoom.awaitDrawn(() -> "Show the answer".equals(shown(host, TriviaWinnerDialogFragment.class, R.id.tv_show)));
        assertTrue(LiveRoom.texts(dialog(host, TriviaWinnerDialogFragment.class)).contains("2 right answers"));
        LiveRoom.tap(dialog(host, TriviaWinnerDialogFragment.class).findViewById(R.id.lt_winner));

        // The tiebreaker: Olga alone is right and wins.
        LiveRoom.awaitDrawn(() -> "Show question 1".equals(shown(host, TriviaDialogFragment.class, R.id.tv_show)));
        TestBackend.await(() -> watching.heard.toString().contains("\"type\":5"));
        assertTrue(watching.heard.toString().contains("\"type\":5"));
        JsonObject tiebreaker = show(host, watching, "Longest river?");
        // The tiebreaker opens after its ready countdown: the answer time's countdown starts, then the players answer.
        LiveRoom.awaitDrawn(() -> host.findViewById(R.id.trivia_submit_countdown).isShown());
        answer(olga, tiebreaker, 1);
        answer(vera, tiebreaker, 2);
        publish(host);
        LiveRoom.awaitDrawn(() -> "OK".equals(shown(host, TriviaWinnerDialogFragment.class, R.id.tv_show)));
        assertTrue(LiveRoom.texts(dialog(host, TriviaWinnerDialogFragment.class)).contains("@" + olga.username));
        // Frames come as the clock moves on, as on a device: the winner's animation runs its time.
        ShadowChoreographer.setPaused(true);
        LiveRoom.tap(dialog(host, TriviaWinnerDialogFragment.class).findViewById(R.id.lt_winner));
        LiveRoom.awaitDrawn(() -> ("@" + olga.username).equals(shown(host, TriviaWinnerCenterFragment.class, R.id.dialog_winner_name)));
        assertEquals("@" + olga.username, shown(host, TriviaWinnerCenterFragment.class, R.id.dialog_winner_name));
        TestBackend.await(() -> watching.heard.toString().contains("\"type\":4"));
        assertTrue(watching.heard.toString().contains("\"winner\":{") && watching.heard.toString().contains(olga.guid));
    }

    @Test
    public void aWrongAnswerPutsThePlayerOutToWatchTheRest() throws Exception {
        LiveAudienceActivity live = playing(PARIS, NILE);
        UserInfoEntity pia = room.user("5550103", "Pia", "Player");
        room.post(olga, "trivia-game/join", "{" + channel + "}");
        room.post(pia, "trivia-game/join", "{" + channel + "}");
        JsonObject question = ask();
        RecyclerView options = live.findViewById(R.id.trivia_option_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(options, "Rome") != null && "Capital of France?".equals(text(live, R.id.trivia_question)));
        LiveRoom.tap(LiveRoom.row(options, "Rome"));
        answer(olga, question, 1);
        answer(pia, question, 1);
        TestBackend.await(() -> answered(vera, question));
        room.post(hana, "trivia-game/publish-answer", "{" + channel + ",\"question_id\":" + id(question) + "}");
        LiveRoom.awaitDrawn(() -> "Wrong answer".equals(text(live, R.id.trivia_my_result)));
        LiveRoom.awaitDrawn(() -> "2".equals(text(live, R.id.txtTriviaCount)));

        JsonObject next = ask();
        LiveRoom.awaitDrawn(() -> "Longest river?".equals(text(live, R.id.trivia_question)));
        assertEquals("Question 2 of 2 (watching)", text(live, R.id.trivia_progress_status));
        assertEquals(2, room.post(vera, "trivia-game/submit-answer", "{" + channel + ",\"question_id\":" + id(next)
                + ",\"option_id\":1}").get("user_type").getAsInt());
        assertEquals(1, room.post(vera, "trivia-game/lost-reason", "{" + channel + "}").get("lost_reason").getAsInt());
        assertEquals(vera.guid, room.post(hana, "trivia-game/loser-list", "{" + channel + "}")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("guid").getAsString());
    }

    /** Hana's live on air as a trivia live with these questions; Vera enters, agrees to the terms and is in. */
    private LiveAudienceActivity playing(String... questions) throws Exception {
        trivia(room.goLive(hana, "Quiz night").channelId, questions);
        LiveAudienceActivity live = room.enter(vera, "Quiz night");
        TestBackend.await(() -> LiveRoom.dialogShows("Trivia terms"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dta_positive));
        TestBackend.await(() -> LiveRoom.dialogShows("You're in!"));
        assertTrue(LiveRoom.dialogShows("You're in!"));
        // Frames come as the clock moves on, as on a device: the answer time's countdown runs its ten seconds.
        ShadowChoreographer.setPaused(true);
        room.post(hana, "trivia-game/start-countdown", "{" + channel + ",\"question_id\":0}");
        return live;
    }

    /** The live becomes a trivia live, as the service's staff set one up, with 3 s for players to join. */
    private void trivia(String channelId, String... questions) {
        this.channelId = channelId;
        channel = "\"channel_id\":\"" + channelId + "\"";
        synchronized (room.backend.state) {
            JsonObject live = room.backend.state.lives.get(channelId);
            live.addProperty("is_trivia_game", 1);
            live.addProperty("trivia_ready_seconds", 3);
            live.add("trivia_questions", JsonParser.parseString("[" + String.join(",", questions) + "]"));
        }
    }

    /** The host, played through the backend, asks the next question. */
    private JsonObject ask() throws Exception {
        JsonObject next = room.post(hana, "trivia-game/get-next-question", "{" + channel + "}");
        room.post(hana, "trivia-game/start-countdown", "{" + channel + ",\"question_id\":" + id(next) + "}");
        return next;
    }

    /** The host taps to show the question due: it comes up on the host's screen and reaches the room. */
    private JsonObject show(LiveHostActivity host, LiveRoom.Device watching, String question) throws Exception {
        // The device's clock is Robolectric's, which stands still while the test waits: it syncs
        // again on each round of the wait, to keep the time a device's clock keeps.
        MessageIdGenerator.INSTANCE.sync();
        LiveRoom.tap(dialog(host, TriviaDialogFragment.class).findViewById(R.id.lt_create_trivia));
        LiveRoom.awaitDrawn(() -> MessageIdGenerator.INSTANCE.sync() && question.equals(text(host, R.id.trivia_question))
                && host.findViewById(R.id.trivia_option_list).isShown());
        TestBackend.await(() -> watching.heard.toString().contains(question));
        assertTrue(watching.heard.toString().contains("\"type\":8"));
        assertTrue(watching.heard.toString().contains(hana.id + ": {\"type\":1,\"streamEntity\":{"));
        synchronized (room.backend.state) {
            JsonObject game = room.backend.state.room(watching.channelId).trivia;
            return game.getAsJsonArray("questions").get(game.get("asked").getAsInt()).getAsJsonObject();
        }
    }

    /** Once the answer time is over, the host publishes the answer. */
    private static void publish(LiveHostActivity host) throws Exception {
        View publish = host.findViewById(R.id.trivia_public_answer);
        LiveRoom.awaitDrawn(() -> publish.isShown() && publish.isEnabled());
        LiveRoom.tap(publish);
    }

    private void answer(UserInfoEntity player, JsonObject question, int option) throws Exception {
        room.post(player, "trivia-game/submit-answer", "{" + channel + ",\"question_id\":" + id(question)
                + ",\"option_id\":" + option + "}");
    }

    private boolean answered(UserInfoEntity player, JsonObject question) {
        synchronized (room.backend.state) {
            JsonObject played = room.backend.state.room(channelId).triviaPlayers.get(player.guid);
            return played != null && played.getAsJsonObject("answers").has(String.valueOf(id(question)));
        }
    }

    private static int id(JsonObject question) {
        return question.get("question_id").getAsInt();
    }

    private static String text(FragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The view of the screen's dialog of this kind, or null while it isn't shown. */
    private static View dialog(FragmentActivity screen, Class<? extends DialogFragment> kind) {
        DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(kind.getSimpleName());
        return shown == null || shown.getView() == null ? null : shown.getView();
    }

    /** The text the screen's dialog of this kind shows in the view, or null. */
    private static String shown(FragmentActivity screen, Class<? extends DialogFragment> kind, int id) {
        View dialog = dialog(screen, kind);
        return dialog == null || !dialog.findViewById(id).isShown() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The host's screen Home started, with the camera and microphone allowed, once it is on air. */
    private LiveHostActivity onAir(MainActivity home) throws Exception {
        LiveHostActivity host = room.hostScreen(home);
        TextView name = host.findViewById(R.id.host_username);
        TestBackend.await(() -> hana.username.equals(name.getText().toString()));
        return host;
    }
}
