// Stands in for the app's backend, which can't be had here: profiles, uploads, follows and search.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * user/peek ({query_id} or nothing for oneself) and user/profilesetting (a username marks
 * username_change) -> UserInfoEntity;
 * user/uploadmedia (multipart, any file parts) -> List of ImageEntity with URLs the files are
 * served back at; follow/operation {influencer_id, action 1 follow / 0 unfollow} -> ContactEntity;
 * follow/list (GetFollowListEntity: action 1 whom query_id follows, else its followers) and
 * search/forward (RequestSearchUserEntity) -> a page {list, page, total} of users (with need_role 1,
 * each with query_role: 1 for the caller's moderators, else 4).
 */
class UserArea implements Area {
    /** The UserInfoEntity fields a user may set through user/profilesetting. */
    private static final String[] EDITABLE = {"username", "first_name", "last_name", "email", "date_of_birth",
            "gender", "intro", "avatar", "avatar_small", "bg_image", "instagram", "youtube", "spotify",
            "payee_name", "receiving_account", "cpf_account", "payment_method"};

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("user/peek", true, call -> {
            String queryId = call.optString("query_id", "");
            if (queryId.isEmpty() || queryId.equals(call.user.guid())) {
                return call.user.info;
            }
            return state.publicInfo(user(state, queryId), call.user);
        });
        backend.serve("user/profilesetting", true, call -> {
            String username = call.optString("username", null);
            if (username != null) {
                if (!username.matches("[A-Za-z0-9_.]{3,30}")) {
                    throw new Failure(Backend.FAILED, "A username has 3 to 30 letters, digits, _ or .");
                }
                for (State.Account other : state.accounts.values()) {
                    if (other != call.user && other.info.get("username").getAsString().equalsIgnoreCase(username)) {
                        throw new Failure(Backend.FAILED, "This username is taken");
                    }
                }
                // The profile counts as complete only once the user has chosen a username.
                call.user.info.addProperty("username_change", 1);
            }
            for (String key : EDITABLE) {
                if (call.body.has(key)) {
                    call.user.info.add(key, call.body.get(key));
                }
            }
            if (call.body.has("avatar") && !call.body.has("avatar_small")) {
                // The small avatar follows a new avatar unless one is given.
                call.user.info.add("avatar_small", call.body.get("avatar"));
            }
            return call.user.info;
        });
        backend.serve("user/uploadmedia", true, call -> {
            List<JsonObject> images = new ArrayList<>();
            for (Map.Entry<String, String> file : call.fileNames.entrySet()) {
                for (byte[] bytes : call.parts.get(file.getKey())) {
                    String name = state.newSecret() + extension(file.getValue());
                    String url = state.keep(name, "application/octet-stream", bytes);
                    JsonObject image = new JsonObject();
                    image.addProperty("image", url);
                    image.addProperty("image_small", url);
                    images.add(image);
                }
            }
            if (images.isEmpty()) {
                throw new Failure(Backend.FAILED, "No file was sent");
            }
            return images;
        });
        backend.serve("follow/operation", true, call -> {
            State.Account other = user(state, call.string("influencer_id"));
            if (other == call.user) {
                throw new Failure(Backend.FAILED, "You can't follow yourself");
            }
            boolean changed = call.optInt("action", 1) == 1
                    ? call.user.following.add(other.guid()) : call.user.following.remove(other.guid());
            if (changed) {
                int step = call.optInt("action", 1) == 1 ? 1 : -1;
                count(call.user.info, "following_number", step);
                count(other.info, "follower_number", step);
            }
            JsonObject contact = state.publicInfo(other, call.user);
            contact.addProperty("follower_number", other.info.get("follower_number").getAsString());
            return contact;
        });
        backend.serve("follow/list", true, call -> {
            String queryId = call.optString("query_id", "");
            State.Account of = queryId.isEmpty() ? call.user : user(state, queryId);
            String name = call.optString("search_name", "").toLowerCase();
            List<State.Account> users = new ArrayList<>();
            for (State.Account other : state.accounts.values()) {
                boolean listed = call.optInt("action", 1) == 1
                        ? of.following.contains(other.guid()) : other.following.contains(of.guid());
                if (listed && names(other).contains(name)) {
                    users.add(other);
                }
            }
            return page(state, call, users);
        });
        backend.serve("search/forward", true, call -> {
            String query = call.string("query").toLowerCase();
            List<State.Account> users = new ArrayList<>();
            for (State.Account other : state.accounts.values()) {
                if (other != call.user && names(other).contains(query)) {
                    users.add(other);
                }
            }
            return page(state, call, users);
        });
    }

    static State.Account user(State state, String guid) throws Failure {
        State.Account account = state.accounts.get(guid);
        if (account == null) {
            throw new Failure(Backend.FAILED, "This user doesn't exist");
        }
        return account;
    }

    /** The page the call asks for (page from 1, page_size), as BaseDataPager reads it. */
    static JsonObject page(State state, Call call, List<State.Account> users) throws Failure {
        int page = Math.max(call.optInt("page", 1), 1);
        int size = Math.max(call.optInt("page_size", 20), 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, users.size()); i++) {
            JsonObject user = state.publicInfo(users.get(i), call.user);
            if (call.optInt("need_role", 0) == 1) {
                // The user's role towards the caller: one of its moderators or not.
                user.addProperty("query_role", call.user.moderators.contains(users.get(i).guid())
                        ? ModeratorArea.ROLE_MODERATOR : ModeratorArea.ROLE_AUDIENCE);
            }
            list.add(user);
        }
        JsonObject pager = new JsonObject();
        pager.add("list", list);
        pager.addProperty("page", page);
        pager.addProperty("total", users.size());
        return pager;
    }

    private static String names(State.Account account) {
        return (account.info.get("username").getAsString() + " " + account.info.get("first_name").getAsString()
                + " " + account.info.get("last_name").getAsString()).toLowerCase();
    }

    private static void count(JsonObject info, String key, int step) {
        info.addProperty(key, info.get(key).getAsInt() + step);
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }
}
