/*
 * Buys the ticket of Hana's paid live from Vera's audience room, with LiveRoom running the backend
 * and devices and GooglePlay.install putting a billing service in place for the test. The live is
 * created with ticket_product_id ticket_499 and started by the host. Vera then waits for the
 * LiveTicketFragment in flayout_purchase to show "$499". A first purchase made without
 * payNextPurchase must leave the room gated. A second one made after payNextPurchase("ticket_499")
 * must record the ticket on the backend, remove the sheet, show video and let the host's chat
 * through.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import playstore.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buying the ticket of a paid live from its room. */
@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {
    private LiveRoom room;
    private BillingService play;
    private UserInfoEntity hana;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        // Installed in setUp, before any screen opens, so every purchase in the test goes through
        // this billing service.
        play = GooglePlay.install();
        hana = room.user("5550100", "Hana", "Host");
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerBuysTheTicketAndTheRoomOpens() throws Exception {
        String channelId = paidLive("Paid concert", System.currentTimeMillis());
        room.post(hana, "livestream/start", "{\"channel_id\":\"" + channelId + "\",\"rtmp\":0}");
        LiveRoom.Device host = room.join(hana, channelId, true);
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Paid concert");
        // The fragment is found by its container id; its type is asserted once it is drawn.
        Fragment sheet = live.getSupportFragmentManager().findFragmentById(R.id.flayout_purchase);
        // getView() is null until the fragment is created, so it is checked before its texts are
        // read.
        TestBackend.await(() -> sheet.getView() != null && LiveRoom.texts(sheet.getView()).contains("$499"));
        assertTrue(sheet instanceof LiveTicketFragment);
        assertTrue(LiveRoom.texts(sheet.requireView()).contains("$499"));

        // Unpaid: the store answers that the user cancelled; the gate holds: no video, no chat.
        LiveRoom.tap(sheet.requireView().findViewById(R.id.tv_purchase));
        GooglePlay.completePurchaseFlow();
        // The host speaks after the failed purchase, so the chat lacking this line shows the gate
        // still holds.
        host.say("Only for ticket holders");
        View chat = live.findViewById(R.id.live_chat_list);
        LiveRoom.awaitDrawn(() -> true);
        assertTrue(sheet.isAdded());
        assertFalse(showsVideo(live.getWindow().getDecorView()));
        assertFalse(LiveRoom.texts(chat).contains("Only for ticket holders"));
        // The backend recorded no ticket for the failed purchase.
        assertFalse(room.backend.state.accounts.get(vera.guid).tickets.contains(channelId));

        // Paid: the backend gives the ticket, the sheet goes and the room opens.
        play.payNextPurchase("ticket_499");
        LiveRoom.tap(sheet.requireView().findViewById(R.id.tv_purchase));
        GooglePlay.completePurchaseFlow();
        // Both the sheet's removal and a shown video view must hold before asserting.
        LiveRoom.awaitDrawn(() -> !sheet.isAdded() && showsVideo(live.getWindow().getDecorView()));
        assertFalse(sheet.isAdded());
        assertTrue(showsVideo(live.getWindow().getDecorView()));
        assertTrue(room.backend.state.accounts.get(vera.guid).tickets.contains(channelId));
        host.say("Welcome, ticket holders");
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(chat).contains("Welcome, ticket holders"));
        assertTrue(LiveRoom.texts(chat).contains("Welcome, ticket holders"));
    }

    /** Whether a video view shows in the view. */
    private static boolean showsVideo(View view) {
        // isShown also requires every ancestor to be visible and the view attached, so a
        // TextureView under a hidden container does not count.
        boolean shows = view instanceof TextureView && view.isShown();
        // The instanceof test in the loop condition guards the cast; |= keeps a true result once
        // any child shows video.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shows |= showsVideo(((ViewGroup) view).getChildAt(i));
        }
        return shows;
    }

    /** The host's paid live with the ticket_499 product, as the paid live creation sends it. */
    private String paidLive(String title, long time) throws Exception {
        // The body is built by string concatenation, so a title containing a quote would break the
        // JSON; the channel id is read from the object room.post returns.
        return room.post(hana, "livestream/create", "{\"channel_title\":\"" + title + "\",\"time\":" + time
                + ",\"is_charge\":1,\"ticket_product_id\":\"ticket_499\"}").get("channel_id").getAsString();
    }
}
