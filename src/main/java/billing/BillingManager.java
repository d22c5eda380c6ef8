package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import java.util.List;
import java.util.Map;

/**
 * The app's one connection to Google Play billing, shared by the screens that use it. A screen
 * registers a BillingListener with setListener and gets its own handle, which keeps the products
 * configured at that moment; the screen makes its calls through that handle and hears the outcomes
 * of its own calls there (isSelf is then true). Once connected, a handle that started looks up the
 * prices of its products; purchases, consumes and acknowledges go through it. A call made before
 * the connection is up waits for it. The client answers some calls on its own threads; the
 * listeners hear every outcome on the main thread, where the screens touch their views.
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

    /** The screens' handles; the last one to leave closes the connection. */
    private static final List<BillingManager> handles = new ArrayList<>();
    private static final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private static final List<PendingCall> pending = new ArrayList<>();
    private static BillingClient client;
    private static boolean connecting;
    /** The handle whose purchase flow is open; it hears the outcome. */
    private static BillingManager purchaser;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final Context screen;
    private final BillingListener listener;
    private final String[] inApp;
    private final String[] subs;

    private static class PendingCall {
        final BillingManager handle;
        final Tag tag;
        final Runnable call;

        PendingCall(BillingManager handle, Tag tag, Runnable call) {
            this.handle = handle;
            this.tag = tag;
            this.call = call;
        }
    }

    private BillingManager(Context screen, BillingListener listener) {
        this.screen = screen;
        this.listener = listener;
        inApp = inAppIds;
        subs = subsIds;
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
     * The products whose prices the next handle (setListener) looks up: in-app products and
     * subscriptions; null for none.
     */
    public static void setProductIds(String[] inApp, String[] subs) {
        inAppIds = inApp != null ? inApp : new String[0];
        subsIds = subs != null ? subs : new String[0];
    }

    /** The shared manager, which hears nothing; a screen listens through setListener's handle. */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager(null, new BillingListener());
        }
        return instance;
    }

    /**
     * A handle for the screen's listener, with the products configured now. It replaces the
     * handle that the same screen registered earlier with a listener of the same kind.
     */
    public BillingManager setListener(Context screen, BillingListener listener) {
        for (BillingManager handle : new ArrayList<>(handles)) {
            if (handle.screen == screen && handle.listener.getClass() == listener.getClass()) {
                handles.remove(handle);
            }
        }
        BillingManager handle = new BillingManager(screen, listener);
        handles.add(handle);
        return handle;
    }

    /**
     * Connects to the store unless connected or connecting. When connected, this handle's
     * listener hears onSetupSuccess and its products' prices.
     */
    public BillingManager start(Context caller) {
        whenConnected(caller, Tag.SETUP, true, () -> {
            listener.onSetupSuccess(true);
            queryConfigured();
        });
        return this;
    }

    /**
     * Looks up the prices of this handle's products; its listener hears them in onQuerySuccess.
     */
    public void queryProducts(Context caller) {
        whenConnected(caller, Tag.QUERY, false, this::queryConfigured);
    }

    /**
     * Opens the store's purchase flow for the in-app product.
     */
    public void purchase(Activity activity, String productId) {
        whenConnected(activity, Tag.PURCHASE, false, () -> {
            SkuDetails details = skuDetails.get(productId);
            if (details != null) {
                launch(activity, details);
                return;
            }
            querySkus(BillingClient.SkuType.INAPP, Arrays.asList(productId), false, () -> {
                SkuDetails found = skuDetails.get(productId);
                if (found != null) {
                    launch(activity, found);
                } else {
                    listener.onError(Tag.PURCHASE, true);
                }
            });
        });
    }

    public void consume(Context caller, String purchaseToken) {
        whenConnected(caller, Tag.CONSUME, false, () -> client.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (result, token) -> main.post(() -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onConsumeSuccess(token, true);
                    } else {
                        listener.onFail(Tag.CONSUME, result.getResponseCode(), true);
                    }
                })));
    }

    public void acknowledge(Context caller, String purchaseToken) {
        whenConnected(caller, Tag.ACKNOWLEDGE, false, () -> client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), result -> main.post(() -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        listener.onFail(Tag.ACKNOWLEDGE, result.getResponseCode(), true);
                    }
                })));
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
     * The screen stops listening through this handle; the last handle to go closes the connection.
     */
    public void destroy(Context screen) {
        handles.remove(this);
        if (handles.isEmpty() && client != null) {
            client.endConnection();
            client = null;
            connecting = false;
            pending.clear();
        }
    }

    /** Runs the call once connected; connects first when asked to or when autoConnect is on. */
    private void whenConnected(Context caller, Tag tag, boolean connect, Runnable call) {
        if (client != null && client.isReady()) {
            call.run();
            return;
        } else if (!connecting && !connect && !autoConnect) {
            listener.onError(tag, true);
            return;
        }
        pending.add(new PendingCall(this, tag, call));
        if (client == null) {
            client = BillingClient.newBuilder(caller.getApplicationContext())
                    .setListener(BillingManager::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();
        }
        if (!connecting) {
            connecting = true;
            client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    main.post(() -> setupFinished(result));
                }

                private void setupFinished(BillingResult result) {
                    connecting = false;
                    log("setup " + result.getResponseCode());
                    List<PendingCall> calls = new ArrayList<>(pending);
                    pending.clear();
                    boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    for (PendingCall call : calls) {
                        if (ok) {
                            call.call.run();
                        } else if (call.tag == Tag.SETUP) {
                            call.handle.listener.onFail(Tag.SETUP, result.getResponseCode(), true);
                        } else {
                            call.handle.listener.onError(call.tag, true);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connecting = false;
                    for (BillingManager handle : new ArrayList<>(handles)) {
                        handle.listener.onDisconnected();
                    }
                }
            });
        }
    }

    private void queryConfigured() {
        if (inApp.length > 0) {
            querySkus(BillingClient.SkuType.INAPP, Arrays.asList(inApp), true, null);
        }
        if (subs.length > 0) {
            querySkus(BillingClient.SkuType.SUBS, Arrays.asList(subs), true, null);
        }
    }

    /**
     * Keeps the details found; when report is set this handle's listener hears them, then done runs.
     */
    private void querySkus(String skuType, List<String> ids, boolean report, Runnable done) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(skuType).build();
        client.querySkuDetailsAsync(params, (result, list) -> main.post(() -> {
            log("query " + skuType + " " + result.getResponseCode() + " " + list);
            boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
            List<SkuDetails> found = ok && list != null ? list : new ArrayList<>();
            for (SkuDetails details : found) {
                skuDetails.put(details.getSku(), details);
            }
            if (report) {
                if (ok) {
                    listener.onQuerySuccess(skuType, found, true);
                } else {
                    listener.onFail(Tag.QUERY, result.getResponseCode(), true);
                }
            }
            if (done != null) {
                done.run();
            }
        }));
    }

    /** A flow that can't open is reported to onPurchasesUpdated by the client as well. */
    private void launch(Activity activity, SkuDetails details) {
        purchaser = this;
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    /** The purchaser's listener hears the outcome of its flow; an update with no flow open goes to every handle. */
    private static void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        log("purchase " + code);
        List<BillingManager> hearing = purchaser != null ? Arrays.asList(purchaser) : new ArrayList<>(handles);
        for (BillingManager handle : hearing) {
            boolean isSelf = handle == purchaser;
            if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                handle.listener.onPurchaseSuccess(purchases, isSelf);
            } else {
                if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    handle.listener.onCancel(isSelf);
                }
                handle.listener.onFail(Tag.PURCHASE, code, isSelf);
            }
        }
        purchaser = null;
    }

    private static void log(String message) {
        if (debug) {
            Log.d(LOG_TAG, message);
        }
    }
}
