// Stands in for the app's backend, which can't be had here: viewers on a live's stage (co-hosts).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

/**
 * livestream/cohost {channel_id, type, audience_user, old_co_host}: a viewer asks to join the
 * stage (type 6) or takes the request back (2); the live's host or a moderator invites a viewer,
 * who may have asked (3), withdraws an invitation (8 with audience_user), takes a co-host off the
 * stage (7) or invites a viewer to take a co-host's place (9); the invited viewer goes on stage (4,
 * or 10 in the co-host's place) or declines (5); a co-host leaves the stage (8). The stage holds
 * two co-hosts: an invitation beyond that answers code 10006, going on stage code 10003. A muted
 * viewer can't ask. Every change to the requests posts op 520 type 20 {apply_num, apply_list,
 * version, request (1 for a new request), current_apply} to the room for its host and moderators;
 * the invited viewer hears type 1 (9 for a place) with the inviter as moderator_id; the inviter
 * hears type 3 {refuses_user, refuses_user_full_name} when declined; a viewer whose invitation is
 * withdrawn hears type 8, a co-host taken off the stage type 5; a place taken posts type 10
 * {new_co_host, old_co_host} to the room. livestream/check-cohost {channel_id} -> {has_apply};
 * livestream/cohost-apply-list {channel_id} -> CoHostEventEntity {apply_num, apply_list,
 * cohost_list}; livestream/cohost-list {channel_id} -> the host and the co-hosts (AudienceEntity).
 */
class CoHostArea implements Area {
    static final int OP_CO_HOST = 520;
    static final int PLACES = 2;
    static final int CODE_STAGE_FULL = 10003;
    static final int CODE_PLACES_TAKEN = 10006;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("livestream/cohost", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            String channelId = live.get("channel_id").getAsString();
            State.Room room = state.room(channelId);
            String me = call.user.guid();
            int type = call.optInt("type", 0);
            boolean manages = RoomArea.role(state, live, call.user) != RoomArea.ROLE_VIEWER;
            String userId = call.optString("audience_user", "");
            JsonObject application = room.applications.get(userId.isEmpty() ? me : userId);
            if (type == 6) {
                if (me.equals(live.get("user_id").getAsString()) || room.coHosts.contains(me)) {
                    throw new Failure(Backend.FAILED, "You are on the stage already");
                }
                if (room.muted.containsKey(me)) {
                    throw new Failure(Backend.FAILED, "Muted viewers can't ask to join the stage");
                }
                if (application != null) {
                    throw new Failure(Backend.FAILED, "You asked already");
                }
                application = new JsonObject();
                application.addProperty("apply_time", System.currentTimeMillis() / 1000);
                application.addProperty("apply_status", 0);
                room.applications.put(me, application);
                requestsChanged(state, live, call.user);
            } else if (type == 2 || type == 5) {
                if (application == null || type == 5 && application.get("apply_status").getAsInt() != 1) {
                    throw new Failure(Backend.FAILED, "You have no request to join the stage");
                }
                room.applications.remove(me);
                if (type == 5) {
                    JsonObject declined = requests(state, live);
                    declined.addProperty("type", 3);
                    declined.addProperty("refuses_user", me);
                    declined.addProperty("refuses_user_full_name", call.user.info.get("first_name").getAsString()
                            + " " + call.user.info.get("last_name").getAsString());
                    RoomArea.tell(application.get("moderator_id").getAsString(), channelId, OP_CO_HOST, declined);
                }
                requestsChanged(state, live, null);
            } else if (type == 4 || type == 10) {
                if (application == null || application.get("apply_status").getAsInt() != 1
                        || type == 10 != application.has("old_co_host")) {
                    throw new Failure(Backend.FAILED, "You weren't invited to the stage");
                }
                String replaced = type == 10 ? application.get("old_co_host").getAsString() : "";
                room.coHosts.remove(replaced);
                if (room.coHosts.size() >= PLACES) {
                    throw new Failure(CODE_STAGE_FULL, "The stage is full");
                }
                room.applications.remove(me);
                room.coHosts.add(me);
                if (type == 10) {
                    JsonObject place = new JsonObject();
                    place.addProperty("type", 10);
                    place.addProperty("new_co_host", me);
                    place.addProperty("old_co_host", replaced);
                    RoomArea.post(channelId, OP_CO_HOST, place);
                }
                requestsChanged(state, live, null);
            } else if (type == 8 && userId.isEmpty()) {
                if (!room.coHosts.remove(me)) {
                    throw new Failure(Backend.FAILED, "You aren't on the stage");
                }
            } else if (!manages) {
                throw new Failure(Backend.FAILED, "Only the host and moderators manage the stage");
            } else if (type == 3 || type == 9) {
                State.Account user = UserArea.user(state, userId);
                if (RoomArea.role(state, live, user) == RoomArea.ROLE_HOST || room.coHosts.contains(userId)
                        || !state.inRoom.getOrDefault(channelId, Collections.emptySet()).contains(userId)) {
                    throw new Failure(Backend.FAILED, "This user can't be invited to the stage");
                }
                String replaced = call.optString("old_co_host", "");
                if (type == 9 && !room.coHosts.contains(replaced)) {
                    throw new Failure(Backend.FAILED, "This co-host isn't on the stage");
                }
                long invited = room.applications.values().stream()
                        .filter(made -> made.get("apply_status").getAsInt() == 1).count();
                if (type == 3 && room.coHosts.size() + invited >= PLACES) {
                    throw new Failure(CODE_PLACES_TAKEN, "The co-host places are taken");
                }
                if (application == null) {
                    application = new JsonObject();
                    application.addProperty("apply_time", System.currentTimeMillis() / 1000);
                    room.applications.put(userId, application);
                }
                application.addProperty("apply_status", 1);
                application.addProperty("moderator_id", me);
                JsonObject invitation = new JsonObject();
                invitation.addProperty("type", type == 3 ? 1 : 9);
                invitation.addProperty("moderator_id", me);
                if (type == 9) {
                    application.addProperty("old_co_host", replaced);
                    invitation.addProperty("new_co_host", userId);
                    invitation.addProperty("old_co_host", replaced);
                }
                RoomArea.tell(userId, channelId, OP_CO_HOST, invitation);
                requestsChanged(state, live, null);
            } else if (type == 7 || type == 8) {
                if (type == 7 ? !room.coHosts.remove(userId) : room.applications.remove(userId) == null) {
                    throw new Failure(Backend.FAILED, type == 7 ? "This user isn't on the stage" : "This user has no request");
                }
                JsonObject removed = new JsonObject();
                removed.addProperty("type", type == 7 ? 5 : 8);
                RoomArea.tell(userId, channelId, OP_CO_HOST, removed);
                if (type == 8) requestsChanged(state, live, null);
            } else {
                throw new Failure(Backend.FAILED, "No such co-host operation: " + type);
            }
            return null;
        });
        backend.serve("livestream/check-cohost", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            JsonObject check = new JsonObject();
            check.addProperty("has_apply", state.room(live.get("channel_id").getAsString()).applications
                    .containsKey(call.user.guid()) ? 1 : 0);
            return check;
        });
        backend.serve("livestream/cohost-apply-list", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            if (RoomArea.role(state, live, call.user) == RoomArea.ROLE_VIEWER) {
                throw new Failure(Backend.FAILED, "Only the host and moderators see the requests");
            }
            JsonObject event = requests(state, live);
            JsonArray coHosts = new JsonArray();
            for (String guid : state.room(live.get("channel_id").getAsString()).coHosts) {
                coHosts.add(RoomArea.audience(state, live, UserArea.user(state, guid), call.user));
            }
            event.add("cohost_list", coHosts);
            return event;
        });
        backend.serve("livestream/cohost-list", true, call -> {
            JsonObject live = RoomArea.live(state, call);
            JsonArray hosts = new JsonArray();
            hosts.add(RoomArea.audience(state, live, UserArea.user(state, live.get("user_id").getAsString()), call.user));
            for (String guid : state.room(live.get("channel_id").getAsString()).coHosts) {
                hosts.add(RoomArea.audience(state, live, UserArea.user(state, guid), call.user));
            }
            return hosts;
        });
    }

    /**
     * Takes back the user's request to join the stage, and with offStage takes the user off it;
     * whether the user had a request.
     */
    static boolean drop(State state, JsonObject live, State.Account user, boolean offStage) throws Failure {
        State.Room room = state.room(live.get("channel_id").getAsString());
        if (offStage) room.coHosts.remove(user.guid());
        if (room.applications.remove(user.guid()) == null) return false;
        requestsChanged(state, live, null);
        return true;
    }

    /** The requests to join the stage, each user with its apply_time and apply_status. */
    private static JsonObject requests(State state, JsonObject live) throws Failure {
        State.Room room = state.room(live.get("channel_id").getAsString());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> application : room.applications.entrySet()) {
            JsonObject user = RoomArea.audience(state, live, UserArea.user(state, application.getKey()), null);
            user.add("apply_time", application.getValue().get("apply_time"));
            user.add("apply_status", application.getValue().get("apply_status"));
            list.add(user);
        }
        JsonObject event = new JsonObject();
        event.addProperty("apply_num", list.size());
        event.add("apply_list", list);
        event.addProperty("version", room.version);
        return event;
    }

    /** The room's host and moderators hear the requests; applicant is who just asked, if anyone. */
    private static void requestsChanged(State state, JsonObject live, State.Account applicant) throws Failure {
        state.room(live.get("channel_id").getAsString()).version++;
        JsonObject event = requests(state, live);
        event.addProperty("type", 20);
        event.addProperty("request", applicant == null ? 0 : 1);
        if (applicant != null) {
            event.add("current_apply", RoomArea.audience(state, live, applicant, null));
        }
        RoomArea.post(live.get("channel_id").getAsString(), OP_CO_HOST, event);
    }
}
