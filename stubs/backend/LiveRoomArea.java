// Stands in for the app's backend, which can't be had here: going live, leaving a live and sending gifts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * livestream/start {channel_id, rtmp}: the host puts the live on air (type 1, live_start_time now)
 * -> BroadCastJoinEntity; an ended live can't go on air again; livestream/leave {channel_id} ->
 * LeaveLiveEntity {channel_id, user_id, duration in seconds, audience_count}: when the host leaves,
 * the live ends (type 2, live_end_time now), and its duration stays that from start to end;
 * gift/send {channel_id, gift_id, num} -> the gift with coin set to the sender's balance after
 * paying num times the gift's price (a balance that doesn't cover it is refused); the live's host
 * receives as many diamonds (receive_diamond), and the room hears it: op 600 with the list of gifts
 * sent (GiftListInfoEntity: the gift, its sender and count, and the host as receiver).
 */
class LiveRoomArea implements Area {

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("livestream/start", true, call -> {
            JsonObject live = live(state, call);
            if (!live.get("user_id").getAsString().equals(call.user.guid())) {
                throw new Failure(Backend.FAILED, "Only the host can start this live");
            }
            if (live.has("type") && live.get("type").getAsInt() == 2) {
                throw new Failure(Backend.FAILED, "This live has ended");
            }
            live.addProperty("type", 1);
            live.addProperty("rtmp", call.optInt("rtmp", 0));
            live.addProperty("live_start_time", System.currentTimeMillis());
            HomeArea.listChanged();
            return LiveListArea.view(state, live, call.user);
        });
        backend.serve("livestream/leave", true, call -> {
            JsonObject live = live(state, call);
            JsonObject left = new JsonObject();
            left.addProperty("channel_id", live.get("channel_id").getAsString());
            left.addProperty("user_id", call.user.guid());
            left.addProperty("audience_count", live.has("audience_count") ? live.get("audience_count").getAsInt() : 0);
            long start = live.has("live_start_time") ? live.get("live_start_time").getAsLong() : 0;
            if (live.get("user_id").getAsString().equals(call.user.guid()) && live.has("type")
                    && live.get("type").getAsInt() == 1) {
                live.addProperty("type", 2);
                live.addProperty("live_end_time", System.currentTimeMillis());
                HomeArea.listChanged();
            }
            long end = live.has("live_end_time") ? live.get("live_end_time").getAsLong() : System.currentTimeMillis();
            left.addProperty("duration", start > 0 ? (end - start) / 1000 : 0);
            return left;
        });
        backend.serve("gift/send", true, call -> {
            JsonObject live = live(state, call);
            String giftId = call.string("gift_id");
            JsonObject gift = null;
            for (JsonObject candidate : state.gifts) {
                if (candidate.get("guid").getAsString().equals(giftId)) gift = candidate;
            }
            if (gift == null) {
                throw new Failure(Backend.FAILED, "This gift doesn't exist");
            }
            int num = Math.max(1, call.optInt("num", 1));
            long price = Long.parseLong(gift.get("coin").getAsString()) * num;
            JsonObject info = call.user.info;
            long balance = info.has("u_coin") ? Long.parseLong(info.get("u_coin").getAsString()) : 0;
            if (balance < price) {
                throw new Failure(Backend.FAILED, "Not enough coins");
            }
            info.addProperty("u_coin", String.valueOf(balance - price));
            // The host receives the gift's worth as diamonds, its income to cash out.
            JsonObject host = UserArea.user(state, live.get("user_id").getAsString()).info;
            long diamonds = Long.parseLong(host.get("receive_diamond").getAsString());
            host.addProperty("receive_diamond", String.valueOf(diamonds + price));
            JsonObject sent = gift.deepCopy();
            sent.addProperty("num", num);
            sent.addProperty("coin", String.valueOf(balance - price));
            JsonObject given = new JsonObject();
            given.addProperty("gift_guid", giftId);
            given.addProperty("gift_name", gift.get("name").getAsString());
            given.addProperty("guid", call.user.guid());
            given.addProperty("username", info.get("username").getAsString());
            given.addProperty("avatar_small", info.get("avatar_small").getAsString());
            given.addProperty("num", num);
            given.addProperty("type", gift.get("type").getAsString());
            JsonObject receiver = new JsonObject();
            for (String field : new String[]{"guid", "username", "avatar_small"}) receiver.add(field, host.get(field));
            JsonArray receivers = new JsonArray();
            receivers.add(receiver);
            given.add("receivers", receivers);
            JsonArray gifts = new JsonArray();
            gifts.add(given);
            RoomArea.post(live.get("channel_id").getAsString(), RoomArea.OP_GIFT, gifts);
            return sent;
        });
    }

    private static JsonObject live(State state, Call call) throws Failure {
        JsonObject live = state.lives.get(call.string("channel_id"));
        if (live == null) {
            throw new Failure(Backend.FAILED, "This live doesn't exist");
        }
        return live;
    }
}
