// Stands in for Google Play's billing service, which can't be had here: the service in the Play Store
// app that the served BillingClient binds ("com.android.vending.billing.InAppBillingService.BIND")
// and calls through its binder interface (com.android.vending.billing.IInAppBillingService, API
// version 9). It holds the products the app's backend sells with their prices, answers their
// details, opens the purchase screen (PurchaseActivity) and keeps the purchases the user owns until
// they are consumed. Every purchase answers unpaid (the user cancelled) unless a test's own call,
// payNextPurchase, has set the next purchase of that product paid; then it issues a purchase signed
// with the store's key, which the app's backend checks with verify, as a backend asks Google Play.
// The host registers it (the tests do, see net.prilevel.app.testing.GooglePlay).
package playstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BillingService extends Binder {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int API_VERSION = 9;
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    /** The in-app products of the app on the store, with their prices in millionths of a US dollar. */
    private static final Object[][] PRODUCTS = {
            {"coins_100", "100 coins", 990_000L}, {"coins_550", "550 coins", 4_990_000L},
            {"coins_1200", "1200 coins", 9_990_000L}, {"ticket_199", "Live ticket", 1_990_000L},
            {"ticket_499", "Live ticket", 4_990_000L}, {"ticket_999", "Live ticket", 9_990_000L}};
    /** The store's signing key; only the store signs purchases. */
    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private final Context context;
    /** The purchases the user owns (not consumed), by token. */
    private final Map<String, JsonObject> owned = new LinkedHashMap<>();
    private final Set<String> paidNext = new HashSet<>();
    private int orders;

    public BillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A test's call: the next purchase of this product is paid instead of cancelled. */
    public synchronized void payNextPurchase(String productId) {
        paidNext.add(productId);
    }

    /**
     * What the store tells the app's backend about a purchase: the purchase data if the store
     * issued it with this signature, else null.
     */
    public static JsonObject verify(String purchaseData, String signature) {
        if (purchaseData == null || !sign(purchaseData).equals(signature)) {
            return null;
        }
        return JsonParser.parseString(purchaseData).getAsJsonObject();
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        String packageName = data.readString();
        Object answer;
        switch (code) {
            case 1: // isBillingSupported(apiVersion, packageName, type)
                data.readString();
                answer = apiVersion >= 3 && apiVersion <= API_VERSION ? OK : BILLING_UNAVAILABLE;
                break;
            case 2: // getSkuDetails(apiVersion, packageName, type, {ITEM_ID_LIST})
                data.readString();
                answer = skuDetails(readBundle(data).getStringArrayList("ITEM_ID_LIST"));
                break;
            case 8: // getBuyIntentExtraParams(apiVersion, packageName, sku, type, payload, extras)
                answer = buyIntent(packageName, data.readString());
                break;
            case 11: // getPurchasesExtraParams(apiVersion, packageName, type, continuationToken, extras)
                answer = purchases();
                break;
            case 12: // consumePurchaseExtraParams(apiVersion, packageName, purchaseToken, extras)
                answer = result(owned.remove(data.readString()) != null ? OK : ITEM_NOT_OWNED);
                break;
            case 902: // acknowledgePurchaseExtraParams(apiVersion, packageName, purchaseToken, extras)
                JsonObject purchase = owned.get(data.readString());
                if (purchase != null) {
                    purchase.addProperty("acknowledged", true);
                }
                answer = result(purchase != null ? OK : ITEM_NOT_OWNED);
                break;
            default:
                answer = result(DEVELOPER_ERROR);
        }
        reply.writeNoException();
        if (answer instanceof Integer) {
            reply.writeInt((Integer) answer);
        } else {
            reply.writeInt(1);
            ((Bundle) answer).writeToParcel(reply, 0);
        }
        return true;
    }

    private Bundle skuDetails(ArrayList<String> ids) {
        ArrayList<String> details = new ArrayList<>();
        for (Object[] product : PRODUCTS) {
            if (ids != null && ids.contains(product[0])) {
                JsonObject json = new JsonObject();
                json.addProperty("productId", (String) product[0]);
                json.addProperty("type", "inapp");
                json.addProperty("title", (String) product[1]);
                json.addProperty("description", (String) product[1]);
                json.addProperty("price", String.format(Locale.US, "$%.2f", (Long) product[2] / 1e6));
                json.addProperty("price_amount_micros", (Long) product[2]);
                json.addProperty("price_currency_code", "USD");
                details.add(json.toString());
            }
        }
        Bundle answer = result(OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Opens the purchase screen, which returns the purchase if this one is paid, else a cancel. */
    private Bundle buyIntent(String packageName, String productId) {
        boolean known = false;
        for (Object[] product : PRODUCTS) {
            known |= product[0].equals(productId);
        }
        for (JsonObject purchase : owned.values()) {
            if (purchase.get("productId").getAsString().equals(productId)) {
                return result(ITEM_ALREADY_OWNED);
            }
        }
        if (!known) {
            return result(ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent(context, PurchaseActivity.class);
        if (paidNext.remove(productId)) {
            JsonObject purchase = new JsonObject();
            String token = Long.toHexString(new SecureRandom().nextLong()) + Long.toHexString(System.nanoTime());
            purchase.addProperty("orderId", "GPA." + (1000 + ++orders));
            purchase.addProperty("packageName", packageName);
            purchase.addProperty("productId", productId);
            purchase.addProperty("purchaseTime", System.currentTimeMillis());
            purchase.addProperty("purchaseState", 0);
            purchase.addProperty("purchaseToken", token);
            purchase.addProperty("quantity", 1);
            purchase.addProperty("acknowledged", false);
            owned.put(token, purchase);
            screen.putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                    .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
        }
        Bundle answer = result(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    private Bundle purchases() {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JsonObject purchase : owned.values()) {
            items.add(purchase.get("productId").getAsString());
            purchases.add(purchase.toString());
            signatures.add(sign(purchase.toString()));
        }
        Bundle answer = result(OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static Bundle result(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static String sign(String purchaseData) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(purchaseData.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
