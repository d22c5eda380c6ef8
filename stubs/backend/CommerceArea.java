// Stands in for the app's backend, which can't be had here: live shopping (goods, addresses, cards, orders).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import io.agora.rtm.RtmHub;

/**
 * Goods belong to a host (addGoods) and are sold in the host's lives: each live keeps, for each of
 * them, whether it is on sale there (visible, 1 until taken off), pinned (isTopping, one at a time)
 * and how many were sold there. The paths:
 * commerce/goods-list {hostId, type 1 all / 2 on sale / 3 taken off, page, pageSize} -> GoodsList, as
 * the host's live now on (its latest that hasn't ended) has them; others than the host get the goods
 * on sale only; commerce/goods-detail {goodsId} -> Goods; commerce/operate-goods {channelId, goodsId,
 * operate 21 pin / 22 unpin / 23 put on sale / 24 take off} and commerce/sales-data {channelId}, for the
 * live's host -> GoodsOperateResult, SalesData;
 * commerce/save-address (AddressInfoEntity) -> it with its addressId; commerce/address-list;
 * commerce/update-card (Payment, kept as the form sends it; the card saved becomes the default, as the
 * form's switch says) -> it with its cardId; commerce/card-list; commerce/delete-card {cardId};
 * commerce/create-order (OrderCreate) -> OrderResult: nothing is charged, the order is kept (status 1)
 * and the stock goes down; a saved card sent without its CVV gets code 10007, which asks the buyer to
 * confirm the CVV; commerce/order-list {page, page_size} -> OrderList, the buyer's newest first;
 * commerce/order-detail {orderId} -> OrderDetail; commerce/bind-goods {goodsId, channelId}: goods stay
 * bound to the live while in stock, sold-out goods are taken off it.
 * The live's channel hears op 560 {type 1} when its goods change and {type 2, username, avatarSmall,
 * goodsInfo} for an order.
 */
public class CommerceArea implements Area {
    /** The reply code that asks the buyer to confirm a saved card's CVV (CvvConfirmDialog). */
    static final int CONFIRM_CVV = 10007;
    private static final int OP_GOODS = 560;
    /** The AddressInfoEntity fields the address form requires. */
    private static final String[] ADDRESS_FIELDS = {"streetAddress", "houseNumber", "district", "city", "state",
            "zipCode", "consigneePhone", "consigneeEmail"};
    /** The Payment fields the card form requires. */
    private static final String[] CARD_FIELDS = {"cardNumber", "cardExpirationDate", "cardCvv", "cardHolderName", "cpf"};

    /** Adds goods the host sells, with one picture, and gives them (the test may set more fields). */
    public static JsonObject addGoods(State state, String hostId, String title, double originalPrice,
                                      double sellingPrice, int stock) {
        synchronized (state) {
            JsonObject goods = new JsonObject();
            String goodsId = "goods" + state.nextId();
            goods.addProperty("goodsId", goodsId);
            goods.addProperty("hostId", hostId);
            goods.addProperty("title", title);
            goods.addProperty("description", "");
            goods.addProperty("originalPrice", originalPrice);
            goods.addProperty("sellingPrice", sellingPrice);
            goods.addProperty("shippingCost", 0);
            JsonArray image = new JsonArray();
            image.add(state.keep(goodsId + ".png", "image/png", square()));
            goods.add("image", image);
            goods.addProperty("stock", stock);
            state.goods.put(goodsId, goods);
            return goods;
        }
    }

    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("commerce/goods-list", true, call -> {
            String hostId = call.string("hostId");
            String channelId = currentLive(state, hostId);
            boolean host = hostId.equals(call.user.guid());
            int type = host ? call.optInt("type", 1) : 2;
            List<JsonObject> all = new ArrayList<>();
            List<JsonObject> shown = new ArrayList<>();
            List<JsonObject> hidden = new ArrayList<>();
            for (JsonObject goods : hostGoods(state, hostId)) {
                JsonObject view = view(state, goods, channelId);
                all.add(view);
                (view.get("visible").getAsInt() == 1 ? shown : hidden).add(view);
            }
            List<JsonObject> chosen = type == 2 ? shown : type == 3 ? hidden : all;
            chosen.sort(Comparator.comparingInt(goods -> -goods.get("isTopping").getAsInt()));
            JsonObject list = page(chosen, call.optInt("page", 1), call.optInt("pageSize", 20));
            list.addProperty("total", host ? all.size() : shown.size());
            list.addProperty("showTotal", shown.size());
            list.addProperty("hideTotal", host ? hidden.size() : 0);
            list.addProperty("type", type);
            return list;
        });
        backend.serve("commerce/goods-detail", true, call -> {
            JsonObject goods = goods(state, call.string("goodsId"));
            return view(state, goods, currentLive(state, goods.get("hostId").getAsString()));
        });
        backend.serve("commerce/operate-goods", true, call -> {
            String channelId = hostedLive(state, call);
            JsonObject goods = liveGoods(state, call.string("goodsId"), channelId);
            JsonObject entry = entry(state, channelId, goods.get("goodsId").getAsString());
            int operate = call.optInt("operate", 0);
            if (operate == 21) {
                for (JsonObject other : hostGoods(state, goods.get("hostId").getAsString())) {
                    entry(state, channelId, other.get("goodsId").getAsString()).addProperty("isTopping", 0);
                }
                entry.addProperty("isTopping", 1);
            } else if (operate == 22) {
                entry.addProperty("isTopping", 0);
            } else if (operate == 23 || operate == 24) {
                entry.addProperty("visible", operate == 23 ? 1 : 0);
            } else {
                throw new Failure(Backend.FAILED, "Unknown operation " + operate);
            }
            goodsChanged(channelId);
            JsonObject result = new JsonObject();
            result.add("targetGoods", view(state, goods, channelId));
            int total = 0;
            int shown = 0;
            for (JsonObject other : hostGoods(state, goods.get("hostId").getAsString())) {
                total++;
                shown += entry(state, channelId, other.get("goodsId").getAsString()).get("visible").getAsInt();
            }
            result.addProperty("total", total);
            result.addProperty("showTotal", shown);
            result.addProperty("hideTotal", total - shown);
            return result;
        });
        backend.serve("commerce/sales-data", true, call -> {
            String channelId = hostedLive(state, call);
            List<JsonObject> list = new ArrayList<>();
            int totalSold = 0;
            double totalSales = 0;
            for (JsonObject goods : hostGoods(state, call.user.guid())) {
                JsonObject view = view(state, goods, channelId);
                list.add(view);
                totalSold += view.get("sold").getAsInt();
                totalSales += view.get("sold").getAsInt() * view.get("sellingPrice").getAsDouble();
            }
            list.sort(Comparator.comparingInt(goods -> -goods.get("sold").getAsInt()));
            JsonObject data = page(list, 1, Math.max(list.size(), 1));
            data.addProperty("total", list.size());
            data.addProperty("totalSold", totalSold);
            data.addProperty("totalSales", totalSales);
            return data;
        });
        backend.serve("commerce/save-address", true, call -> {
            for (String field : ADDRESS_FIELDS) {
                call.string(field);
            }
            JsonObject address = call.body.deepCopy();
            String addressId = call.optString("addressId", "");
            if (addressId.isEmpty()) {
                address.addProperty("addressId", "address" + state.nextId());
                call.user.addresses.add(address);
            } else {
                call.user.addresses.set(call.user.addresses.indexOf(owned(call.user.addresses, "addressId", addressId)), address);
            }
            return address;
        });
        backend.serve("commerce/address-list", true, call -> call.user.addresses);
        backend.serve("commerce/update-card", true, call -> {
            for (String field : CARD_FIELDS) {
                call.string(field);
            }
            JsonObject card = call.body.deepCopy();
            String cardId = call.optString("cardId", "");
            if (cardId.isEmpty()) {
                card.addProperty("cardId", "card" + state.nextId());
                call.user.cards.add(card);
            } else {
                call.user.cards.set(call.user.cards.indexOf(owned(call.user.cards, "cardId", cardId)), card);
            }
            for (JsonObject other : call.user.cards) {
                other.addProperty("isDefault", other == card ? 1 : 0);
            }
            return card;
        });
        backend.serve("commerce/card-list", true, call -> call.user.cards);
        backend.serve("commerce/delete-card", true, call -> {
            call.user.cards.remove(owned(call.user.cards, "cardId", call.string("cardId")));
            return null;
        });
        backend.serve("commerce/create-order", true, call -> order(state, call));
        backend.serve("commerce/order-list", true, call -> {
            List<JsonObject> orders = new ArrayList<>(call.user.orders);
            Collections.reverse(orders);
            JsonObject list = page(orders, call.optInt("page", 1), call.optInt("page_size", 20));
            list.addProperty("total", orders.size());
            return list;
        });
        backend.serve("commerce/order-detail", true, call -> owned(call.user.orders, "orderId", call.string("orderId")));
        backend.serve("commerce/bind-goods", true, call -> {
            String channelId = call.string("channelId");
            if (!state.lives.containsKey(channelId)) {
                throw new Failure(Backend.FAILED, "This live doesn't exist");
            }
            JsonObject goods = liveGoods(state, call.string("goodsId"), channelId);
            JsonObject entry = entry(state, channelId, goods.get("goodsId").getAsString());
            if (goods.get("stock").getAsInt() == 0 && entry.get("visible").getAsInt() == 1) {
                entry.addProperty("visible", 0);
                goodsChanged(channelId);
            }
            return null;
        });
    }

    /** Places the order: the goods on sale in the live, in stock, an address and a card the buyer may use. */
    private static JsonObject order(State state, Call call) throws Failure {
        String channelId = call.string("channelId");
        JsonObject live = state.lives.get(channelId);
        if (live == null) {
            throw new Failure(Backend.FAILED, "This live doesn't exist");
        }
        JsonObject goods = liveGoods(state, call.string("goodsId"), channelId);
        JsonObject entry = entry(state, channelId, goods.get("goodsId").getAsString());
        int count = call.optInt("count", 1);
        int stock = goods.get("stock").getAsInt();
        if (entry.get("visible").getAsInt() != 1 || stock == 0) {
            throw new Failure(Backend.FAILED, "These goods are no longer on sale");
        }
        if (count < 1 || count > stock) {
            throw new Failure(Backend.FAILED, "Only " + stock + " left in stock");
        }
        JsonObject address = call.body.has("addressInfo") ? call.body.getAsJsonObject("addressInfo") : new JsonObject();
        for (String field : ADDRESS_FIELDS) {
            if (!address.has(field) || address.get(field).getAsString().isEmpty()) {
                throw new Failure(Backend.FAILED, "Please add a shipping address");
            }
        }
        JsonObject card = call.body.has("cardInfo") ? call.body.getAsJsonObject("cardInfo").deepCopy() : new JsonObject();
        String cardId = card.has("cardId") ? card.get("cardId").getAsString() : "";
        String cvv = card.has("cardCvv") ? card.get("cardCvv").getAsString() : "";
        if (!cardId.isEmpty()) {
            JsonObject saved = owned(call.user.cards, "cardId", cardId);
            if (cvv.isEmpty()) {
                throw new Failure(CONFIRM_CVV, "Please confirm your card's CVV");
            }
            if (!cvv.equals(saved.get("cardCvv").getAsString())) {
                throw new Failure(Backend.FAILED, "The CVV doesn't match this card");
            }
            card = saved.deepCopy();
        }
        for (String field : CARD_FIELDS) {
            if (!card.has(field) || card.get(field).getAsString().isEmpty()) {
                throw new Failure(Backend.FAILED, "Please add a payment card");
            }
        }
        // The order keeps the card's last digits only.
        String number = card.get("cardNumber").getAsString();
        card.addProperty("cardNumber", "**** " + number.substring(Math.max(0, number.length() - 4)));
        card.remove("cardCvv");

        goods.addProperty("stock", stock - count);
        entry.addProperty("sold", entry.get("sold").getAsInt() + count);
        JsonObject bought = view(state, goods, channelId);
        double amount = bought.get("sellingPrice").getAsDouble() * count + bought.get("shippingCost").getAsDouble();
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "order" + state.nextId() + state.newSecret().substring(0, 8));
        order.add("goods", bought);
        order.addProperty("goodsId", bought.get("goodsId").getAsString());
        order.addProperty("channelTitle", live.get("title").getAsString());
        order.addProperty("count", count);
        order.addProperty("status", 1);
        order.addProperty("createdAt", System.currentTimeMillis() / 1000);
        order.addProperty("paymentAmount", String.format(Locale.ROOT, "%.2f", amount));
        order.add("card", card);
        order.add("address", address);
        order.addProperty("hostEmail", UserArea.user(state, goods.get("hostId").getAsString()).info.get("email").getAsString());
        call.user.orders.add(order);

        JsonObject heard = new JsonObject();
        heard.addProperty("type", 2);
        heard.addProperty("username", call.user.info.get("username").getAsString());
        // A buyer without a picture is shown with the default one (the host's room draws it).
        String avatar = call.user.info.get("avatar_small").getAsString();
        heard.addProperty("avatarSmall", avatar.isEmpty() ? state.keep("avatar.png", "image/png", square()) : avatar);
        heard.add("goodsInfo", bought);
        post(channelId, heard);

        JsonObject result = new JsonObject();
        result.addProperty("orderId", order.get("orderId").getAsString());
        result.addProperty("goodsId", order.get("goodsId").getAsString());
        return result;
    }

    /** The channel_id of the host's latest live that hasn't ended, or null. */
    private static String currentLive(State state, String hostId) {
        String current = null;
        for (JsonObject live : state.lives.values()) {
            if (live.get("user_id").getAsString().equals(hostId) && !(live.has("type") && live.get("type").getAsInt() == 2)) {
                current = live.get("channel_id").getAsString();
            }
        }
        return current;
    }

    /** The live the request names, which the user must host. */
    private static String hostedLive(State state, Call call) throws Failure {
        JsonObject live = state.lives.get(call.string("channelId"));
        if (live == null) {
            throw new Failure(Backend.FAILED, "This live doesn't exist");
        }
        if (!live.get("user_id").getAsString().equals(call.user.guid())) {
            throw new Failure(Backend.FAILED, "Only the host can do this");
        }
        return live.get("channel_id").getAsString();
    }

    private static List<JsonObject> hostGoods(State state, String hostId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject goods : state.goods.values()) {
            if (goods.get("hostId").getAsString().equals(hostId)) {
                list.add(goods);
            }
        }
        return list;
    }

    private static JsonObject goods(State state, String goodsId) throws Failure {
        JsonObject goods = state.goods.get(goodsId);
        if (goods == null) {
            throw new Failure(Backend.FAILED, "These goods don't exist");
        }
        return goods;
    }

    /** The goods, which the live's host must sell. */
    private static JsonObject liveGoods(State state, String goodsId, String channelId) throws Failure {
        JsonObject goods = goods(state, goodsId);
        if (!goods.get("hostId").getAsString().equals(state.lives.get(channelId).get("user_id").getAsString())) {
            throw new Failure(Backend.FAILED, "These goods are not sold in this live");
        }
        return goods;
    }

    /** How the live has the goods: on sale, pinned, sold there; with no live, as a new live would. */
    private static JsonObject entry(State state, String channelId, String goodsId) {
        Map<String, JsonObject> entries = channelId == null ? new HashMap<>()
                : state.liveGoods.computeIfAbsent(channelId, key -> new HashMap<>());
        return entries.computeIfAbsent(goodsId, key -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("visible", 1);
            entry.addProperty("isTopping", 0);
            entry.addProperty("sold", 0);
            return entry;
        });
    }

    /** The goods as Goods reads them in the live. */
    private static JsonObject view(State state, JsonObject goods, String channelId) {
        JsonObject view = goods.deepCopy();
        view.remove("hostId");
        for (Map.Entry<String, JsonElement> field : entry(state, channelId, goods.get("goodsId").getAsString()).entrySet()) {
            view.add(field.getKey(), field.getValue());
        }
        return view;
    }

    /** The account's own item with this id. */
    private static JsonObject owned(List<JsonObject> items, String key, String id) throws Failure {
        for (JsonObject item : items) {
            if (item.get(key).getAsString().equals(id)) {
                return item;
            }
        }
        throw new Failure(Backend.FAILED, "No such " + key);
    }

    /** A page {list, page} (BaseDataPager) of the items, the first page being 1. */
    private static JsonObject page(List<JsonObject> items, int page, int size) {
        page = Math.max(page, 1);
        size = Math.max(size, 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("page", page);
        return result;
    }

    private static void goodsChanged(String channelId) {
        JsonObject body = new JsonObject();
        body.addProperty("type", 1);
        post(channelId, body);
    }

    private static void post(String channelId, JsonObject body) {
        JsonObject message = new JsonObject();
        message.addProperty("channel", channelId);
        message.addProperty("op", OP_GOODS);
        message.add("body", body);
        RtmHub.postChannelMessage(channelId, message.toString());
    }

    /** A picture of goods: a solid square. */
    private static byte[] square() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x5458F7);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
