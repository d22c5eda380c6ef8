// Stands in for the app's backend, which can't be had here: paid battles in a live, where viewers
// vote for the players with coins, and the list of a paid live's buyers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A live has at most one battle (State.Room.battle), made and run by its host or moderators; the
 * room hears each change as op 550 {type, battleId, title, userList, totalVotes, showVote,
 * closeTime, publishResult}:
 * paid-battle/create {channelId, title, battleList (guids), showVote}: type 1;
 * paid-battle/tiebreaker {channelId}: the last votes until closeTime (now + State.tiebreakMillis),
 * type 2; when it runs out, a tie between the first two players (with votes) runs it again (type 9), else the
 * result may be published (type 5);
 * paid-battle/publish-result {channelId}: votes end, everyone sees the score (type 3);
 * paid-battle/show-score {channelId, showVote}: viewers see the score or not (type 6);
 * paid-battle/close {channelId}: the battle is gone (type 8);
 * paid-battle/member-list {channelId} -> the players (BattleUserSocial) with their votes;
 * paid-battle/send-gift {channelId, battleId, userId, votes} -> SendGiftResult {coin}: a vote costs
 * VOTE_COINS, taken from the voter as gift/send takes a gift's price (a balance that doesn't cover
 * them is refused) and given to the host as diamonds; the room hears who voted (type 7) and the
 * new score (type 4).
 * search/paid-user {channel_id, action, query, page, page_size} -> FocusList: the live's ticket
 * buyers (action "paid") or its host's followers (else), for its host and moderators.
 */
class BattleArea implements Area {
    static final int OP_BATTLE = 550;
    static final int VOTE_COINS = 5;
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "battle-timer");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("paid-battle/create", true, call -> {
            JsonObject live = managed(state, call);
            State.Room room = state.room(live.get("channel_id").getAsString());
            if (room.battle != null) {
                throw new Failure(Backend.FAILED, "A battle is already running");
            }
            JsonElement picked = call.body.get("battleList");
            if (picked == null || !picked.isJsonArray() || picked.getAsJsonArray().size() < 2) {
                throw new Failure(Backend.FAILED, "Pick at least two players");
            }
            JsonArray players = new JsonArray();
            for (JsonElement guid : picked.getAsJsonArray()) {
                JsonObject info = UserArea.user(state, guid.getAsString()).info;
                JsonObject player = new JsonObject();
                for (String field : new String[]{"guid", "username", "first_name", "last_name", "avatar",
                        "avatar_small", "intro", "instagram", "youtube", "spotify"}) {
                    player.add(field, info.get(field));
                }
                player.addProperty("votes", 0);
                player.addProperty("votePercent", 0);
                players.add(player);
            }
            JsonObject battle = new JsonObject();
            battle.addProperty("battleId", "b" + state.nextId());
            battle.addProperty("title", call.optString("title", ""));
            battle.add("userList", players);
            battle.addProperty("totalVotes", 0);
            battle.addProperty("showVote", call.optInt("showVote", 0));
            battle.addProperty("closeTime", 0L);
            battle.addProperty("publishResult", 0);
            room.battle = battle;
            tell(live, battle, 1);
            return null;
        });
        backend.serve("paid-battle/tiebreaker", true, call -> {
            JsonObject live = managed(state, call);
            JsonObject battle = battle(state, live);
            if (battle.get("closeTime").getAsLong() != 0) {
                throw new Failure(Backend.FAILED, "The tiebreaker has already run");
            }
            runTiebreaker(state, live, battle, 2);
            return null;
        });
        backend.serve("paid-battle/publish-result", true, call -> {
            JsonObject live = managed(state, call);
            JsonObject battle = battle(state, live);
            if (battle.get("closeTime").getAsLong() > System.currentTimeMillis()) {
                throw new Failure(Backend.FAILED, "The tiebreaker is still running");
            }
            battle.addProperty("publishResult", 1);
            battle.addProperty("showVote", 1);
            tell(live, battle, 3);
            return null;
        });
        backend.serve("paid-battle/show-score", true, call -> {
            JsonObject live = managed(state, call);
            JsonObject battle = battle(state, live);
            battle.addProperty("showVote", call.optInt("showVote", 0));
            tell(live, battle, 6);
            return null;
        });
        backend.serve("paid-battle/close", true, call -> {
            JsonObject live = managed(state, call);
            JsonObject battle = battle(state, live);
            state.room(live.get("channel_id").getAsString()).battle = null;
            tell(live, battle, 8);
            return null;
        });
        backend.serve("paid-battle/member-list", true, call -> battle(state, live(state, call)).get("userList"));
        backend.serve("paid-battle/send-gift", true, call -> {
            JsonObject live = live(state, call);
            JsonObject battle = battle(state, live);
            long closeTime = battle.get("closeTime").getAsLong();
            if (!battle.get("battleId").getAsString().equals(call.optString("battleId", ""))
                    || battle.get("publishResult").getAsInt() == 1
                    || (closeTime != 0 && closeTime <= System.currentTimeMillis())) {
                throw new Failure(Backend.FAILED, "The votes for this battle have ended");
            }
            JsonObject player = null;
            for (JsonElement candidate : battle.getAsJsonArray("userList")) {
                if (candidate.getAsJsonObject().get("guid").getAsString().equals(call.optString("userId", ""))) {
                    player = candidate.getAsJsonObject();
                }
            }
            if (player == null) {
                throw new Failure(Backend.FAILED, "This player isn't in the battle");
            }
            int votes = call.optInt("votes", 0);
            if (votes < 1) {
                throw new Failure(Backend.FAILED, "Vote at least once");
            }
            long price = (long) votes * VOTE_COINS;
            JsonObject info = call.user.info;
            long balance = Long.parseLong(info.get("u_coin").getAsString());
            if (balance < price) {
                throw new Failure(Backend.FAILED, "Not enough coins");
            }
            info.addProperty("u_coin", String.valueOf(balance - price));
            JsonObject host = UserArea.user(state, live.get("user_id").getAsString()).info;
            host.addProperty("receive_diamond", String.valueOf(Long.parseLong(host.get("receive_diamond").getAsString()) + price));
            player.addProperty("votes", player.get("votes").getAsInt() + votes);
            int total = battle.get("totalVotes").getAsInt() + votes;
            battle.addProperty("totalVotes", total);
            for (JsonElement each : battle.getAsJsonArray("userList")) {
                each.getAsJsonObject().addProperty("votePercent", each.getAsJsonObject().get("votes").getAsFloat() / total);
            }
            JsonObject vote = new JsonObject();
            vote.addProperty("battleId", battle.get("battleId").getAsString());
            vote.addProperty("type", 7);
            JsonObject voter = new JsonObject();
            for (String field : new String[]{"guid", "username", "avatar_small"}) voter.add(field, info.get(field));
            vote.add("user", voter);
            vote.add("toUser", player);
            vote.addProperty("votes", votes);
            RoomArea.post(live.get("channel_id").getAsString(), OP_BATTLE, vote);
            tell(live, battle, 4);
            JsonObject result = new JsonObject();
            result.addProperty("coin", balance - price);
            return result;
        });
        backend.serve("search/paid-user", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            if (RoomArea.role(state, live, call.user) == RoomArea.ROLE_VIEWER) {
                throw new Failure(Backend.FAILED, "Only the host and moderators see the buyers");
            }
            String channelId = live.get("channel_id").getAsString();
            String hostId = live.get("user_id").getAsString();
            String query = call.optString("query", "").toLowerCase();
            List<State.Account> paid = new ArrayList<>();
            List<State.Account> fans = new ArrayList<>();
            List<State.Account> found = new ArrayList<>();
            boolean wantsPaid = "paid".equals(call.optString("action", ""));
            for (State.Account account : state.accounts.values()) {
                boolean isPaid = account.tickets.contains(channelId);
                boolean isFan = account.following.contains(hostId);
                if (isPaid) paid.add(account);
                if (isFan) fans.add(account);
                String names = account.info.get("username").getAsString() + " " + account.info.get("first_name").getAsString()
                        + " " + account.info.get("last_name").getAsString();
                if ((wantsPaid ? isPaid : isFan) && names.toLowerCase().contains(query)) found.add(account);
            }
            JsonObject page = UserArea.page(state, call, found);
            page.addProperty("paid_total", paid.size());
            page.addProperty("focus_total", fans.size());
            return page;
        });
    }

    /** The live's battle as its room sees it: every player's votes and what this message is (type). */
    private static void tell(JsonObject live, JsonObject battle, int type) {
        JsonObject message = battle.deepCopy();
        message.addProperty("type", type);
        RoomArea.post(live.get("channel_id").getAsString(), OP_BATTLE, message);
    }

    /** Adds the live's battle, if one runs, to the live as its room reads it. */
    static void addRoomFields(State state, JsonObject live, JsonObject view) {
        JsonObject battle = state.room(live.get("channel_id").getAsString()).battle;
        if (battle != null) view.add("battle", battle.deepCopy());
    }

    /** The last votes until closeTime; then a tie for the first place runs it again (type 9), else the result may be published. */
    private static void runTiebreaker(State state, JsonObject live, JsonObject battle, int type) {
        long millis = state.tiebreakMillis;
        battle.addProperty("closeTime", System.currentTimeMillis() + millis);
        tell(live, battle, type);
        timer.schedule(() -> {
            synchronized (state) {
                if (state.room(live.get("channel_id").getAsString()).battle != battle) return;
                List<Integer> votes = new ArrayList<>();
                for (JsonElement player : battle.getAsJsonArray("userList")) {
                    votes.add(player.getAsJsonObject().get("votes").getAsInt());
                }
                votes.sort((a, b) -> b - a);
                if (votes.get(0) > 0 && votes.get(0).equals(votes.get(1))) {
                    runTiebreaker(state, live, battle, 9);
                } else {
                    tell(live, battle, 5);
                }
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    private static JsonObject live(State state, Call call) throws Failure {
        JsonObject live = state.lives.get(call.string("channelId"));
        if (live == null) {
            throw new Failure(Backend.FAILED, "This live doesn't exist");
        }
        return live;
    }

    /** The live, if the caller runs it: its host or one of its moderators. */
    private static JsonObject managed(State state, Call call) throws Failure {
        JsonObject live = live(state, call);
        if (RoomArea.role(state, live, call.user) == RoomArea.ROLE_VIEWER) {
            throw new Failure(Backend.FAILED, "Only the host and moderators run battles");
        }
        return live;
    }

    private static JsonObject battle(State state, JsonObject live) throws Failure {
        JsonObject battle = state.room(live.get("channel_id").getAsString()).battle;
        if (battle == null) {
            throw new Failure(Backend.FAILED, "No battle is running");
        }
        return battle;
    }
}
