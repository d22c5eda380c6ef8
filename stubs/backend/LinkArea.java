// Stands in for the app's backend, which can't be had here: links pinned in a live's room.
package backend;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The live's host or a moderator pins a link on the room's screen: livestream/share-url {url_id
 * (to pin one the host pinned before, edited), url_name, url, channel_id}; the card keeps its place
 * (x, y, fractions of the screen) when livestream/move-share-url {channel_id, x, y} moves it, and
 * goes with livestream/rem-share-url {channel_id}. The room hears each as op 530 ShareLinkEntity
 * {guid, url, url_name, x, y, url_click_count, user_click_count, user_id, username, avatar_small}
 * with type 1 (pinned), 4 (moved, user_id who moved it) or 3 (gone), and type 2 when someone opens
 * it (livestream/click-share-url {user_id, url_id, channel_id}: user_id is who). The join reply
 * carries the pinned link (share_url). A host's links, the newest first, stay for its next lives:
 * livestream/history-share-url {host_id} -> List of ShareLinkEntity (delete_able) for the host and
 * its moderators; livestream/del-share-url {url_id, channel_id} takes one off.
 */
class LinkArea implements Area {
    static final int OP_LINK = 530;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("livestream/share-url", true, call -> {
            JsonObject live = managed(state, call);
            State.Account host = host(state, live);
            String url = call.string("url");
            String name = call.string("url_name");
            JsonObject link = null;
            for (JsonObject pinned : host.shareLinks) {
                if (pinned.get("guid").getAsString().equals(call.optString("url_id", ""))) link = pinned;
            }
            if (link == null) {
                link = new JsonObject();
                link.addProperty("guid", "l" + state.nextId());
                link.addProperty("delete_able", true);
            }
            host.shareLinks.remove(link);
            host.shareLinks.add(0, link);
            link.addProperty("url", url);
            link.addProperty("url_name", name);
            JsonObject old = live.has("share_url") ? live.getAsJsonObject("share_url") : null;
            JsonObject card = link.deepCopy();
            card.remove("delete_able");
            card.addProperty("x", old == null ? 0 : old.get("x").getAsFloat());
            card.addProperty("y", old == null ? 0 : old.get("y").getAsFloat());
            card.addProperty("url_click_count", 0);
            card.addProperty("user_click_count", 0);
            card.addProperty("type", 1);
            live.add("share_url", card);
            RoomArea.post(live.get("channel_id").getAsString(), OP_LINK, card.deepCopy());
            return card;
        });
        backend.serve("livestream/move-share-url", true, call -> {
            JsonObject live = managed(state, call);
            JsonObject card = pinned(live);
            card.addProperty("x", Float.parseFloat(call.string("x")));
            card.addProperty("y", Float.parseFloat(call.string("y")));
            tell(live, card, 4, call.user);
            return null;
        });
        backend.serve("livestream/rem-share-url", true, call -> {
            JsonObject live = managed(state, call);
            JsonObject card = pinned(live);
            live.remove("share_url");
            tell(live, card, 3, call.user);
            return null;
        });
        backend.serve("livestream/click-share-url", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            JsonObject card = pinned(live);
            if (!card.get("guid").getAsString().equals(call.optString("url_id", ""))) {
                throw new Failure(Backend.FAILED, "This link isn't pinned here");
            }
            card.addProperty("url_click_count", card.get("url_click_count").getAsInt() + 1);
            card.addProperty("user_click_count", card.get("user_click_count").getAsInt() + 1);
            tell(live, card, 2, call.user);
            return null;
        });
        backend.serve("livestream/history-share-url", true, call -> {
            State.Account host = UserArea.user(state, call.string("host_id"));
            if (host != call.user && !host.moderators.contains(call.user.guid())) {
                throw new Failure(Backend.FAILED, "Only the host and its moderators see its links");
            }
            return host.shareLinks;
        });
        backend.serve("livestream/del-share-url", true, call -> {
            List<JsonObject> links = host(state, managed(state, call)).shareLinks;
            if (!links.removeIf(link -> link.get("guid").getAsString().equals(call.optString("url_id", "")))) {
                throw new Failure(Backend.FAILED, "No such link");
            }
            return null;
        });
    }

    /** The live the call names, which the caller hosts or moderates. */
    private static JsonObject managed(State state, Call call) throws Failure {
        JsonObject live = RoomArea.live(state, call);
        if (RoomArea.role(state, live, call.user) == RoomArea.ROLE_VIEWER) {
            throw new Failure(Backend.FAILED, "Only the host and moderators pin links");
        }
        return live;
    }

    private static State.Account host(State state, JsonObject live) {
        return state.accounts.get(live.get("user_id").getAsString());
    }

    private static JsonObject pinned(JsonObject live) throws Failure {
        if (!live.has("share_url")) {
            throw new Failure(Backend.FAILED, "No link is pinned in this live");
        }
        return live.getAsJsonObject("share_url");
    }

    /** The room hears of the card: type 2 opened, 3 gone, 4 moved, by the user. */
    private static void tell(JsonObject live, JsonObject card, int type, State.Account user) {
        JsonObject told = card.deepCopy();
        told.addProperty("type", type);
        told.addProperty("user_id", user.guid());
        told.addProperty("username", user.info.get("username").getAsString());
        told.addProperty("avatar_small", user.info.get("avatar_small").getAsString());
        RoomArea.post(live.get("channel_id").getAsString(), OP_LINK, told);
    }
}
