/*
 * Drives two BillingManager listeners registered on one Activity against the GooglePlay fake, then
 * checks a bought ticket with the test backend. Product ids are set right before each listener is
 * started. The test waits for one price per listener, lets an unpaid purchase end in a cancel,
 * pays a second purchase, and sends that purchase's JSON and signature through LiveApiImpl. It
 * then checks that the backend recorded the ticket for the live.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.live.LiveApiImpl;
import playstore.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The room's two billing users on one screen, as LiveTicketFragment and LiveAudienceActivity use
 * them: each hears the prices of its own products and the outcome of its own purchase, and a ticket
 * bought in the store opens the live on the backend (order/google-pay-ticket).
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private Backend backend;
    private BillingService play;
    private final List<String> ticketHeard = new ArrayList<>();
    private final List<String> coinsHeard = new ArrayList<>();
    /**
     * Set only by the ticket listener's purchase success; the later wait and verification read it.
     */
    private Purchase bought;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // The fake store's service; payNextPurchase on it decides that the next purchase flow is
        // paid.
        play = GooglePlay.install();
    }

    @After
    public void tearDown() {
        AppSession.logout(RuntimeEnvironment.getApplication());
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void eachBuyerOnTheScreenHearsItsOwnTicketOrCoins() throws Exception {
        UserInfoEntity viewer = TestBackend.signIn(backend, "5550160");
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(), viewer);
        // The paid live is written into the backend state with the same product id the ticket
        // listener will buy.
        String channelId = paidLive("ticket_499");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();

        // The ids set here come just before this listener's start; the assertions expect the
        // ticket listener to hear only ticket_499 and the coins listener only coins_100.
        BillingManager.setProductIds(new String[]{"ticket_499"}, null);
        BillingManager ticket = BillingManager.getInstance().setListener(room, new BillingListener() {
            @Override
            public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isSelf) {
                ticketHeard.add(list.get(0).getSku() + " " + list.get(0).getPrice());
            }

            @Override
            public void onCancel(boolean isSelf) {
                ticketHeard.add("cancel");
            }

            @Override
            public void onPurchaseSuccess(List<Purchase> list, boolean isSelf) {
                bought = list.get(0);
            }
        }).start(room);
        BillingManager.setProductIds(new String[]{"coins_100"}, null);
        BillingManager.getInstance().setListener(room, new BillingListener() {
            @Override
            public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isSelf) {
                coinsHeard.add(list.get(0).getSku() + " " + list.get(0).getPrice());
            }

            @Override
            public void onFail(BillingManager.Tag tag, int responseCode, boolean isSelf) {
                coinsHeard.add("fail");
            }

            @Override
            public void onPurchaseSuccess(List<Purchase> list, boolean isSelf) {
                coinsHeard.add("purchase");
            }
        }).start(room);
        // Waits until each listener has heard exactly one answer before the prices are compared.
        TestBackend.await(() -> ticketHeard.size() == 1 && coinsHeard.size() == 1);
        assertEquals("[ticket_499 $4.99]", ticketHeard.toString());
        assertEquals("[coins_100 $0.99]", coinsHeard.toString());

        // This first purchase is not marked paid, so the flow ends and the ticket listener is
        // expected to hear a cancel.
        ticket.purchase(room, "ticket_499");
        GooglePlay.completePurchaseFlow();
        TestBackend.await(() -> ticketHeard.contains("cancel"));
        assertEquals("[ticket_499 $4.99, cancel]", ticketHeard.toString());

        // The second attempt is marked paid before it starts.
        play.payNextPurchase("ticket_499");
        ticket.purchase(room, "ticket_499");
        GooglePlay.completePurchaseFlow();
        TestBackend.await(() -> bought != null);
        assertEquals("ticket_499", bought.getSkus().get(0));
        // The coins listener still holds only its price: the ticket's purchase outcome did not
        // reach it.
        assertEquals("[coins_100 $0.99]", coinsHeard.toString());

        // blockingFirst waits for the first result of the verification call with the purchase's
        // JSON, signature, live and product.
        HttpResult<?> verified = new LiveApiImpl().verifyTicketPurchase(bought.getOriginalJson(), bought.getSignature(),
                channelId, "ticket_499").blockingFirst();
        assertEquals(200, verified.code);
        assertTrue(backend.state.accounts.get(viewer.guid).tickets.contains(channelId));
    }

    /** A host's scheduled live that charges this ticket product. */
    private String paidLive(String ticketProductId) {
        UserInfoEntity host = TestBackend.signIn(backend, "5550161");
        synchronized (backend.state) {
            JsonObject live = new JsonObject();
            live.addProperty("channel_id", "c-paid");
            live.addProperty("title", "Paid show");
            live.addProperty("user_id", host.guid);
            live.addProperty("is_charge", 1);
            live.addProperty("ticket_product_id", ticketProductId);
            backend.state.lives.put("c-paid", live);
        }
        return "c-paid";
    }
}
