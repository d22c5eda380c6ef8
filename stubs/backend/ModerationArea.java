// Stands in for the app's backend, which can't be had here: moderating a live's room.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * moderator/operate {user_id, channel_id, moderators_op} -> ModeratorEntry {user_id}: the live's
 * host or one of its moderators acts on a viewer (only the host on a moderator): "mute" until
 * "unmute", "kick" out of this live, "block" out of all the host's lives until "unblock"; "ban"
 * (suspending the account) is for the service's staff (Backend.suspend). A mute takes back the
 * user's request to join the stage, a kick or block also takes the user off the stage. The room
 * hears mutes and kicks (op 510 type 5 and 4 {moderators_op, user_id, username, avatar_small,
 * content, mute_expire_time, is_apply_cohost}); only the blocked user hears a block (type 3). A
 * kicked or blocked user can't join the live again (code 10004). The join reply carries the
 * viewer's mute (mute_status 2, mute_expire_time 0: until unmuted), livestream/viewer-info the
 * user's (mute_status 1) and relation_status 2 for a user the host blocked.
 * moderator/audience-list {channel_id, page, page_size} -> LiveAudienceList of the viewers in the
 * room with their role (query_role) and moderator_num; user/block-list {channel_id, since_id} ->
 * LiveAudienceList of the users the host blocked, twenty after since_id, for the host and its
 * moderators. A moderator made or unmade in a live (moderator/add, moderator/remove): the room
 * hears op 500 {moderator_num, type 9, short_id, status}, the user op 510 type 6 or 7 and the host
 * op 510 type 8 or 10 {username, content}.
 */
class ModerationArea implements Area {
    static final int CODE_RESTRICTED = 10004;
    static final int OP_EVENT = 510;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("moderator/operate", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            State.Account user = UserArea.user(state, call.string("user_id"));
            String op = call.string("moderators_op");
            int role = RoomArea.role(state, live, call.user);
            int userRole = RoomArea.role(state, live, user);
            if (op.equals("ban")) {
                throw new Failure(Backend.FAILED, "Only the service's staff suspend accounts");
            }
            if (role == RoomArea.ROLE_VIEWER || userRole == RoomArea.ROLE_HOST
                    || userRole == ModeratorArea.ROLE_MODERATOR && role != RoomArea.ROLE_HOST) {
                throw new Failure(Backend.FAILED, "You can't moderate this user");
            }
            String channelId = live.get("channel_id").getAsString();
            State.Room room = state.room(channelId);
            State.Account host = state.accounts.get(live.get("user_id").getAsString());
            String name = "@" + user.info.get("username").getAsString();
            JsonObject event = event(user, op);
            switch (op) {
                case "mute":
                case "unmute":
                    boolean mute = op.equals("mute");
                    if (mute) room.muted.put(user.guid(), 0L);
                    else room.muted.remove(user.guid());
                    event.addProperty("type", 5);
                    event.addProperty("mute_expire_time", mute ? 0 : -1);
                    event.addProperty("is_apply_cohost", mute && CoHostArea.drop(state, live, user, false) ? 1 : 0);
                    event.addProperty("content", name + (mute ? " was muted" : " may chat again"));
                    RoomArea.post(channelId, OP_EVENT, event);
                    break;
                case "kick":
                    room.kicked.add(user.guid());
                    CoHostArea.drop(state, live, user, true);
                    event.addProperty("type", 4);
                    event.addProperty("content", name + " was removed from the live");
                    RoomArea.post(channelId, OP_EVENT, event);
                    break;
                case "block":
                    host.blocked.add(user.guid());
                    CoHostArea.drop(state, live, user, true);
                    event.addProperty("type", 3);
                    event.addProperty("content", "You were blocked from @" + host.info.get("username").getAsString()
                            + "'s lives");
                    RoomArea.tell(user.guid(), channelId, OP_EVENT, event);
                    break;
                case "unblock":
                    host.blocked.remove(user.guid());
                    break;
                default:
                    throw new Failure(Backend.FAILED, "No such operation: " + op);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("user_id", user.guid());
            return entry;
        });
        backend.serve("moderator/audience-list", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            List<String> viewers = new ArrayList<>(state.inRoom.getOrDefault(live.get("channel_id").getAsString(),
                    Collections.emptySet()));
            viewers.remove(live.get("user_id").getAsString());
            int page = Math.max(call.optInt("page", 1), 1);
            int size = Math.max(call.optInt("page_size", 20), 1);
            JsonArray list = new JsonArray();
            int moderators = 0;
            for (int i = 0; i < viewers.size(); i++) {
                JsonObject viewer = RoomArea.audience(state, live, UserArea.user(state, viewers.get(i)), call.user);
                moderators += viewer.get("query_role").getAsInt() == ModeratorArea.ROLE_MODERATOR ? 1 : 0;
                if (i >= (page - 1) * size && i < page * size) list.add(viewer);
            }
            JsonObject pager = new JsonObject();
            pager.add("list", list);
            pager.addProperty("page", page);
            pager.addProperty("total", viewers.size());
            pager.addProperty("moderator_num", moderators);
            return pager;
        });
        backend.serve("user/block-list", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            if (RoomArea.role(state, live, call.user) == RoomArea.ROLE_VIEWER) {
                throw new Failure(Backend.FAILED, "Only the host and moderators see who is blocked");
            }
            List<String> blocked = new ArrayList<>(state.accounts.get(live.get("user_id").getAsString()).blocked);
            String sinceId = call.optString("since_id", "");
            int from = sinceId.isEmpty() ? 0 : blocked.indexOf(sinceId) + 1;
            int to = Math.min(blocked.size(), from + 20);
            JsonArray list = new JsonArray();
            for (String guid : blocked.subList(from, to)) {
                list.add(RoomArea.audience(state, live, UserArea.user(state, guid), call.user));
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("total", blocked.size());
            page.addProperty("since_id", to < blocked.size() ? blocked.get(to - 1) : "");
            return page;
        });
    }

    /** A kicked or blocked user can't join the live. */
    static void checkAdmitted(State state, JsonObject live, State.Account user) throws Failure {
        if (state.room(live.get("channel_id").getAsString()).kicked.contains(user.guid())
                || state.accounts.get(live.get("user_id").getAsString()).blocked.contains(user.guid())) {
            throw new Failure(CODE_RESTRICTED, "You can't join this live");
        }
    }

    /** The viewer's mute in the join reply. */
    static void addRoomFields(State state, JsonObject live, State.Account viewer, JsonObject view) {
        Long expires = state.room(live.get("channel_id").getAsString()).muted.get(viewer.guid());
        if (expires != null) {
            view.addProperty("mute_status", expires == 0 ? 2 : 1);
            view.addProperty("mute_expire_time", expires);
        }
    }

    /** Whether the user (a ContactEntity) is muted in the live or blocked by its host. */
    static void addStanding(State state, JsonObject live, JsonObject contact) {
        String guid = contact.get("guid").getAsString();
        contact.addProperty("mute_status", state.room(live.get("channel_id").getAsString()).muted.containsKey(guid) ? 1 : 0);
        if (state.accounts.get(live.get("user_id").getAsString()).blocked.contains(guid)) {
            contact.addProperty("relation_status", 2);
        }
    }

    /** The live's room, the user and the host hear that the user was made a moderator or not. */
    static void moderatorChanged(State state, JsonObject live, State.Account user, boolean add) {
        String channelId = live.get("channel_id").getAsString();
        State.Account host = state.accounts.get(live.get("user_id").getAsString());
        JsonObject status = new JsonObject();
        status.addProperty("moderator_num", host.moderators.size());
        status.addProperty("type", 9);
        status.addProperty("short_id", user.info.get("id").getAsInt());
        status.addProperty("status", add);
        RoomArea.post(channelId, 500, status);
        JsonObject told = new JsonObject();
        told.addProperty("type", add ? 6 : 7);
        RoomArea.tell(user.guid(), channelId, OP_EVENT, told);
        JsonObject event = event(user, add ? "add_mod" : "remove_mod");
        event.addProperty("type", add ? 8 : 10);
        event.addProperty("content", "@" + user.info.get("username").getAsString()
                + (add ? " is now a moderator" : " is no longer a moderator"));
        RoomArea.tell(host.guid(), channelId, OP_EVENT, event);
    }

    private static JsonObject event(State.Account user, String op) {
        JsonObject event = new JsonObject();
        event.addProperty("moderators_op", op);
        event.addProperty("user_id", user.guid());
        event.addProperty("username", user.info.get("username").getAsString());
        event.addProperty("avatar_small", user.info.get("avatar_small").getAsString());
        return event;
    }
}
