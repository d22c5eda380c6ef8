// Stands in for the app's backend, which can't be had here: joining a live from the home screen,
// and what the backend tells every signed-in app on the global messaging channel.
package backend;

import com.google.gson.JsonObject;

import io.agora.rtm.RtmHub;

/**
 * livestream/join {channel_id} -> BroadCastJoinEntity as the joining user sees it; an ended live
 * can't be joined, nor one its user was put out of (code 10004, ModerationArea). On the global channel that every signed-in app joins: op 180 when the lives on
 * the list change, op 190 {moderators_op "suspend", user_id} when an account is suspended.
 */
class HomeArea implements Area {
    static final String GLOBAL_CHANNEL = "globalChannel";

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("livestream/join", true, call -> {
            JsonObject live = state.lives.get(call.string("channel_id"));
            if (live == null) {
                throw new Failure(Backend.FAILED, "This live doesn't exist");
            }
            if (live.has("type") && live.get("type").getAsInt() == 2) {
                throw new Failure(Backend.FAILED, "This live has ended");
            }
            ModerationArea.checkAdmitted(state, live, call.user);
            return LiveListArea.view(state, live, call.user);
        });
    }

    /** Tells the apps to load the list of lives again. */
    static void listChanged() {
        post(180, new JsonObject());
    }

    /** The account's tokens stop working, and the apps hear of it. */
    static void suspend(State state, String guid) throws Failure {
        State.Account account = UserArea.user(state, guid);
        state.tokens.values().removeIf(holder -> holder == account);
        JsonObject event = new JsonObject();
        event.addProperty("moderators_op", "suspend");
        event.addProperty("user_id", guid);
        post(190, event);
    }

    private static void post(int op, JsonObject body) {
        JsonObject message = new JsonObject();
        message.addProperty("channel", GLOBAL_CHANNEL);
        message.addProperty("op", op);
        message.add("body", body);
        RtmHub.postChannelMessage(GLOBAL_CHANNEL, message.toString());
    }
}
