// Stands in for the app's backend, which can't be had here: coins and tickets bought in the store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;

import playstore.BillingService;

/**
 * order/recharge-product {type} -> the coin packages (CoinBuyEntity); order/googlepay
 * {inapp_purchase_data, inapp_data_signature} and order/googlepay2 {data: a JSON array of such
 * pairs} -> WalletDetailEntity {coin, diamond}: each purchase the store issued for a coin package
 * credits its coins once ("repeat order" for one already credited; googlepay2 passes over those);
 * order/gold-list {since_id} -> RechargeHistoryListEntity {list, since_id}, the newest first, twenty
 * a page; order/google-pay-ticket {inapp_purchase_data, inapp_data_signature, channel_id,
 * ticket_product_id}: a store purchase of the live's ticket product, used once, gives the viewer
 * that live's ticket (State.Account.tickets); livestream/ticket-list -> ResponseLiveTicket
 * {default_ticket_index, tickets, rate}: the tickets a paid live can charge.
 */
class OrderArea implements Area {
    /** The coin packages: store product id, coins, price in US dollars. */
    static final String[][] COIN_PACKAGES = {{"coins_100", "100", "0.99"}, {"coins_550", "550", "4.99"},
            {"coins_1200", "1200", "9.99"}};
    /** The tickets a paid live can charge: store product id, price in US dollars. */
    static final String[][] TICKETS = {{"ticket_199", "1.99"}, {"ticket_499", "4.99"}, {"ticket_999", "9.99"}};
    private static final int PAGE = 20;
    /** The app whose purchases this backend credits. */
    private static final String APP = "net.prilevel.app";

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("order/recharge-product", true, call -> {
            JsonArray packages = new JsonArray();
            for (int i = 0; i < COIN_PACKAGES.length; i++) {
                JsonObject item = product(COIN_PACKAGES[i][0], COIN_PACKAGES[i][2], COIN_PACKAGES[i][1] + " coins");
                item.addProperty("coin", COIN_PACKAGES[i][1]);
                item.addProperty("is_best", i == 1);
                item.addProperty("image", state.keep(COIN_PACKAGES[i][0] + ".png", "image/png", new byte[0]));
                packages.add(item);
            }
            return packages;
        });
        backend.serve("order/googlepay", true, call -> {
            JsonObject purchase = verify(call.string("inapp_purchase_data"), call.string("inapp_data_signature"));
            String[] bought = coinPackage(purchase);
            if (bought == null) {
                throw new Failure(Backend.FAILED, "This purchase is not a coin package");
            }
            if (!credit(state, call.user, purchase, bought)) {
                throw new Failure(Backend.FAILED, "repeat order");
            }
            return wallet(call.user);
        });
        backend.serve("order/googlepay2", true, call -> {
            for (JsonElement item : JsonParser.parseString(call.string("data")).getAsJsonArray()) {
                JsonObject pair = item.getAsJsonObject();
                JsonObject purchase = verify(pair.get("inapp_purchase_data").getAsString(),
                        pair.get("inapp_data_signature").getAsString());
                String[] bought = coinPackage(purchase);
                if (bought != null) {
                    credit(state, call.user, purchase, bought);
                }
            }
            return wallet(call.user);
        });
        backend.serve("order/gold-list", true, call -> {
            List<JsonObject> rows = call.user.recharges;
            String sinceId = call.optString("since_id", "");
            int from = rows.size();
            for (int i = 0; i < rows.size() && !sinceId.isEmpty(); i++) {
                if (rows.get(i).get("guid").getAsString().equals(sinceId)) {
                    from = i;
                }
            }
            JsonArray list = new JsonArray();
            for (int i = from - 1; i >= Math.max(0, from - PAGE); i--) {
                list.add(rows.get(i));
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("since_id", from > PAGE ? rows.get(from - PAGE).get("guid").getAsString() : "");
            return page;
        });
        backend.serve("order/google-pay-ticket", true, call -> {
            JsonObject live = state.lives.get(call.string("channel_id"));
            if (live == null) {
                throw new Failure(Backend.FAILED, "This live doesn't exist");
            }
            JsonObject purchase = verify(call.string("inapp_purchase_data"), call.string("inapp_data_signature"));
            String productId = purchase.get("productId").getAsString();
            if (!live.has("ticket_product_id") || !live.get("ticket_product_id").getAsString().equals(productId)
                    || !productId.equals(call.string("ticket_product_id"))) {
                throw new Failure(Backend.FAILED, "This purchase is not this live's ticket");
            }
            if (!state.redeemedPurchases.add(purchase.get("purchaseToken").getAsString())) {
                throw new Failure(Backend.FAILED, "repeat order");
            }
            call.user.tickets.add(live.get("channel_id").getAsString());
            return null;
        });
        backend.serve("livestream/ticket-list", true, call -> {
            JsonArray tickets = new JsonArray();
            for (String[] ticket : TICKETS) {
                tickets.add(product(ticket[0], ticket[1], "Ticket " + ticket[1]));
            }
            JsonObject rate = new JsonObject();
            rate.addProperty("prilevel_origin_rate", 20);
            rate.addProperty("host_rate", 65);
            rate.addProperty("prilevel_rate", 5);
            rate.addProperty("store_tax", 30);
            JsonObject list = new JsonObject();
            list.addProperty("default_ticket_index", 1);
            list.add("tickets", tickets);
            list.add("rate", rate);
            return list;
        });
    }

    /** The price in US dollars of the ticket the live charges, or "" for a free live. */
    static String ticketPrice(JsonObject live) {
        for (String[] ticket : TICKETS) {
            if (new JsonPrimitive(ticket[0]).equals(live.get("ticket_product_id"))) {
                return ticket[1];
            }
        }
        return "";
    }

    private static JsonObject product(String productId, String price, String title) {
        JsonObject item = new JsonObject();
        item.addProperty("product_id", productId);
        item.addProperty("price", price);
        item.addProperty("title", title);
        return item;
    }

    /** The purchase as the store issued it for this app; a purchase the store didn't issue is refused. */
    private static JsonObject verify(String purchaseData, String signature) throws Failure {
        JsonObject purchase = BillingService.verify(purchaseData, signature);
        if (purchase == null || !APP.equals(purchase.get("packageName").getAsString())) {
            throw new Failure(Backend.FAILED, "This purchase could not be verified");
        }
        return purchase;
    }

    /** The coin package the purchase bought, or null if it bought something else. */
    private static String[] coinPackage(JsonObject purchase) {
        for (String[] coinPackage : COIN_PACKAGES) {
            if (coinPackage[0].equals(purchase.get("productId").getAsString())) {
                return coinPackage;
            }
        }
        return null;
    }

    /** Credits the package's coins to the user and notes it in the history; false if this purchase was credited before. */
    private static boolean credit(State state, State.Account user, JsonObject purchase, String[] bought) {
        if (!state.redeemedPurchases.add(purchase.get("purchaseToken").getAsString())) {
            return false;
        }
        long balance = Long.parseLong(user.info.get("u_coin").getAsString()) + Long.parseLong(bought[1]);
        user.info.addProperty("u_coin", String.valueOf(balance));
        JsonObject row = new JsonObject();
        row.addProperty("guid", purchase.get("orderId").getAsString());
        row.addProperty("get_gold", bought[1]);
        row.addProperty("img_url", state.keep(bought[0] + ".png", "image/png", new byte[0]));
        row.addProperty("create_ts", purchase.get("purchaseTime").getAsLong() / 1000);
        row.addProperty("action_note", "Recharge");
        user.recharges.add(row);
        return true;
    }

    private static JsonObject wallet(State.Account user) {
        JsonObject wallet = new JsonObject();
        wallet.addProperty("coin", Long.parseLong(user.info.get("u_coin").getAsString()));
        wallet.addProperty("diamond", user.info.get("u_diamond").getAsString());
        return wallet;
    }
}
