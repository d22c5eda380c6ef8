// Stands in for the app's backend, which can't be had here: lives and their lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * livestream/create (the fields LiveRepository.createLive sends) -> BroadCastJoinEntity, a paid
 * live's ticket_price that of its ticket product (OrderArea.TICKETS);
 * livestream/list {query_id: a host's lives, else every visible one; since_id, page_size} and
 * livestream/subscription-list {query_id, page, page_size: the lives that user set a reminder for}
 * -> BroadCastListEntity {since_id, big_card, list}: the home list (no query_id) has the lives on
 * air in big_card and the others in list, other lists have them all in list;
 * livestream/notify {channel_id, action 1 remind / 0 not}.
 */
class LiveListArea implements Area {
    /** The fields of a new live as createLive sends them, under the names BroadCastJoinEntity reads. */
    static final String[][] FIELDS = {{"channel_title", "title"}, {"cover_image", "cover_image"},
            {"video_url", "video_url"}, {"description", "description"}, {"time", "scheduled_time"},
            {"category_id", "category_id"}, {"visible", "visible"}, {"is_charge", "is_charge"},
            {"ticket_product_id", "ticket_product_id"}, {"estimated_duration", "estimated_duration"},
            {"participants_estimate", "participants_estimate"}, {"revenue_estimate", "revenue_estimate"}};

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("livestream/create", true, call -> {
            JsonObject live = new JsonObject();
            live.addProperty("channel_id", "c" + state.nextId() + state.newSecret().substring(0, 8));
            for (String[] field : FIELDS) {
                if (call.body.has(field[0])) {
                    live.add(field[1], call.body.get(field[0]));
                }
            }
            live.addProperty("title", call.string("channel_title"));
            String price = OrderArea.ticketPrice(call.optString("ticket_product_id", ""));
            if (price != null) live.addProperty("ticket_price", price);
            live.addProperty("user_id", call.user.guid());
            live.addProperty("live_start_time", 0);
            live.addProperty("audience_count", 0);
            state.lives.put(live.get("channel_id").getAsString(), live);
            HomeArea.listChanged();
            return view(state, live, call.user);
        });
        backend.serve("livestream/list", true, call -> {
            String hostId = call.optString("query_id", "");
            List<JsonObject> lives = new ArrayList<>();
            for (JsonObject live : state.lives.values()) {
                String host = live.get("user_id").getAsString();
                boolean visible = !live.has("visible") || live.get("visible").getAsInt() == 1
                        || host.equals(call.user.guid());
                if (visible && (hostId.isEmpty() || hostId.equals(host))) {
                    lives.add(live);
                }
            }
            String sinceId = call.optString("since_id", "");
            int from = 0;
            for (int i = 0; i < lives.size() && !sinceId.isEmpty(); i++) {
                if (lives.get(i).get("channel_id").getAsString().equals(sinceId)) {
                    from = i + 1;
                }
            }
            int to = Math.min(lives.size(), from + Math.max(call.optInt("page_size", 20), 1));
            JsonObject result = lists(state, lives.subList(from, to), call.user, hostId.isEmpty());
            result.addProperty("since_id", to < lives.size() ? lives.get(to - 1).get("channel_id").getAsString() : "");
            return result;
        });
        backend.serve("livestream/subscription-list", true, call -> {
            String queryId = call.optString("query_id", "");
            State.Account of = queryId.isEmpty() ? call.user : UserArea.user(state, queryId);
            List<JsonObject> lives = new ArrayList<>();
            for (String channelId : of.reminders) {
                lives.add(state.lives.get(channelId));
            }
            int page = Math.max(call.optInt("page", 1), 1);
            int size = Math.max(call.optInt("page_size", 20), 1);
            int from = Math.min(lives.size(), (page - 1) * size);
            JsonObject result = lists(state, lives.subList(from, Math.min(lives.size(), from + size)), call.user, false);
            result.addProperty("since_id", "");
            return result;
        });
        backend.serve("livestream/notify", true, call -> {
            String channelId = call.string("channel_id");
            if (!state.lives.containsKey(channelId)) {
                throw new Failure(Backend.FAILED, "This live doesn't exist");
            }
            if (call.optInt("action", 1) == 1) {
                call.user.reminders.add(channelId);
            } else {
                call.user.reminders.remove(channelId);
            }
            return null;
        });
    }

    private static JsonObject lists(State state, List<JsonObject> lives, State.Account viewer, boolean onAirApart)
            throws Failure {
        JsonArray onAir = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonObject live : lives) {
            (onAirApart && live.get("live_start_time").getAsLong() > 0 ? onAir : others).add(view(state, live, viewer));
        }
        JsonObject result = new JsonObject();
        result.add("big_card", onAir);
        result.add("list", others);
        return result;
    }

    /** The live as the viewer sees it: its host's profile, whether it is reminded of it, its room's fields. */
    static JsonObject view(State state, JsonObject live, State.Account viewer) throws Failure {
        JsonObject view = live.deepCopy();
        view.add("user_info", state.publicInfo(UserArea.user(state, live.get("user_id").getAsString()), viewer));
        view.addProperty("is_notify", viewer.reminders.contains(live.get("channel_id").getAsString()));
        RoomArea.addRoomFields(state, live, viewer, view);
        return view;
    }
}
