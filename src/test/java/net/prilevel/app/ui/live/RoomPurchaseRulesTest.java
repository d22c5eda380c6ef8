package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.GiftBottomImDialog;
import playstore.BillingService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules that tickets and gifts in the room rest on: a ticket for a live not yet on air shows its
 * holder's sheet, then and whenever the viewer comes back; a gift the balance no longer covers is
 * refused and reaches no one.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPurchaseRulesTest {
    private LiveRoom room;
    private BillingService play;
    private UserInfoEntity hana;
    private UserInfoEntity vera;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        play = GooglePlay.install();
        hana = room.user("5550100", "Hana", "Host");
        vera = room.user("5550101", "Vera", "Viewer");
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aTicketForALiveNotYetOnAirShowsTheHoldersSheetThenAndOnReturn() throws Exception {
        String channelId = room.post(hana, "livestream/create", "{\"channel_title\":\"Paid workshop\",\"time\":"
                + (System.currentTimeMillis() + 3600_000L) + ",\"is_charge\":1,\"ticket_product_id\":\"ticket_199\"}")
                .get("channel_id").getAsString();
        LiveAudienceActivity live = room.enter(vera, "Paid workshop");
        TestBackend.await(() -> sheet(live) instanceof LiveTicketFragment && LiveRoom.texts(sheet(live).requireView()).contains("$199"));
        assertTrue(LiveRoom.texts(sheet(live).requireView()).contains("$199"));

        play.payNextPurchase("ticket_199");
        LiveRoom.tap(sheet(live).requireView().findViewById(R.id.tv_purchase));
        GooglePlay.completePurchaseFlow();
        LiveRoom.awaitDrawn(() -> sheet(live) instanceof LiveChannelFragment && sheet(live).getView() != null);
        assertEquals(View.VISIBLE, sheet(live).requireView().findViewById(R.id.img_success).getVisibility());
        assertTrue(LiveRoom.texts(sheet(live).requireView()).contains("$199"));
        assertTrue(room.backend.state.accounts.get(vera.guid).tickets.contains(channelId));

        // Back in the room later: the backend's ticket opens the holder's sheet, with no purchase.
        room.closeScreens();
        // The calendar permission that the reminder set with the ticket asked for is left unanswered.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LiveAudienceActivity again = room.enter(vera, "Paid workshop");
        LiveRoom.awaitDrawn(() -> sheet(again) instanceof LiveChannelFragment && sheet(again).getView() != null);
        assertEquals(View.GONE, sheet(again).requireView().findViewById(R.id.img_success).getVisibility());
        assertTrue(LiveRoom.texts(sheet(again).requireView()).contains("199"));
        assertEquals(again.getString(R.string.purchased_title), ((TextView) again.findViewById(R.id.coin_tv)).getText().toString());
    }

    @Test
    public void aGiftTheBalanceNoLongerCoversIsRefusedAndReachesNoOne() throws Exception {
        LiveRoom.Device host = room.goLive(hana, "Evening talk");
        // The viewer has 5 coins when entering, then spends them on another device.
        room.backend.state.accounts.get(vera.guid).info.addProperty("u_coin", "5");
        LiveAudienceActivity live = room.enter(vera, "Evening talk");
        View gift = live.findViewById(R.id.foot_gift);
        TestBackend.await(() -> gift.isShown());
        LiveRoom.tap(gift);
        Dialog panel = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GiftBottomImDialog) panel = dialog;
        }
        assertEquals("5", ((TextView) panel.findViewById(R.id.tv_coins)).getText().toString());
        room.backend.state.accounts.get(vera.guid).info.addProperty("u_coin", "0");

        LiveRoom.tap(panel.findViewById(R.id.bt_send_gift));
        TestBackend.await(() -> LiveRoom.toast().contains("Not enough coins"));
        assertTrue(LiveRoom.toast().contains("Not enough coins"));
        LiveRoom.awaitDrawn(() -> true);
        assertFalse(LiveRoom.texts(live.findViewById(R.id.live_chat_list)).contains("sent Rose"));
        assertFalse(host.heard.toString().contains("\"op\":600"));
        assertEquals("0", room.backend.state.accounts.get(hana.guid).info.get("receive_diamond").getAsString());

        // The room goes (as when the host ends the live) while the panel is open: the panel goes with it.
        room.closeScreens();
        assertFalse(panel.isShowing() || EventBus.getDefault().isRegistered(panel));
    }

    private static Fragment sheet(LiveAudienceActivity live) {
        return live.getSupportFragmentManager().findFragmentById(R.id.flayout_purchase);
    }
}
