// Stands in for the app's backend, which can't be had here: quizzes and polls in a live's room.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The live's host or a moderator asks the room a question: livestream/create-quiz {channel_id,
 * title, options (texts), answer (the right option's text, empty for a question without one)}
 * -> QuizListEntity {quiz_id, title, creator_guid, options {id, content, select_num, is_answer},
 * answer_id (0 without one), total_num}, and the room hears op 2100 with it; or lets it vote on
 * people: livestream/create-vote {channel_id, title, options (2 to 4 guids)} -> UserVoteListEntity
 * {vote_id, title, creator_guid, options (AudienceEntity: id, user_id, select_num), total_num}, op
 * 2200. One quiz and one poll at a time in a live: a new one takes the old one's place. Each user
 * answers once while it is open: livestream/quiz {channel_id, quiz_id, id (the option)} and
 * livestream/vote {channel_id, vote_id, id (the person's short id)} -> it as that user sees it
 * (is_answered, the pick as select), and the room hears the counts (op 2101, 2201). The host or a
 * moderator closes it: livestream/close-quiz {channel_id, quiz_id} -> the quiz with correct_user
 * (who picked the right option), livestream/close-vote {channel_id, vote_id}; the room hears the
 * result (op 2102, 2202). The join reply carries the open quiz and poll (quiz_data, vote_data).
 */
class QuizArea implements Area {
    static final int OP_QUIZ = 2100;
    static final int OP_VOTE = 2200;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("livestream/create-quiz", true, call -> {
            JsonObject live = managed(state, call);
            JsonArray texts = options(call);
            String answer = call.optString("answer", "");
            JsonObject quiz = started(state, call, "quiz_id");
            JsonArray options = new JsonArray();
            for (JsonElement text : texts) {
                JsonObject option = new JsonObject();
                option.addProperty("id", state.nextId());
                option.addProperty("content", text.getAsString());
                option.addProperty("select_num", 0);
                option.addProperty("is_answer", !answer.isEmpty() && answer.equals(text.getAsString()) ? 1 : 0);
                if (option.get("is_answer").getAsInt() == 1) quiz.add("answer_id", option.get("id"));
                options.add(option);
            }
            if (!answer.isEmpty() && !quiz.has("answer_id")) {
                throw new Failure(Backend.FAILED, "The answer must be one of the options");
            }
            if (!quiz.has("answer_id")) quiz.addProperty("answer_id", 0);
            quiz.add("options", options);
            State.Room room = state.room(live.get("channel_id").getAsString());
            room.quiz = quiz;
            room.quizAnswers.clear();
            RoomArea.post(live.get("channel_id").getAsString(), OP_QUIZ, quiz.deepCopy());
            return quiz;
        });
        backend.serve("livestream/create-vote", true, call -> {
            JsonObject live = managed(state, call);
            JsonArray guids = options(call);
            if (guids.size() > 4) {
                throw new Failure(Backend.FAILED, "A poll is between two and four people");
            }
            JsonObject vote = started(state, call, "vote_id");
            JsonArray options = new JsonArray();
            for (JsonElement guid : guids) {
                JsonObject option = RoomArea.audience(state, live, UserArea.user(state, guid.getAsString()), null);
                option.addProperty("select_num", 0);
                options.add(option);
            }
            vote.add("options", options);
            State.Room room = state.room(live.get("channel_id").getAsString());
            room.vote = vote;
            room.voteAnswers.clear();
            RoomArea.post(live.get("channel_id").getAsString(), OP_VOTE, vote.deepCopy());
            return vote;
        });
        backend.serve("livestream/quiz", true, call -> answer(state, call, "quiz_id", OP_QUIZ));
        backend.serve("livestream/vote", true, call -> answer(state, call, "vote_id", OP_VOTE));
        backend.serve("livestream/close-quiz", true, call -> close(state, call, "quiz_id", OP_QUIZ));
        backend.serve("livestream/close-vote", true, call -> close(state, call, "vote_id", OP_VOTE));
    }

    /** The open quiz and poll as the viewer sees them, in the join reply. */
    static void addRoomFields(State state, JsonObject live, State.Account viewer, JsonObject view) {
        State.Room room = state.room(live.get("channel_id").getAsString());
        if (room.quiz != null && room.quiz.get("open").getAsBoolean()) {
            view.add("quiz_data", seenBy(room.quiz, room.quizAnswers, viewer));
        }
        if (room.vote != null && room.vote.get("open").getAsBoolean()) {
            view.add("vote_data", seenBy(room.vote, room.voteAnswers, viewer));
        }
    }

    /** The live the call names, which the caller hosts or moderates. */
    private static JsonObject managed(State state, Call call) throws Failure {
        JsonObject live = RoomArea.live(state, call);
        if (RoomArea.role(state, live, call.user) == RoomArea.ROLE_VIEWER) {
            throw new Failure(Backend.FAILED, "Only the host and moderators run quizzes and polls");
        }
        return live;
    }

    private static JsonArray options(Call call) throws Failure {
        JsonElement options = call.body.get("options");
        if (call.optString("title", "").isEmpty() || options == null || !options.isJsonArray()
                || options.getAsJsonArray().size() < 2) {
            throw new Failure(Backend.FAILED, "A title and at least two options are needed");
        }
        return options.getAsJsonArray();
    }

    private static JsonObject started(State state, Call call, String idKey) {
        JsonObject started = new JsonObject();
        started.addProperty(idKey, state.nextId());
        started.addProperty("title", call.optString("title", ""));
        started.addProperty("creator_guid", call.user.guid());
        started.addProperty("total_num", 0);
        started.addProperty("is_answered", 0);
        started.addProperty("open", true);
        return started;
    }

    /** The live's quiz or poll that the call names by idKey. */
    private static JsonObject named(State state, Call call, String idKey) throws Failure {
        JsonObject live = RoomArea.live(state, call);
        State.Room room = state.room(live.get("channel_id").getAsString());
        JsonObject named = idKey.equals("quiz_id") ? room.quiz : room.vote;
        if (named == null || named.get(idKey).getAsInt() != call.optInt(idKey, 0)) {
            throw new Failure(Backend.FAILED, "No such quiz or poll in this live");
        }
        return named;
    }

    private static Object answer(State state, Call call, String idKey, int op) throws Failure {
        JsonObject asked = named(state, call, idKey);
        State.Room room = state.room(call.string("channel_id"));
        Map<String, Integer> answers = op == OP_QUIZ ? room.quizAnswers : room.voteAnswers;
        if (!asked.get("open").getAsBoolean()) {
            throw new Failure(Backend.FAILED, "This has been closed");
        }
        if (answers.containsKey(call.user.guid())) {
            throw new Failure(Backend.FAILED, "You answered already");
        }
        int picked = call.optInt("id", 0);
        JsonObject option = option(asked, picked);
        if (option == null) {
            throw new Failure(Backend.FAILED, "No such option");
        }
        answers.put(call.user.guid(), picked);
        option.addProperty("select_num", option.get("select_num").getAsInt() + 1);
        asked.addProperty("total_num", answers.size());
        RoomArea.post(call.string("channel_id"), op + 1, asked.deepCopy());
        return seenBy(asked, answers, call.user);
    }

    private static Object close(State state, Call call, String idKey, int op) throws Failure {
        JsonObject live = managed(state, call);
        JsonObject asked = named(state, call, idKey);
        asked.addProperty("open", false);
        State.Room room = state.room(live.get("channel_id").getAsString());
        if (op == OP_QUIZ) {
            JsonArray correct = new JsonArray();
            for (Map.Entry<String, Integer> answer : room.quizAnswers.entrySet()) {
                if (answer.getValue() == asked.get("answer_id").getAsInt()) {
                    correct.add(RoomArea.audience(state, live, UserArea.user(state, answer.getKey()), null));
                }
            }
            asked.add("correct_user", correct);
        }
        RoomArea.post(live.get("channel_id").getAsString(), op + 2, asked.deepCopy());
        return seenBy(asked, op == OP_QUIZ ? room.quizAnswers : room.voteAnswers, call.user);
    }

    private static JsonObject option(JsonObject asked, int id) {
        for (JsonElement option : asked.getAsJsonArray("options")) {
            if (option.getAsJsonObject().get("id").getAsInt() == id) return option.getAsJsonObject();
        }
        return null;
    }

    /** The quiz or poll with the viewer's answer: is_answered, and select on the option picked. */
    private static JsonObject seenBy(JsonObject asked, Map<String, Integer> answers, State.Account viewer) {
        JsonObject seen = asked.deepCopy();
        Integer picked = answers.get(viewer.guid());
        seen.addProperty("is_answered", picked == null ? 0 : 1);
        for (JsonElement option : seen.getAsJsonArray("options")) {
            option.getAsJsonObject().addProperty("select", picked != null && option.getAsJsonObject().get("id").getAsInt() == picked);
        }
        return seen;
    }
}
