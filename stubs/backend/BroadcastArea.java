// Stands in for the app's backend, which can't be had here: creators, their lives before they go on air, payouts and RTMP.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * livestream/category-list -> the categories {id, category_id, name, img_url};
 * user/get-collection-account -> BankingInfoList {cpf_account, payee_name, last_payment_method,
 * list of {payment_method, payee_name, payee_account}}; user/save-collection-account
 * {payment_method, payee_name, receiving_account, cpf_account};
 * livestream/detail {channel_id} -> EditLiveDetailEntity, for its host only;
 * livestream/update {channel_id and the fields of livestream/create} -> LiveEditResultEntity: a live
 * with paid viewers keeps the change waiting until its host confirms it with edit-state "edit";
 * livestream/edit-result {channel_id}: the host deletes the live -> LiveEditResultEntity; one with
 * paid viewers stays until its host confirms with edit-state "delete", which returns their tickets;
 * livestream/edit-state {channel_id, type edit|delete}. Every change posts op 180.
 * user/rtmp-info -> RtmpEntity {stream_server, stream_key}; user/rtmp-email mails them to the account.
 * Only creators (type 1, which the service's staff grant) have a stream key and make lives.
 */
class BroadcastArea implements Area {
    /** Where hosts of lives with paid viewers write to about them. */
    static final String SUPPORT_MAIL = "lives@support.example";

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        for (String name : new String[]{"Music", "Sports", "Cooking", "Talk"}) {
            JsonObject category = new JsonObject();
            String id = String.valueOf(state.nextId());
            category.addProperty("id", id);
            category.addProperty("category_id", id);
            category.addProperty("name", name);
            category.addProperty("img_url", state.keep("category" + id + ".png", "image/png", new byte[0]));
            state.categories.add(category);
        }
        backend.serve("livestream/category-list", true, call -> state.categories);
        backend.serve("user/get-collection-account", true, call -> collectionAccount(state, call.user));
        backend.serve("user/save-collection-account", true, call -> {
            int method = call.optInt("payment_method", 1);
            String name = call.string("payee_name");
            String account = call.string("receiving_account");
            if (method < 1 || method > 5) {
                throw new Failure(Backend.FAILED, "Unknown payment method");
            }
            JsonObject saved = collectionAccount(state, call.user);
            JsonArray list = new JsonArray();
            for (int i = 0; i < saved.getAsJsonArray("list").size(); i++) {
                JsonObject entry = saved.getAsJsonArray("list").get(i).getAsJsonObject();
                if (entry.get("payment_method").getAsInt() != method) list.add(entry);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("payment_method", method);
            entry.addProperty("payee_name", name);
            entry.addProperty("payee_account", account);
            list.add(entry);
            saved.add("list", list);
            saved.addProperty("payee_name", name);
            saved.addProperty("cpf_account", call.optString("cpf_account", ""));
            saved.addProperty("last_payment_method", method);
            return null;
        });
        backend.serve("livestream/detail", true, call -> {
            JsonObject live = ownLive(state, call);
            JsonObject detail = LiveListArea.view(state, live, call.user);
            JsonObject payout = collectionAccount(state, call.user);
            String categoryImage = "";
            for (JsonObject category : state.categories) {
                if (category.get("category_id").getAsString().equals(string(live, "category_id", ""))) {
                    categoryImage = category.get("img_url").getAsString();
                }
            }
            detail.addProperty("cate_img", categoryImage);
            for (String key : new String[]{"category_id", "cover_image", "video_url", "description", "ticket_product_id",
                    "ticket_price", "revenue_estimate"}) {
                detail.addProperty(key, string(live, key, ""));
            }
            detail.addProperty("estimated_duration", string(live, "estimated_duration", "30m"));
            detail.addProperty("participants_estimate", Integer.parseInt(string(live, "participants_estimate", "10")));
            detail.addProperty("payment_method", payout.get("last_payment_method").getAsInt());
            detail.addProperty("payee_name", payout.get("payee_name").getAsString());
            detail.addProperty("cpf_account", payout.get("cpf_account").getAsString());
            detail.addProperty("receiving_account", payeeAccount(payout));
            detail.addProperty("paid_user_count", paidViewers(state, live).size());
            return detail;
        });
        backend.serve("livestream/update", true, call -> {
            JsonObject live = ownLive(state, call);
            JsonObject change = new JsonObject();
            for (String[] field : LiveListArea.FIELDS) {
                if (call.body.has(field[0])) {
                    change.add(field[1], call.body.get(field[0]));
                }
            }
            change.addProperty("title", call.string("channel_title"));
            String price = OrderArea.ticketPrice(call.optString("ticket_product_id", ""));
            if (price != null) change.addProperty("ticket_price", price);
            if (paidViewers(state, live).isEmpty()) {
                apply(live, change);
            } else {
                state.pendingEdits.put(live.get("channel_id").getAsString(), change);
            }
            return result(state, live, call.user);
        });
        backend.serve("livestream/edit-result", true, call -> {
            JsonObject live = ownLive(state, call);
            JsonObject result = result(state, live, call.user);
            if (paidViewers(state, live).isEmpty()) {
                remove(state, live);
            }
            return result;
        });
        backend.serve("livestream/edit-state", true, call -> {
            JsonObject live = ownLive(state, call);
            String channelId = live.get("channel_id").getAsString();
            switch (call.string("type")) {
                case "edit":
                    JsonObject change = state.pendingEdits.remove(channelId);
                    if (change == null) {
                        throw new Failure(Backend.FAILED, "This live has no change waiting");
                    }
                    apply(live, change);
                    break;
                case "delete":
                    remove(state, live);
                    break;
                default:
                    throw new Failure(Backend.FAILED, "type is edit or delete");
            }
            return null;
        });
        backend.serve("user/rtmp-info", true, call -> {
            JsonObject rtmp = new JsonObject();
            rtmp.add("stream_server", creator(call.user).get("stream_server"));
            rtmp.add("stream_key", call.user.info.get("stream_key"));
            return rtmp;
        });
        backend.serve("user/rtmp-email", true, call -> {
            JsonObject info = creator(call.user);
            if (info.get("email").getAsString().isEmpty()) {
                throw new Failure(Backend.FAILED, "Your account has no e-mail address");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("to", info.get("email").getAsString());
            mail.addProperty("subject", "Your stream server and key");
            mail.addProperty("text", "Server: " + info.get("stream_server").getAsString()
                    + "\nKey: " + info.get("stream_key").getAsString());
            state.mails.add(mail);
            return null;
        });
    }

    /** Makes the account a creator, as the service's staff do: type 1, with its own stream key. */
    static void makeCreator(State state, String guid) throws Failure {
        JsonObject info = UserArea.user(state, guid).info;
        info.addProperty("type", 1);
        info.addProperty("stream_server", "rtmp://" + URI.create(state.baseUrl).getHost() + "/live");
        info.addProperty("stream_key", state.newSecret());
    }

    private static JsonObject creator(State.Account account) throws Failure {
        if (account.info.get("type").getAsInt() != 1) {
            throw new Failure(Backend.FAILED, "Only creators can stream");
        }
        return account.info;
    }

    /** The live the call names, which must be the caller's and not on air. */
    private static JsonObject ownLive(State state, Call call) throws Failure {
        JsonObject live = state.lives.get(call.string("channel_id"));
        if (live == null) {
            throw new Failure(Backend.FAILED, "This live doesn't exist");
        }
        if (!live.get("user_id").getAsString().equals(call.user.guid())) {
            throw new Failure(Backend.FAILED, "Only the host can change this live");
        }
        if (live.has("type") && live.get("type").getAsInt() == 1) {
            throw new Failure(Backend.FAILED, "This live is on air");
        }
        return live;
    }

    /** The accounts holding a ticket for the live. */
    private static List<State.Account> paidViewers(State state, JsonObject live) {
        List<State.Account> viewers = new ArrayList<>();
        for (State.Account account : state.accounts.values()) {
            if (account.tickets.contains(live.get("channel_id").getAsString())) viewers.add(account);
        }
        return viewers;
    }

    /** LiveEditResultEntity: the live, its paid viewers and whom to write to about them. */
    private static JsonObject result(State state, JsonObject live, State.Account host) throws Failure {
        JsonObject result = LiveListArea.view(state, live, host);
        JsonArray avatars = new JsonArray();
        for (State.Account viewer : paidViewers(state, live)) {
            avatars.add(viewer.info.get("avatar_small").getAsString());
        }
        result.addProperty("paid_user_count", avatars.size());
        result.add("paid_user_avatars", avatars);
        result.addProperty("recipient", SUPPORT_MAIL);
        return result;
    }

    private static void apply(JsonObject live, JsonObject change) {
        for (String key : change.keySet()) {
            live.add(key, change.get(key));
        }
        HomeArea.listChanged();
    }

    /** Deletes the live: its ticket holders get their tickets back, and reminders of it go. */
    private static void remove(State state, JsonObject live) {
        String channelId = live.get("channel_id").getAsString();
        state.lives.remove(channelId);
        state.pendingEdits.remove(channelId);
        for (State.Account account : state.accounts.values()) {
            account.tickets.remove(channelId);
            account.reminders.remove(channelId);
        }
        HomeArea.listChanged();
    }

    private static JsonObject collectionAccount(State state, State.Account account) {
        return state.collectionAccounts.computeIfAbsent(account.guid(), guid -> {
            JsonObject empty = new JsonObject();
            empty.addProperty("cpf_account", "");
            empty.addProperty("payee_name", "");
            empty.addProperty("last_payment_method", 1);
            empty.add("list", new JsonArray());
            return empty;
        });
    }

    /** The account the payouts go to: that of the method used last. */
    private static String payeeAccount(JsonObject payout) {
        for (int i = 0; i < payout.getAsJsonArray("list").size(); i++) {
            JsonObject entry = payout.getAsJsonArray("list").get(i).getAsJsonObject();
            if (entry.get("payment_method").getAsInt() == payout.get("last_payment_method").getAsInt()) {
                return entry.get("payee_account").getAsString();
            }
        }
        return "";
    }

    private static String string(JsonObject live, String key, String fallback) {
        return live.has(key) && !live.get(key).isJsonNull() ? live.get(key).getAsString() : fallback;
    }
}
