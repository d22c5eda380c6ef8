package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one connection to Google Play billing. Screens register a BillingListener under
 * themselves and hear every outcome, with isSelf set for the outcomes of their own calls. Once
 * connected it looks up the prices of the configured products; purchases, consumes and
 * acknowledges go through it. A call made before the connection is up waits for it.
 */
public class BillingManager {
    /** The step an outcome belongs to. */
    public enum Tag {SETUP, QUERY, PURCHASE, CONSUME, ACKNOWLEDGE}

    private static final String LOG_TAG = "billing";
    private static boolean debug;
    private static boolean autoConnect = true;
    private static String[] inAppIds = new String[0];
    private static String[] subsIds = new String[0];
    private static BillingManager instance;

    private final Map<Context, BillingListener> listeners = new LinkedHashMap<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final List<PendingCall> pending = new ArrayList<>();
    private BillingClient client;
    private boolean connecting;
    /** The screen whose purchase flow is open; its listener hears the outcome as its own. */
    private Context purchaser;

    private static class PendingCall {
        final Context caller;
        final Tag tag;
        final Runnable call;

        PendingCall(Context caller, Tag tag, Runnable call) {
            this.caller = caller;
            this.tag = tag;
            this.call = call;
        }
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /**
     * When on, a call made while disconnected connects first; when off, only start connects.
     */
    public static void setAutoConnect(boolean on) {
        autoConnect = on;
    }

    /**
     * The products whose prices are looked up: in-app products and subscriptions; null for none.
     */
    public static void setProductIds(String[] inApp, String[] subs) {
        inAppIds = inApp != null ? inApp : new String[0];
        subsIds = subs != null ? subs : new String[0];
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public BillingManager setListener(Context screen, BillingListener listener) {
        listeners.put(screen, listener);
        return this;
    }

    /**
     * Connects to the store unless connected or connecting. When connected, the listeners hear
     * onSetupSuccess and the configured products' prices.
     */
    public BillingManager start(Context caller) {
        if (client == null) {
            client = BillingClient.newBuilder(caller.getApplicationContext())
                    .setListener(this::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();
        }
        if (client.isReady()) {
            onConnected(caller);
        } else if (!connecting) {
            connecting = true;
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    connecting = false;
                    log("setup " + result.getResponseCode());
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onConnected(caller);
                    } else {
                        for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
                            entry.getValue().onFail(Tag.SETUP, result.getResponseCode(), entry.getKey() == caller);
                        }
                        List<PendingCall> failed = new ArrayList<>(pending);
                        pending.clear();
                        for (PendingCall call : failed) {
                            reportError(call.tag, call.caller);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connecting = false;
                    for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
                        entry.getValue().onDisconnected();
                    }
                }
            });
        }
        return this;
    }

    /**
     * Looks up the prices of the configured products; the listeners hear them in onQuerySuccess.
     */
    public void queryProducts(Context caller) {
        whenConnected(caller, Tag.QUERY, () -> queryConfigured(caller));
    }

    /**
     * Opens the store's purchase flow for the in-app product.
     */
    public void purchase(Activity activity, String productId) {
        whenConnected(activity, Tag.PURCHASE, () -> {
            SkuDetails details = skuDetails.get(productId);
            if (details != null) {
                launch(activity, details);
                return;
            }
            querySkus(activity, BillingClient.SkuType.INAPP, Arrays.asList(productId), false, () -> {
                SkuDetails found = skuDetails.get(productId);
                if (found != null) {
                    launch(activity, found);
                } else {
                    reportError(Tag.PURCHASE, activity);
                }
            });
        });
    }

    public void consume(Context caller, String purchaseToken) {
        whenConnected(caller, Tag.CONSUME, () -> client.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (result, token) -> {
                    for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            entry.getValue().onConsumeSuccess(token, entry.getKey() == caller);
                        } else {
                            entry.getValue().onFail(Tag.CONSUME, result.getResponseCode(), entry.getKey() == caller);
                        }
                    }
                }));
    }

    public void acknowledge(Context caller, String purchaseToken) {
        whenConnected(caller, Tag.ACKNOWLEDGE, () -> client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), result -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
                            entry.getValue().onFail(Tag.ACKNOWLEDGE, result.getResponseCode(), entry.getKey() == caller);
                        }
                    }
                }));
    }

    /**
     * The in-app purchases the store holds for the user, e.g. ones not yet consumed; empty while
     * not connected.
     */
    public List<Purchase> queryPurchases(Context caller) {
        if (client == null || !client.isReady()) {
            return new ArrayList<>();
        }
        Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.INAPP);
        return result.getPurchasesList() != null ? result.getPurchasesList() : new ArrayList<>();
    }

    /**
     * The screen stops listening; the last one to go closes the connection.
     */
    public void destroy(Context screen) {
        listeners.remove(screen);
        if (listeners.isEmpty() && client != null) {
            client.endConnection();
            client = null;
            connecting = false;
            pending.clear();
        }
    }

    private void onConnected(Context caller) {
        for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
            entry.getValue().onSetupSuccess(entry.getKey() == caller);
        }
        queryConfigured(caller);
        List<PendingCall> calls = new ArrayList<>(pending);
        pending.clear();
        for (PendingCall call : calls) {
            call.call.run();
        }
    }

    private void whenConnected(Context caller, Tag tag, Runnable call) {
        if (client != null && client.isReady()) {
            call.run();
        } else if (connecting || autoConnect) {
            pending.add(new PendingCall(caller, tag, call));
            start(caller);
        } else {
            reportError(tag, caller);
        }
    }

    private void queryConfigured(Context caller) {
        if (inAppIds.length > 0) {
            querySkus(caller, BillingClient.SkuType.INAPP, Arrays.asList(inAppIds), true, null);
        }
        if (subsIds.length > 0) {
            querySkus(caller, BillingClient.SkuType.SUBS, Arrays.asList(subsIds), true, null);
        }
    }

    /**
     * Keeps the details found; when report is set the listeners hear them, then done runs.
     */
    private void querySkus(Context caller, String skuType, List<String> ids, boolean report, Runnable done) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(skuType).build();
        client.querySkuDetailsAsync(params, (result, list) -> {
            log("query " + skuType + " " + result.getResponseCode() + " " + list);
            boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
            List<SkuDetails> found = ok && list != null ? list : new ArrayList<>();
            for (SkuDetails details : found) {
                skuDetails.put(details.getSku(), details);
            }
            if (report) {
                for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
                    if (ok) {
                        entry.getValue().onQuerySuccess(skuType, found, entry.getKey() == caller);
                    } else {
                        entry.getValue().onFail(Tag.QUERY, result.getResponseCode(), entry.getKey() == caller);
                    }
                }
            }
            if (done != null) {
                done.run();
            }
        });
    }

    private void launch(Activity activity, SkuDetails details) {
        purchaser = activity;
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            onPurchasesUpdated(result, null);
        }
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        log("purchase " + code);
        for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
            boolean isSelf = entry.getKey() == purchaser;
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                entry.getValue().onPurchaseSuccess(purchases, isSelf);
            } else {
                if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    entry.getValue().onCancel(isSelf);
                }
                entry.getValue().onFail(Tag.PURCHASE, code, isSelf);
            }
        }
    }

    private void reportError(Tag tag, Context caller) {
        for (Map.Entry<Context, BillingListener> entry : copyOfListeners()) {
            entry.getValue().onError(tag, entry.getKey() == caller);
        }
    }

    /** Listeners may register or leave while hearing an outcome. */
    private List<Map.Entry<Context, BillingListener>> copyOfListeners() {
        return new ArrayList<>(listeners.entrySet());
    }

    private static void log(String message) {
        if (debug) {
            Log.d(LOG_TAG, message);
        }
    }
}
