/*
 * Exercises the room's quiz and poll panels under Robolectric with a host, a second viewer and the
 * viewer whose activity is driven. In the first test the backend stands in for the host: quizzes
 * and polls are created and closed through room.post. The driven viewer answers and votes through
 * the panels, and the other viewer's choices are posted directly so the result counts can be
 * checked. The moderator tests call moderate() to bring the driven viewer in as a moderator,
 * create a quiz or poll through its dialog, and stop it from the panel. Each test starts with a
 * fresh LiveRoom.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.CreateQuizDialog;
import net.prilevel.app.widget.dialog.CreateUserVoteDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A viewer answers the host's quiz and votes in its poll, the host played by the backend. */
@RunWith(RobolectricTestRunner.class)
public class QuizAndPollTest {
    private LiveRoom room;
    /**
     * The users and the channel are fields so that moderate() can fill them for the tests that
     * call it; the first test sets the users itself and never sets channelId.
     */
    private UserInfoEntity hana;
    private UserInfoEntity olga;
    private UserInfoEntity vera;
    private String channelId;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerAnswersAQuizAndVotesInAPollAndSeesTheResults() throws Exception {
        hana = room.user("5550100", "Hana", "Host");
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        olga = room.user("5550102", "Olga", "Other");
        // The other viewer joins through the backend without an activity of its own, so only the
        // driven viewer's screen is tapped.
        room.join(olga, host.channelId, false);
        vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        TestBackend.await(() -> live.findViewById(R.id.live_request_co_host).isShown());
        String channel = "\"channel_id\":\"" + host.channelId + "\"";

        // create-quiz returns the backend's quiz record, whose quiz_id and option ids are used
        // below to answer and close the quiz; River is the right answer.
        JsonObject quiz = room.post(hana, "livestream/create-quiz", "{" + channel
                + ",\"title\":\"Which way today?\",\"options\":[\"Park\",\"River\"],\"answer\":\"River\"}");
        View quizPanel = live.findViewById(R.id.quiz_layout);
        RecyclerView options = live.findViewById(R.id.quiz_list).findViewById(R.id.recycler_view);
        // Rows are found by their text, so this wait also covers the option list being filled.
        LiveRoom.awaitDrawn(() -> quizPanel.isShown() && LiveRoom.row(options, "River") != null);
        assertEquals("Which way today?", text(live, R.id.quiz_title_tv));
        // Tapping an option selects it, and the stop-title view then submits the choice; that
        // view's text must turn to Answered.
        LiveRoom.tap(LiveRoom.row(options, "River"));
        LiveRoom.tap(live.findViewById(R.id.quiz_stop_title_tv));
        TestBackend.await(() -> "Answered".equals(text(live, R.id.quiz_stop_title_tv)));
        assertEquals("Answered", text(live, R.id.quiz_stop_title_tv));
        int quizId = quiz.get("quiz_id").getAsInt();
        // Option ids come from the created quiz; index 0 is Park, which the other viewer picks as
        // the wrong answer.
        int park = quiz.getAsJsonArray("options").get(0).getAsJsonObject().get("id").getAsInt();
        room.post(olga, "livestream/quiz", "{" + channel + ",\"quiz_id\":" + quizId + ",\"id\":" + park + "}");

        // After closing, only River shows the right-answer mark, and River and Park each show one
        // answer: one from the driven viewer, one from the other viewer.
        room.post(hana, "livestream/close-quiz", "{" + channel + ",\"quiz_id\":" + quizId + "}");
        LiveRoom.awaitDrawn(() -> LiveRoom.row(options, "River").findViewById(R.id.item_quiz_option_right).isShown());
        assertTrue(LiveRoom.texts(LiveRoom.row(options, "River")).contains("1"));
        assertTrue(LiveRoom.texts(LiveRoom.row(options, "Park")).contains("1"));
        assertEquals(View.GONE, LiveRoom.row(options, "Park").findViewById(R.id.item_quiz_option_right).getVisibility());

        // A poll's options are user guids, here the host and the other viewer, and the panel lists
        // them by display name.
        JsonObject poll = room.post(hana, "livestream/create-vote", "{" + channel
                + ",\"title\":\"Who runs faster?\",\"options\":[\"" + hana.guid + "\",\"" + olga.guid + "\"]}");
        View pollPanel = live.findViewById(R.id.vote_layout);
        RecyclerView people = live.findViewById(R.id.vote_list).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> pollPanel.isShown() && LiveRoom.row(people, "Olga Other") != null);
        // Once the poll panel opens, the quiz panel is gone.
        assertEquals(View.GONE, quizPanel.getVisibility());
        assertEquals("Who runs faster?", text(live, R.id.vote_title_tv));
        LiveRoom.tap(LiveRoom.row(people, "Olga Other"));
        LiveRoom.tap(live.findViewById(R.id.vote_stop_tv));
        TestBackend.await(() -> "Voted".equals(text(live, R.id.vote_stop_tv)));
        assertEquals("Voted", text(live, R.id.vote_stop_tv));
        // The backend keys the vote by the voter's guid and stores the chosen user's numeric id,
        // so tapping a name row must map it to that id.
        assertEquals(Integer.valueOf(olga.id), room.backend.state.room(host.channelId).voteAnswers.get(vera.guid));

        LiveRoom.awaitDrawn(() -> LiveRoom.texts(LiveRoom.row(people, "Olga Other")).contains("1"));
        assertTrue(LiveRoom.texts(LiveRoom.row(people, "Olga Other")).contains("1"));

        // Closing the poll changes the stop view to a text starting with Ends in, while the
        // tallies stay: one vote for the other viewer and none for the host.
        room.post(hana, "livestream/close-vote", "{" + channel + ",\"vote_id\":" + poll.get("vote_id").getAsInt() + "}");
        TestBackend.await(() -> text(live, R.id.vote_stop_tv).startsWith("Ends in"));
        assertTrue(text(live, R.id.vote_stop_tv).startsWith("Ends in"));
        assertTrue(LiveRoom.texts(LiveRoom.row(people, "Olga Other")).contains("1"));
        assertTrue(LiveRoom.texts(LiveRoom.row(people, "Hana Host")).contains("0"));
    }

    @Test
    public void aModeratorAsksAQuizFromTheRoomAndStopsIt() throws Exception {
        LiveAudienceActivity live = moderate();
        LiveRoom.tap(live.findViewById(R.id.live_game_expand));
        LiveRoom.tap(live.findViewById(R.id.live_game_quiz));
        // Tapping the quiz tool must open a CreateQuizDialog, taken as the latest dialog shown.
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof CreateQuizDialog);
        ((EditText) create.findViewById(R.id.input_title)).setText("Which way today?");
        // The title goes on the first step; tv_next leads to the options, where tapping option_b
        // marks River as the answer before submitting.
        LiveRoom.tap(create.findViewById(R.id.tv_next));
        ((EditText) create.findViewById(R.id.option_a_input)).setText("Park");
        ((EditText) create.findViewById(R.id.option_b_input)).setText("River");
        LiveRoom.tap(create.findViewById(R.id.option_b));
        LiveRoom.tap(create.findViewById(R.id.tv_submit));

        View quizPanel = live.findViewById(R.id.quiz_layout);
        TestBackend.await(quizPanel::isShown);
        assertEquals("Which way today?", text(live, R.id.quiz_title_tv));
        // This reference to the backend's quiz record is read again after the stop, so the later
        // checks rely on the backend changing the record in place.
        JsonObject quiz = room.backend.state.room(channelId).quiz;
        // The creator is the moderator rather than the host, and answer_id must equal the id of
        // the second option.
        assertEquals(vera.guid, quiz.get("creator_guid").getAsString());
        assertEquals("River", quiz.getAsJsonArray("options").get(1).getAsJsonObject().get("content").getAsString());
        assertEquals(quiz.getAsJsonArray("options").get(1).getAsJsonObject().get("id"), quiz.get("answer_id"));
        // The other viewer posts answer_id, so the total becomes 1 vote and that viewer later
        // heads correct_user.
        room.post(olga, "livestream/quiz", "{\"channel_id\":\"" + channelId + "\",\"quiz_id\":" + quiz.get("quiz_id")
                + ",\"id\":" + quiz.get("answer_id") + "}");
        TestBackend.await(() -> "1 vote".equals(text(live, R.id.quiz_total_tv)));
        assertEquals("1 vote", text(live, R.id.quiz_total_tv));

        // The moderator's tap on the stop view closes the quiz; the view then shows a text
        // starting with Ends in, and open turns false on the record.
        LiveRoom.tap(live.findViewById(R.id.quiz_stop_title_tv));
        TestBackend.await(() -> text(live, R.id.quiz_stop_title_tv).startsWith("Ends in"));
        assertTrue(text(live, R.id.quiz_stop_title_tv).startsWith("Ends in"));
        assertFalse(quiz.get("open").getAsBoolean());
        assertEquals(olga.guid, quiz.getAsJsonArray("correct_user").get(0).getAsJsonObject().get("guid").getAsString());
    }

    @Test
    public void aModeratorStartsAPollFromTheRoomAndStopsIt() throws Exception {
        LiveAudienceActivity live = moderate();
        LiveRoom.tap(live.findViewById(R.id.live_game_expand));
        LiveRoom.tap(live.findViewById(R.id.live_game_vote));
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof CreateUserVoteDialog);
        ((EditText) create.findViewById(R.id.et_value)).setText("Who runs faster?");
        LiveRoom.tap(create.findViewById(R.id.tv_next));
        RecyclerView hosts = create.findViewById(R.id.recycler_host).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(hosts, "Hana Host") != null);
        LiveRoom.tap(LiveRoom.row(hosts, "Hana Host"));
        ((RadioGroup) create.findViewById(R.id.radio_group)).check(R.id.rb_client);
        RecyclerView audience = create.findViewById(R.id.recycler_user).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(audience, "Olga Other") != null);
        LiveRoom.tap(LiveRoom.row(audience, "Olga Other"));
        // tv_vote submits the poll with both picks.
        LiveRoom.tap(create.findViewById(R.id.tv_vote));

        View pollPanel = live.findViewById(R.id.vote_layout);
        TestBackend.await(pollPanel::isShown);
        assertEquals("Who runs faster?", text(live, R.id.vote_title_tv));
        JsonObject poll = room.backend.state.room(channelId).vote;
        // The other viewer votes for the host using the host's numeric id.
        room.post(olga, "livestream/vote", "{\"channel_id\":\"" + channelId + "\",\"vote_id\":" + poll.get("vote_id")
                + ",\"id\":" + hana.id + "}");
        TestBackend.await(() -> "1 vote".equals(text(live, R.id.vote_total_tv)));
        assertEquals("1 vote", text(live, R.id.vote_total_tv));

        LiveRoom.tap(live.findViewById(R.id.vote_stop_tv));
        // Stopping switches the total to its final text, "1 votes in total", and clears open on
        // the backend's poll record.
        TestBackend.await(() -> text(live, R.id.vote_total_tv).equals("1 votes in total"));
        assertEquals("1 votes in total", text(live, R.id.vote_total_tv));
        assertFalse(poll.get("open").getAsBoolean());
    }

    /** Vera, whom the host made a moderator, in the host's room with Olga. */
    private LiveAudienceActivity moderate() throws Exception {
        hana = room.user("5550100", "Hana", "Host");
        channelId = room.goLive(hana, "Morning run").channelId;
        olga = room.user("5550102", "Olga", "Other");
        room.join(olga, channelId, false);
        vera = room.user("5550101", "Vera", "Viewer");
        room.post(hana, "moderator/add", "{\"user_id\":\"" + vera.guid + "\"}");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        TestBackend.await(() -> live.findViewById(R.id.live_game_expand).isShown());
        return live;
    }

    /**
     * Reads the current text of the view with this id; a view that is not a TextView fails with
     * ClassCastException.
     */
    private static String text(LiveAudienceActivity live, int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }
}
