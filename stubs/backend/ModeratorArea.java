// Stands in for the app's backend, which can't be had here: a host's standing moderators.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * moderator/list {host_id (else oneself), channel_id} -> the host's moderators; moderator/host-list
 * {user_id (else oneself)} -> the hosts that user moderates for; both a List of AudienceEntity with
 * query_role 1. moderator/add and moderator/remove {user_id, channel_id}: the host (oneself, or the
 * host of the live channel_id names, who must be oneself) makes the user a moderator or not, and
 * both users' my_moderator_num / beused_moderator_num follow; in a live, its room hears of it
 * (ModerationArea.moderatorChanged). moderator/search-audience
 * {channel_id, query_text, page, page_size} -> a page {list, page, total} of the users whose names
 * hold the text, other than the live's host, with query_role 1 for the host's moderators, else 4.
 */
class ModeratorArea implements Area {
    static final int ROLE_MODERATOR = 1;
    static final int ROLE_AUDIENCE = 4;

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("moderator/list", true, call -> {
            String hostId = call.optString("host_id", "");
            State.Account host = hostId.isEmpty() ? call.user : UserArea.user(state, hostId);
            List<JsonObject> moderators = new ArrayList<>();
            for (String guid : host.moderators) {
                moderators.add(withRole(state.publicInfo(UserArea.user(state, guid), call.user), ROLE_MODERATOR));
            }
            return moderators;
        });
        backend.serve("moderator/host-list", true, call -> {
            String userId = call.optString("user_id", "");
            State.Account moderator = userId.isEmpty() ? call.user : UserArea.user(state, userId);
            List<JsonObject> hosts = new ArrayList<>();
            for (State.Account host : state.accounts.values()) {
                if (host.moderators.contains(moderator.guid())) {
                    hosts.add(withRole(state.publicInfo(host, call.user), ROLE_MODERATOR));
                }
            }
            return hosts;
        });
        backend.serve("moderator/add", true, call -> change(state, call, true));
        backend.serve("moderator/remove", true, call -> change(state, call, false));
        backend.serve("moderator/search-audience", true, call -> {
            State.Account host = host(state, call.string("channel_id"));
            String text = call.optString("query_text", "").toLowerCase();
            List<State.Account> users = new ArrayList<>();
            for (State.Account other : state.accounts.values()) {
                String names = other.info.get("username").getAsString() + " " + other.info.get("first_name").getAsString()
                        + " " + other.info.get("last_name").getAsString();
                if (other != host && names.toLowerCase().contains(text)) {
                    users.add(other);
                }
            }
            JsonObject page = UserArea.page(state, call, users);
            page.getAsJsonArray("list").forEach(user -> withRole(user.getAsJsonObject(),
                    host.moderators.contains(user.getAsJsonObject().get("guid").getAsString()) ? ROLE_MODERATOR : ROLE_AUDIENCE));
            return page;
        });
    }

    private static Object change(State state, Call call, boolean add) throws Failure {
        String channelId = call.optString("channel_id", "");
        State.Account host = channelId.isEmpty() ? call.user : host(state, channelId);
        if (host != call.user) {
            throw new Failure(Backend.FAILED, "Only the host can change its moderators");
        }
        State.Account user = UserArea.user(state, call.string("user_id"));
        if (user == host) {
            throw new Failure(Backend.FAILED, "You can't moderate for yourself");
        }
        if (add ? host.moderators.add(user.guid()) : host.moderators.remove(user.guid())) {
            host.info.addProperty("my_moderator_num", host.moderators.size());
            int hosts = 0;
            for (State.Account other : state.accounts.values()) {
                hosts += other.moderators.contains(user.guid()) ? 1 : 0;
            }
            user.info.addProperty("beused_moderator_num", hosts);
            if (!channelId.isEmpty()) {
                ModerationArea.moderatorChanged(state, state.lives.get(channelId), user, add);
            }
        }
        return null;
    }

    /** The host of the live. */
    private static State.Account host(State state, String channelId) throws Failure {
        JsonObject live = state.lives.get(channelId);
        if (live == null) {
            throw new Failure(Backend.FAILED, "This live doesn't exist");
        }
        return UserArea.user(state, live.get("user_id").getAsString());
    }

    private static JsonObject withRole(JsonObject user, int role) {
        user.addProperty("query_role", role);
        return user;
    }
}
