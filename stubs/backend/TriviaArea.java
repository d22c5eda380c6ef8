// Stands in for the app's backend, which can't be had here: the trivia game of a trivia live.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A live is a trivia live by its own data, as the service's staff set it up: is_trivia_game 1 and
 * trivia_questions [{question, options (texts), answer (the right one's text), stage (1, or 2 for
 * the tiebreakers)}], and how long the game waits for players before its first question
 * (trivia_ready_seconds, 180 if not set; the app counts three minutes from three_minutes_countdown,
 * so the wait is told by moving that time back). Its view carries the game as the viewer sees it
 * (trivia_game: TriviaEntity with user_type 0 not joined, 1 playing, 2 out or watching,
 * show_protocol, miss_trivia_game, user_count the players still in), not the questions.
 * <p>
 * The host (or a moderator) runs it, all with channel_id: trivia-game/start-countdown {question_id
 * 0} starts the wait (op 540 type 2), with a question's id asks it: it closes end_time (10 s, a
 * tiebreaker 14 s) and the room hears it (type 1 for the host, type 8 for viewers);
 * trivia-game/get-next-question -> the question to ask next with phase_state 0, the counts of the
 * last one (correct_count, error_count) and the players still in (user_count); phase_state 2 when
 * stage 1 ends with several players in (the next is a tiebreaker), 1 when the game has its winner;
 * trivia-game/next-stage: the tiebreakers start (type 5); trivia-game/publish-answer {question_id}:
 * those who answered wrong, or not at all, are out (unless nobody was right) and the room hears the
 * result (type 3, then type 6 with the count); trivia-game/winner-list -> TriviaWinnerResult (the
 * players in, the fastest first; win_reason 5 when answer time decides); trivia-game/announce-winner:
 * the game is over and the room hears its winner (type 4). A viewer joins on agreeing to the terms:
 * trivia-game/join -> {user_type}: 1 before the first question is asked, else 2 (too late, watching);
 * trivia-game/submit-answer {question_id, option_id, submit_time} -> {user_type}, once per question
 * while it is open (the host may publish at once when all players answered: type 7);
 * trivia-game/lost-reason -> TriviaLoseReason {lost_reason (1 wrong, 2 no answer, 5 answer time, 6
 * joined late), join_time, cost_time}; trivia-game/player-list and trivia-game/loser-list {page,
 * page_size} -> TriviaPlayerList of the players in and out, with player_total and loser_total.
 */
class TriviaArea implements Area {
    static final int OP_TRIVIA = 540;
    private static final long PICK_MILLIS = 10_000L;
    private static final long TIEBREAKER_READY_MILLIS = 4_000L;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("trivia-game/start-countdown", true, call -> {
            JsonObject game = run(state, call);
            JsonObject reply = new JsonObject();
            int questionId = call.optInt("question_id", 0);
            if (questionId == 0) {
                JsonObject live = RoomArea.live(state, call);
                int ready = live.has("trivia_ready_seconds") ? live.get("trivia_ready_seconds").getAsInt() : 180;
                game.addProperty("three_minutes_countdown", System.currentTimeMillis() - (180 - ready) * 1000L);
                reply.add("three_minutes_countdown", game.get("three_minutes_countdown"));
                post(call, 2, reply.deepCopy());
                return reply;
            }
            int next = next(state, call, game);
            if (next < 0 || questions(game).get(next).getAsJsonObject().get("question_id").getAsInt() != questionId) {
                throw new Failure(Backend.FAILED, "This is not the next question");
            }
            JsonObject question = questions(game).get(next).getAsJsonObject();
            settle(state, call, game);
            int stage = question.get("stage").getAsInt();
            game.addProperty("asked", next);
            game.addProperty("stage", stage);
            game.addProperty("settled", false);
            game.addProperty("end_time", System.currentTimeMillis() + PICK_MILLIS + (stage == 1 ? 0 : TIEBREAKER_READY_MILLIS));
            reply.add("end_time", game.get("end_time"));
            post(call, 1, asked(state, call, game));
            post(call, 8, asked(state, call, game));
            return reply;
        });
        backend.serve("trivia-game/get-next-question", true, call -> {
            JsonObject game = run(state, call);
            List<JsonObject> in = remaining(state, call, game);
            int next = next(state, call, game);
            int asked = game.get("asked").getAsInt();
            // A question is due while there is one and the game has no winner yet (one player left).
            boolean due = next >= 0 && (asked < 0 || in.size() != 1);
            JsonObject entity = due ? question(game, questions(game).get(next).getAsJsonObject())
                    : asked >= 0 ? question(game, questions(game).get(asked).getAsJsonObject()) : new JsonObject();
            entity.addProperty("phase_state", !due ? 1 : entity.get("stage").getAsInt() == 1 ? 0 : 2);
            if (asked >= 0) {
                JsonObject last = questions(game).get(asked).getAsJsonObject();
                int right = 0;
                int wrong = 0;
                for (JsonObject player : players(state, call)) {
                    JsonElement pick = player.getAsJsonObject("answers").get(last.get("question_id").getAsString());
                    if (pick != null && pick.getAsInt() == last.get("answer_id").getAsInt()) right++;
                    else if (pick != null) wrong++;
                }
                entity.addProperty("correct_count", right);
                entity.addProperty("error_count", wrong);
            }
            entity.addProperty("user_count", in.size());
            return entity;
        });
        backend.serve("trivia-game/next-stage", true, call -> {
            JsonObject game = run(state, call);
            int next = next(state, call, game);
            if (next < 0 || game.get("stage").getAsInt() != 1
                    || questions(game).get(next).getAsJsonObject().get("stage").getAsInt() != 2) {
                throw new Failure(Backend.FAILED, "No tiebreaker is due");
            }
            game.addProperty("stage", 2);
            JsonObject tie = counted(state, call, remaining(state, call, game));
            tie.addProperty("stage", 2);
            post(call, 5, tie.deepCopy());
            return tie;
        });
        backend.serve("trivia-game/publish-answer", true, call -> {
            JsonObject game = run(state, call);
            int asked = game.get("asked").getAsInt();
            JsonObject question = asked < 0 ? null : questions(game).get(asked).getAsJsonObject();
            if (question == null || question.get("question_id").getAsInt() != call.optInt("question_id", 0)) {
                throw new Failure(Backend.FAILED, "This question hasn't been asked");
            }
            settle(state, call, game);
            JsonObject result = counted(state, call, remaining(state, call, game));
            JsonObject shown = question(game, question);
            for (String key : shown.keySet()) result.add(key, shown.get(key));
            for (JsonElement option : result.getAsJsonArray("option")) {
                int picked = 0;
                for (JsonObject player : players(state, call)) {
                    JsonElement pick = player.getAsJsonObject("answers").get(question.get("question_id").getAsString());
                    if (pick != null && pick.getAsInt() == option.getAsJsonObject().get("option_id").getAsInt()) picked++;
                }
                option.getAsJsonObject().addProperty("count", picked);
                option.getAsJsonObject().addProperty("is_correct",
                        option.getAsJsonObject().get("option_id").equals(question.get("answer_id")));
            }
            int next = next(state, call, game);
            result.addProperty("is_draw", result.get("user_count").getAsInt() > 1 && next >= 0
                    && questions(game).get(next).getAsJsonObject().get("stage").getAsInt() == 2 ? 1 : 0);
            post(call, 3, result);
            post(call, 6, counted(state, call, remaining(state, call, game)));
            return null;
        });
        backend.serve("trivia-game/winner-list", true, call -> {
            JsonObject game = run(state, call);
            List<JsonObject> in = fastestFirst(remaining(state, call, game));
            JsonObject result = counted(state, call, in);
            JsonArray list = new JsonArray();
            for (JsonObject player : in) list.add(player(state, player));
            result.add("list", list);
            result.addProperty("correct_count", in.size());
            result.addProperty("win_reason", in.size() > 1 && next(state, call, game) < 0 ? 5 : 1);
            result.addProperty("draw_type", in.size() > 1 ? 1 : 0);
            return result;
        });
        backend.serve("trivia-game/announce-winner", true, call -> {
            JsonObject game = run(state, call);
            settle(state, call, game);
            List<JsonObject> in = fastestFirst(remaining(state, call, game));
            if (in.isEmpty()) {
                throw new Failure(Backend.FAILED, "Nobody is left in the game");
            }
            int reason = in.size() > 1 ? 5 : 1;
            for (JsonObject player : in) {
                if (player != in.get(0)) player.addProperty("out", true);
                player.addProperty("lost_reason", reason);
            }
            game.addProperty("over", true);
            JsonObject over = counted(state, call, players(state, call));
            over.add("winner", player(state, in.get(0)));
            JsonObject live = RoomArea.live(state, call);
            over.add("email_address", UserArea.user(state, live.get("user_id").getAsString()).info.get("email"));
            post(call, 4, over);
            return null;
        });
        backend.serve("trivia-game/join", true, call -> {
            JsonObject game = game(state, call);
            if (game.get("over").getAsBoolean()) {
                throw new Failure(Backend.FAILED, "This trivia game is over");
            }
            State.Room room = state.room(call.string("channel_id"));
            JsonObject player = room.triviaPlayers.get(call.user.guid());
            if (player == null) {
                player = new JsonObject();
                player.addProperty("guid", call.user.guid());
                player.addProperty("join_time", System.currentTimeMillis());
                player.addProperty("cost_time", 0f);
                player.add("answers", new JsonObject());
                boolean late = game.get("asked").getAsInt() >= 0;
                player.addProperty("out", late);
                player.addProperty("lost_reason", late ? 6 : 0);
                room.triviaPlayers.put(call.user.guid(), player);
                post(call, 6, counted(state, call, remaining(state, call, game)));
            }
            return userType(player);
        });
        backend.serve("trivia-game/submit-answer", true, call -> {
            JsonObject game = game(state, call);
            JsonObject player = state.room(call.string("channel_id")).triviaPlayers.get(call.user.guid());
            int asked = game.get("asked").getAsInt();
            JsonObject question = asked < 0 ? null : questions(game).get(asked).getAsJsonObject();
            if (question == null || question.get("question_id").getAsInt() != call.optInt("question_id", 0)
                    || game.get("settled").getAsBoolean()) {
                throw new Failure(Backend.FAILED, "This question is closed");
            }
            if (player == null || player.get("out").getAsBoolean()) {
                return player == null ? userType(null) : userType(player);
            }
            JsonObject answers = player.getAsJsonObject("answers");
            if (answers.has(question.get("question_id").getAsString())) {
                throw new Failure(Backend.FAILED, "You answered already");
            }
            answers.addProperty(question.get("question_id").getAsString(), call.optInt("option_id", 0));
            long opened = game.get("end_time").getAsLong() - PICK_MILLIS;
            long submitted = (long) Double.parseDouble(call.optString("submit_time", String.valueOf(System.currentTimeMillis())));
            player.addProperty("answer_time", Math.max(0, submitted - opened) / 1000f);
            boolean all = true;
            for (JsonObject other : players(state, call)) {
                all &= other.get("out").getAsBoolean() || other.getAsJsonObject("answers").has(question.get("question_id").getAsString());
            }
            if (all) post(call, 7, new JsonObject());
            return userType(player);
        });
        backend.serve("trivia-game/lost-reason", true, call -> {
            game(state, call);
            JsonObject player = state.room(call.string("channel_id")).triviaPlayers.get(call.user.guid());
            JsonObject reason = new JsonObject();
            reason.addProperty("lost_reason", player == null ? 0 : player.get("lost_reason").getAsInt());
            reason.addProperty("join_time", player == null ? 0 : player.get("join_time").getAsLong());
            reason.addProperty("cost_time", player == null ? 0 : player.get("cost_time").getAsFloat());
            return reason;
        });
        backend.serve("trivia-game/player-list", true, call -> playerList(state, call, false));
        backend.serve("trivia-game/loser-list", true, call -> playerList(state, call, true));
    }

    /** The trivia game as the viewer sees it in a trivia live's view; a live whose game is over is no longer one. */
    static void addRoomFields(State state, JsonObject live, State.Account viewer, JsonObject view) {
        view.remove("trivia_questions");
        if (!live.has("is_trivia_game") || live.get("is_trivia_game").getAsInt() != 1) return;
        String channelId = live.get("channel_id").getAsString();
        JsonObject game = game(state, live);
        if (game.get("over").getAsBoolean()) {
            view.addProperty("is_trivia_game", 0);
            return;
        }
        JsonObject player = state.room(channelId).triviaPlayers.get(viewer.guid());
        int asked = game.get("asked").getAsInt();
        JsonObject trivia = new JsonObject();
        if (asked >= 0 && !game.get("settled").getAsBoolean()) {
            JsonObject question = questions(game).get(asked).getAsJsonObject();
            trivia = question(game, question);
            JsonElement pick = player == null ? null : player.getAsJsonObject("answers").get(question.get("question_id").getAsString());
            trivia.addProperty("select_question", question.get("question_id").getAsInt());
            trivia.addProperty("select_option", pick == null ? 0 : pick.getAsInt());
        } else {
            trivia.addProperty("serial_number", asked < 0 ? 0 : question(game, questions(game).get(asked).getAsJsonObject()).get("serial_number").getAsInt());
        }
        trivia.add("three_minutes_countdown", game.get("three_minutes_countdown"));
        trivia.addProperty("user_type", userType(player).get("user_type").getAsInt());
        trivia.addProperty("show_protocol", player == null && RoomArea.role(state, live, viewer) == RoomArea.ROLE_VIEWER ? 1 : 0);
        trivia.addProperty("miss_trivia_game", player == null && asked >= 0 ? 1 : 0);
        int in = 0;
        for (JsonObject each : state.room(channelId).triviaPlayers.values()) if (!each.get("out").getAsBoolean()) in++;
        trivia.addProperty("user_count", in);
        view.add("trivia_game", trivia);
    }

    /** The live's game, set up from its questions on first use. */
    private static JsonObject game(State state, Call call) throws Failure {
        JsonObject live = RoomArea.live(state, call);
        if (!live.has("is_trivia_game") || live.get("is_trivia_game").getAsInt() != 1) {
            throw new Failure(Backend.FAILED, "This live has no trivia game");
        }
        return game(state, live);
    }

    private static JsonObject game(State state, JsonObject live) {
        State.Room room = state.room(live.get("channel_id").getAsString());
        if (room.trivia == null) {
            JsonArray questions = new JsonArray();
            for (int stage = 1; stage <= 2; stage++) {
                for (JsonElement element : live.getAsJsonArray("trivia_questions")) {
                    JsonObject given = element.getAsJsonObject();
                    if ((given.has("stage") ? given.get("stage").getAsInt() : 1) != stage) continue;
                    JsonObject question = new JsonObject();
                    question.addProperty("question_id", state.nextId());
                    question.add("question", given.get("question"));
                    question.addProperty("stage", stage);
                    JsonArray options = new JsonArray();
                    for (JsonElement text : given.getAsJsonArray("options")) {
                        JsonObject option = new JsonObject();
                        option.addProperty("option_id", options.size() + 1);
                        option.add("content", text);
                        if (text.equals(given.get("answer"))) question.add("answer_id", option.get("option_id"));
                        options.add(option);
                    }
                    question.add("option", options);
                    questions.add(question);
                }
            }
            room.trivia = new JsonObject();
            room.trivia.add("questions", questions);
            room.trivia.addProperty("three_minutes_countdown", 0);
            room.trivia.addProperty("asked", -1);
            room.trivia.addProperty("settled", true);
            room.trivia.addProperty("stage", 1);
            room.trivia.addProperty("end_time", 0);
            room.trivia.addProperty("over", false);
        }
        return room.trivia;
    }

    /** The game of a live the caller hosts or moderates, while it is not over. */
    private static JsonObject run(State state, Call call) throws Failure {
        JsonObject game = game(state, call);
        if (RoomArea.role(state, RoomArea.live(state, call), call.user) == RoomArea.ROLE_VIEWER) {
            throw new Failure(Backend.FAILED, "Only the host runs the trivia game");
        }
        if (game.get("over").getAsBoolean()) {
            throw new Failure(Backend.FAILED, "This trivia game is over");
        }
        return game;
    }

    private static JsonArray questions(JsonObject game) {
        return game.getAsJsonArray("questions");
    }

    private static List<JsonObject> players(State state, Call call) throws Failure {
        return new ArrayList<>(state.room(call.string("channel_id")).triviaPlayers.values());
    }

    /**
     * The index of the question to ask next, or -1: the next of the stage, or the first
     * tiebreaker once stage 1 is over with several players in.
     */
    private static int next(State state, Call call, JsonObject game) throws Failure {
        int next = game.get("asked").getAsInt() + 1;
        if (next >= questions(game).size()) return -1;
        int stage = questions(game).get(next).getAsJsonObject().get("stage").getAsInt();
        return stage == game.get("stage").getAsInt() || remaining(state, call, game).size() > 1 ? next : -1;
    }

    /** The players still in, counting the last question's answers even before it is published. */
    private static List<JsonObject> remaining(State state, Call call, JsonObject game) throws Failure {
        List<JsonObject> in = new ArrayList<>();
        for (JsonObject player : players(state, call)) if (!player.get("out").getAsBoolean()) in.add(player);
        if (game.get("settled").getAsBoolean()) return in;
        List<JsonObject> right = right(game, in);
        return right.isEmpty() ? in : right;
    }

    private static List<JsonObject> right(JsonObject game, List<JsonObject> players) {
        JsonObject question = questions(game).get(game.get("asked").getAsInt()).getAsJsonObject();
        List<JsonObject> right = new ArrayList<>();
        for (JsonObject player : players) {
            JsonElement pick = player.getAsJsonObject("answers").get(question.get("question_id").getAsString());
            if (pick != null && pick.equals(question.get("answer_id"))) right.add(player);
        }
        return right;
    }

    /** Closes the question asked: those who answered wrong or not at all are out, unless nobody was right. */
    private static void settle(State state, Call call, JsonObject game) throws Failure {
        if (game.get("settled").getAsBoolean()) return;
        game.addProperty("settled", true);
        List<JsonObject> in = new ArrayList<>();
        for (JsonObject player : players(state, call)) if (!player.get("out").getAsBoolean()) in.add(player);
        List<JsonObject> right = right(game, in);
        String questionId = questions(game).get(game.get("asked").getAsInt()).getAsJsonObject().get("question_id").getAsString();
        for (JsonObject player : in) {
            if (right.contains(player)) {
                player.addProperty("cost_time", player.get("cost_time").getAsFloat() + player.get("answer_time").getAsFloat());
            } else if (!right.isEmpty()) {
                player.addProperty("out", true);
                player.addProperty("lost_reason", player.getAsJsonObject("answers").has(questionId) ? 1 : 2);
            }
        }
    }

    /** The question as the app shows it: its options without the answer, its number in its stage. */
    private static JsonObject question(JsonObject game, JsonObject question) {
        JsonObject shown = question.deepCopy();
        shown.remove("answer_id");
        int serial = 0;
        int total = 0;
        for (JsonElement each : questions(game)) {
            int stage = each.getAsJsonObject().get("stage").getAsInt();
            if (stage == 1) total++;
            if (stage == question.get("stage").getAsInt() && each.getAsJsonObject().get("question_id").getAsInt()
                    <= question.get("question_id").getAsInt()) serial++;
        }
        shown.addProperty("serial_number", serial);
        shown.addProperty("total", total);
        shown.add("end_time", game.get("end_time"));
        return shown;
    }

    private static JsonObject asked(State state, Call call, JsonObject game) throws Failure {
        JsonObject asked = question(game, questions(game).get(game.get("asked").getAsInt()).getAsJsonObject());
        asked.addProperty("user_count", remaining(state, call, game).size());
        return asked;
    }

    /** user_count and user_avatars of these players. */
    private static JsonObject counted(State state, Call call, List<JsonObject> players) throws Failure {
        JsonObject counted = new JsonObject();
        JsonArray avatars = new JsonArray();
        for (JsonObject player : players) {
            avatars.add(UserArea.user(state, player.get("guid").getAsString()).info.get("avatar_small"));
        }
        counted.addProperty("user_count", players.size());
        counted.add("user_avatars", avatars);
        return counted;
    }

    private static List<JsonObject> fastestFirst(List<JsonObject> players) {
        players.sort(Comparator.comparingDouble(player -> player.get("cost_time").getAsFloat()));
        return players;
    }

    /** The player as TriviaPlayer: the user's public fields, its join and answer times. */
    private static JsonObject player(State state, JsonObject player) throws Failure {
        JsonObject shown = state.publicInfo(UserArea.user(state, player.get("guid").getAsString()), null);
        shown.add("join_time", player.get("join_time"));
        shown.add("cost_time", player.get("cost_time"));
        return shown;
    }

    private static JsonObject userType(JsonObject player) {
        JsonObject type = new JsonObject();
        type.addProperty("user_type", player == null ? 0 : player.get("out").getAsBoolean() ? 2 : 1);
        return type;
    }

    private static JsonObject playerList(State state, Call call, boolean out) throws Failure {
        game(state, call);
        JsonObject live = RoomArea.live(state, call);
        List<State.Account> listed = new ArrayList<>();
        int in = 0;
        for (JsonObject player : players(state, call)) {
            if (!player.get("out").getAsBoolean()) in++;
            if (player.get("out").getAsBoolean() == out) listed.add(UserArea.user(state, player.get("guid").getAsString()));
        }
        JsonObject page = UserArea.page(state, call, listed);
        for (JsonElement user : page.getAsJsonArray("list")) {
            user.getAsJsonObject().addProperty("user_id", user.getAsJsonObject().get("guid").getAsString());
            user.getAsJsonObject().addProperty("query_role", RoomArea.role(state, live, UserArea.user(state,
                    user.getAsJsonObject().get("guid").getAsString())));
        }
        page.addProperty("player_total", in);
        page.addProperty("loser_total", players(state, call).size() - in);
        return page;
    }

    private static void post(Call call, int type, JsonObject body) throws Failure {
        body.addProperty("type", type);
        RoomArea.post(call.string("channel_id"), OP_TRIVIA, body);
    }
}
