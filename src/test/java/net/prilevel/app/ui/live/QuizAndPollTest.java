package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A viewer answers the host's quiz and votes in its poll (job 15), the host played by the backend. */
@RunWith(RobolectricTestRunner.class)
public class QuizAndPollTest {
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
    public void aViewerAnswersAQuizAndVotesInAPollAndSeesTheResults() throws Exception {
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        UserInfoEntity olga = room.user("5550102", "Olga", "Other");
        room.join(olga, host.channelId, false);
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        TestBackend.await(() -> live.findViewById(R.id.live_request_co_host).isShown());
        String channel = "\"channel_id\":\"" + host.channelId + "\"";

        JsonObject quiz = room.post(hana, "livestream/create-quiz", "{" + channel
                + ",\"title\":\"Which way today?\",\"options\":[\"Park\",\"River\"],\"answer\":\"River\"}");
        View quizPanel = live.findViewById(R.id.quiz_layout);
        RecyclerView options = live.findViewById(R.id.quiz_list).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> quizPanel.isShown() && LiveRoom.row(options, "River") != null);
        assertEquals("Which way today?", text(live, R.id.quiz_title_tv));
        LiveRoom.tap(LiveRoom.row(options, "River"));
        LiveRoom.tap(live.findViewById(R.id.quiz_stop_title_tv));
        TestBackend.await(() -> "Answered".equals(text(live, R.id.quiz_stop_title_tv)));
        assertEquals("Answered", text(live, R.id.quiz_stop_title_tv));
        int quizId = quiz.get("quiz_id").getAsInt();
        int park = quiz.getAsJsonArray("options").get(0).getAsJsonObject().get("id").getAsInt();
        room.post(olga, "livestream/quiz", "{" + channel + ",\"quiz_id\":" + quizId + ",\"id\":" + park + "}");

        room.post(hana, "livestream/close-quiz", "{" + channel + ",\"quiz_id\":" + quizId + "}");
        LiveRoom.awaitDrawn(() -> LiveRoom.row(options, "River").findViewById(R.id.item_quiz_option_right).isShown());
        assertTrue(LiveRoom.texts(LiveRoom.row(options, "River")).contains("1"));
        assertTrue(LiveRoom.texts(LiveRoom.row(options, "Park")).contains("1"));
        assertEquals(View.GONE, LiveRoom.row(options, "Park").findViewById(R.id.item_quiz_option_right).getVisibility());

        JsonObject poll = room.post(hana, "livestream/create-vote", "{" + channel
                + ",\"title\":\"Who runs faster?\",\"options\":[\"" + hana.guid + "\",\"" + olga.guid + "\"]}");
        View pollPanel = live.findViewById(R.id.vote_layout);
        RecyclerView people = live.findViewById(R.id.vote_list).findViewById(R.id.recycler_view);
        LiveRoom.awaitDrawn(() -> pollPanel.isShown() && LiveRoom.row(people, "Olga Other") != null);
        assertEquals(View.GONE, quizPanel.getVisibility());
        assertEquals("Who runs faster?", text(live, R.id.vote_title_tv));
        LiveRoom.tap(LiveRoom.row(people, "Olga Other"));
        LiveRoom.tap(live.findViewById(R.id.vote_stop_tv));
        TestBackend.await(() -> "Voted".equals(text(live, R.id.vote_stop_tv)));
        assertEquals("Voted", text(live, R.id.vote_stop_tv));
        assertEquals(Integer.valueOf(olga.id), room.backend.state.room(host.channelId).voteAnswers.get(vera.guid));

        LiveRoom.awaitDrawn(() -> LiveRoom.texts(LiveRoom.row(people, "Olga Other")).contains("1"));
        assertTrue(LiveRoom.texts(LiveRoom.row(people, "Olga Other")).contains("1"));

        room.post(hana, "livestream/close-vote", "{" + channel + ",\"vote_id\":" + poll.get("vote_id").getAsInt() + "}");
        TestBackend.await(() -> text(live, R.id.vote_stop_tv).startsWith("Ends in"));
        assertTrue(text(live, R.id.vote_stop_tv).startsWith("Ends in"));
        assertTrue(LiveRoom.texts(LiveRoom.row(people, "Olga Other")).contains("1"));
        assertTrue(LiveRoom.texts(LiveRoom.row(people, "Hana Host")).contains("0"));
    }

    private static String text(LiveAudienceActivity live, int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }
}
