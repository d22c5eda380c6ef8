package net.prilevel.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.billingclient.api.ProxyBillingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import billing.BillingManager;

import playstore.BillingService;
import playstore.PurchaseActivity;

/** The host's part for Google Play's billing service (the stand-in playstore.BillingService). */
public final class GooglePlay {
    private GooglePlay() {
    }

    /**
     * Installs the store's billing service on this device: the client's bind intent resolves to it.
     * Android runs the app in a new process each time; here its classes stay loaded from test to
     * test, so the app's billing connection of an earlier test is dropped first.
     */
    public static BillingService install() {
        ReflectionHelpers.setStaticField(BillingManager.class, "client", null);
        ReflectionHelpers.setStaticField(BillingManager.class, "connecting", false);
        ReflectionHelpers.setStaticField(BillingManager.class, "purchaser", null);
        ((List<?>) ReflectionHelpers.getStaticField(BillingManager.class, "handles")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(BillingManager.class, "pending")).clear();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(BillingService.PACKAGE, BillingService.class.getName());
        BillingService service = new BillingService(app);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BillingService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
        return service;
    }

    /**
     * Plays Android's part in the purchase flow a screen has opened: starts the billing library's
     * proxy screen, which opens the store's purchase screen, and hands that screen's answer back.
     */
    public static void completePurchaseFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        while (!ProxyBillingActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        Activity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, started).setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(proxy).getLastIntentSenderRequest();
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(proxy).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
