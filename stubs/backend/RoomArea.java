// Stands in for the app's backend, which can't be had here: the live room, who is in it, what it is
// told, reports, and the room's gift settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.agora.rtm.RtmHub;

/**
 * Who is in a live's room is what the messaging service tells the backend: a user is in while a
 * member of the live's channel. Each join or leave, and each batch of likes a viewer sends to the
 * backend's messaging id (n_xdg, op 500 {like_num}), posts op 700 {audience_count, like_num} to the
 * room. Room messages go out as {ver 100, op, client_message_id, body with channel_id} from
 * RtmHub.SERVER_USER_ID: to the whole room with post, to one user with tell.
 * <p>
 * user/info (signed) {uid, channel_id} -> AudienceEntity of the user whose short id is uid;
 * livestream/viewer-info {query_id, channel_id} -> ContactEntity with the user's role in the live
 * and standing (muted, blocked: ModerationArea);
 * livestream/user-list and livestream/offline-user-list {channel_id, page, page_size} ->
 * LiveAudienceList of those in the room now (the host first) or of those who have left it;
 * user/report {channel_id, report_id, option, reason_desc}: records the report and tells the room
 * the live's report count (op 100 {report_num, content, avatar}); user/report-list {channel_id,
 * since_id} -> LiveAudienceList of the users reported in the live, for its host and moderators;
 * gift/exclusive-gift {userId} -> the guids of the gifts that host offers (none: all);
 * gift/read-message {gift_message}: the user has seen the gift tips.
 */
class RoomArea implements Area {
    static final int OP_REPORT_COUNT = 100;
    static final int OP_LIKE = 500;
    static final int OP_GIFT = 600;
    static final int OP_AUDIENCE = 700;
    static final int ROLE_HOST = 3;
    static final int ROLE_VIEWER = 4;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        RtmHub.setServer(new RtmHub.Server() {
            @Override
            public void onMemberJoined(String channelId, String userId) {
                synchronized (state) {
                    JsonObject live = state.lives.get(channelId);
                    if (live != null) {
                        state.inRoom.computeIfAbsent(channelId, id -> new LinkedHashSet<>()).add(userId);
                        state.leftRoom.computeIfAbsent(channelId, id -> new LinkedHashSet<>()).remove(userId);
                        countChanged(state, live);
                    }
                }
            }

            @Override
            public void onMemberLeft(String channelId, String userId) {
                synchronized (state) {
                    JsonObject live = state.lives.get(channelId);
                    if (live != null && state.inRoom.getOrDefault(channelId, new LinkedHashSet<>()).remove(userId)) {
                        state.leftRoom.get(channelId).add(userId);
                        countChanged(state, live);
                    }
                }
            }

            @Override
            public void onPeerMessage(String userId, String text) {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                if (message.get("op").getAsInt() != OP_LIKE) return;
                synchronized (state) {
                    for (JsonObject live : state.lives.values()) {
                        if (inRoom(state, live).contains(userId)) {
                            int likes = live.has("like_num") ? live.get("like_num").getAsInt() : 0;
                            int sent = message.getAsJsonObject("body").get("like_num").getAsInt();
                            live.addProperty("like_num", likes + sent);
                            countChanged(state, live);
                        }
                    }
                }
            }
        });
        backend.serve("user/info", true, call -> {
            call.checkSign();
            JsonObject live = live(state, call);
            int uid = call.optInt("uid", 0);
            for (State.Account account : state.accounts.values()) {
                if (account.info.get("id").getAsInt() == uid) return audience(state, live, account, call.user);
            }
            throw new Failure(Backend.FAILED, "This user doesn't exist");
        });
        backend.serve("livestream/viewer-info", true, call -> {
            JsonObject live = live(state, call);
            JsonObject contact = audience(state, live, UserArea.user(state, call.string("query_id")), call.user);
            contact.addProperty("channel_id", live.get("channel_id").getAsString());
            ModerationArea.addStanding(state, live, contact);
            return contact;
        });
        backend.serve("livestream/user-list", true, call -> {
            JsonObject live = live(state, call);
            List<String> users = new ArrayList<>(inRoom(state, live));
            // The host comes first.
            if (users.remove(live.get("user_id").getAsString())) users.add(0, live.get("user_id").getAsString());
            return audiences(state, live, call, users);
        });
        backend.serve("livestream/offline-user-list", true, call -> {
            JsonObject live = live(state, call);
            Set<String> left = state.leftRoom.getOrDefault(live.get("channel_id").getAsString(),
                    Collections.emptySet());
            JsonObject page = audiences(state, live, call, new ArrayList<>(left));
            page.addProperty("offline_user_count", left.size());
            return page;
        });
        backend.serve("user/report", true, call -> {
            JsonObject live = live(state, call);
            State.Account reported = UserArea.user(state, call.string("report_id"));
            if (reported == call.user) {
                throw new Failure(Backend.FAILED, "You can't report yourself");
            }
            JsonObject report = new JsonObject();
            report.addProperty("channel_id", live.get("channel_id").getAsString());
            report.addProperty("user_id", call.user.guid());
            report.addProperty("report_id", reported.guid());
            report.addProperty("option", call.optInt("option", 0));
            report.addProperty("reason_desc", call.optString("reason_desc", ""));
            state.reports.add(report);
            JsonObject count = new JsonObject();
            long reportsInLive = state.reports.stream()
                    .filter(made -> made.get("channel_id").equals(report.get("channel_id"))).count();
            count.addProperty("report_num", reportsInLive);
            count.addProperty("content", "@" + call.user.info.get("username").getAsString() + " reported @"
                    + reported.info.get("username").getAsString());
            count.addProperty("avatar", call.user.info.get("avatar_small").getAsString());
            post(live.get("channel_id").getAsString(), OP_REPORT_COUNT, count);
            return null;
        });
        backend.serve("user/report-list", true, call -> {
            JsonObject live = live(state, call);
            if (role(state, live, call.user) == ROLE_VIEWER) {
                throw new Failure(Backend.FAILED, "Only the host and moderators see the reports");
            }
            List<String> reported = new ArrayList<>(reportedIn(state, live));
            String sinceId = call.optString("since_id", "");
            int from = sinceId.isEmpty() ? 0 : reported.indexOf(sinceId) + 1;
            int to = Math.min(reported.size(), from + 20);
            JsonObject page = new JsonObject();
            page.add("list", audiences(state, live, reported.subList(from, to), call.user));
            page.addProperty("total", reported.size());
            page.addProperty("since_id", to < reported.size() ? reported.get(to - 1) : "");
            return page;
        });
        backend.serve("gift/exclusive-gift", true,
                call -> state.exclusiveGifts.getOrDefault(call.optString("userId", ""), Collections.emptyList()));
        backend.serve("gift/read-message", true, call -> {
            call.user.info.addProperty("gift_message", call.optInt("gift_message", 1));
            return null;
        });
    }

    /**
     * Adds to the live's view what its room reads: the host's short id (its video uid), the
     * viewer's role, a fresh video token, whether the viewer holds a ticket, the backend's
     * messaging id for likes, and the pinned link, ticket price, trivia game and battle it has.
     */
    static void addRoomFields(State state, JsonObject live, State.Account viewer, JsonObject view) throws Failure {
        String channelId = live.get("channel_id").getAsString();
        view.addProperty("short_id", UserArea.user(state, live.get("user_id").getAsString()).info.get("id").getAsInt());
        view.addProperty("my_role", role(state, live, viewer));
        view.addProperty("channel_key", state.newSecret());
        view.addProperty("ticket_purchased", viewer.tickets.contains(channelId) ? 1 : 0);
        view.addProperty("n_xdg", RtmHub.SERVER_USER_ID);
        String price = live.has("ticket_product_id") ? OrderArea.ticketPrice(live.get("ticket_product_id").getAsString()) : null;
        if (!view.has("ticket_price")) view.addProperty("ticket_price", price == null ? "" : price);
        if (!view.has("is_trivia_game")) view.addProperty("is_trivia_game", 0);
        for (String absent : new String[]{"share_url", "trivia_game", "battle"}) {
            if (!view.has(absent)) view.add(absent, JsonNull.INSTANCE);
        }
        QuizArea.addRoomFields(state, live, viewer, view);
        ModerationArea.addRoomFields(state, live, viewer, view);
        BattleArea.addRoomFields(state, live, view);
        TriviaArea.addRoomFields(state, live, viewer, view);
    }

    /** Posts a room message from the backend to everyone in the live's channel (a list body goes as it is). */
    static void post(String channelId, int op, JsonElement body) {
        RtmHub.postChannelMessage(channelId, message(channelId, op, body));
    }

    /** Sends a room message from the backend to one user only. */
    static void tell(String guid, String channelId, int op, JsonObject body) {
        RtmHub.postPeerMessage(guid, message(channelId, op, body));
    }

    /** The host's role is 3, its moderators' 1; everyone else watches (4). */
    static int role(State state, JsonObject live, State.Account user) {
        String host = live.get("user_id").getAsString();
        return host.equals(user.guid()) ? ROLE_HOST
                : state.accounts.get(host).moderators.contains(user.guid()) ? ModeratorArea.ROLE_MODERATOR : ROLE_VIEWER;
    }

    private static String message(String channelId, int op, JsonElement body) {
        JsonObject message = new JsonObject();
        message.addProperty("ver", 100);
        message.addProperty("op", op);
        message.addProperty("client_message_id", String.valueOf(System.nanoTime()));
        if (body.isJsonObject()) body.getAsJsonObject().addProperty("channel_id", channelId);
        message.add("body", body);
        return message.toString();
    }

    private static Set<String> inRoom(State state, JsonObject live) {
        return state.inRoom.getOrDefault(live.get("channel_id").getAsString(), Collections.emptySet());
    }

    /** The live's audience count (those in the room but the host) changed: the room hears it and the likes. */
    private static void countChanged(State state, JsonObject live) {
        Set<String> users = inRoom(state, live);
        int count = users.size() - (users.contains(live.get("user_id").getAsString()) ? 1 : 0);
        live.addProperty("audience_count", count);
        JsonObject body = new JsonObject();
        body.addProperty("audience_count", count);
        body.addProperty("like_num", live.has("like_num") ? live.get("like_num").getAsInt() : 0);
        post(live.get("channel_id").getAsString(), OP_AUDIENCE, body);
    }

    private static Set<String> reportedIn(State state, JsonObject live) {
        Set<String> reported = new LinkedHashSet<>();
        for (JsonObject report : state.reports) {
            if (report.get("channel_id").equals(live.get("channel_id"))) {
                reported.add(report.get("report_id").getAsString());
            }
        }
        return reported;
    }

    static JsonObject live(State state, Call call) throws Failure {
        JsonObject live = state.lives.get(call.string("channel_id"));
        if (live == null) {
            throw new Failure(Backend.FAILED, "This live doesn't exist");
        }
        return live;
    }

    /** The user as the viewer sees it in the live: with its short id, its guid as user_id and its role. */
    static JsonObject audience(State state, JsonObject live, State.Account user, State.Account viewer) {
        JsonObject audience = state.publicInfo(user, viewer);
        audience.addProperty("user_id", user.guid());
        audience.addProperty("query_role", role(state, live, user));
        return audience;
    }

    private static JsonArray audiences(State state, JsonObject live, List<String> guids, State.Account viewer)
            throws Failure {
        JsonArray list = new JsonArray();
        for (String guid : guids) {
            list.add(audience(state, live, UserArea.user(state, guid), viewer));
        }
        return list;
    }

    /** The page the call asks for (page from 1, page_size), as LiveAudienceList reads it. */
    private static JsonObject audiences(State state, JsonObject live, Call call, List<String> guids) throws Failure {
        int page = Math.max(call.optInt("page", 1), 1);
        int size = Math.max(call.optInt("page_size", 20), 1);
        int from = Math.min(guids.size(), (page - 1) * size);
        JsonArray list = audiences(state, live, guids.subList(from, Math.min(guids.size(), from + size)), call.user);
        int moderators = 0;
        for (int i = 0; i < list.size(); i++) {
            int role = list.get(i).getAsJsonObject().get("query_role").getAsInt();
            if (role == 1 || role == 2) moderators++;
        }
        JsonObject pager = new JsonObject();
        pager.add("list", list);
        pager.addProperty("page", page);
        pager.addProperty("total", guids.size());
        pager.addProperty("moderator_num", moderators);
        return pager;
    }
}
