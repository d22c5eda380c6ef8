/*
 * Covers buying coins and sending gifts from a viewer's live room, with billing replaced by the
 * BillingService from GooglePlay.install(). A payment is prepared with payNextPurchase before
 * tapping pay, and GooglePlay.completePurchaseFlow() then ends the flow; with no payment prepared,
 * the store reports a cancel. The second test chains both steps: a send with no coins opens the
 * recharge dialog, a paid purchase leads back to the gift panel through a confirmation, and the
 * next send moves a coin from the viewer to the host. Dialogs are found with shown(), which
 * returns the last showing dialog of a given type.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.CoinRechargeBottomImDialog;
import net.prilevel.app.widget.dialog.CommonDialog;
import net.prilevel.app.widget.dialog.GiftBottomImDialog;
import playstore.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Coins bought in the live room and gifts sent to its host with them. */
@RunWith(RobolectricTestRunner.class)
public class RoomCoinsAndGiftsTest {
    private LiveRoom room;
    /**
     * Billing service used for the purchases; each payNextPurchase names the product paid for in
     * the next flow.
     */
    private BillingService play;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        play = GooglePlay.install();
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerBuysCoinsFromTheRoomsWallet() throws Exception {
        room.goLive(room.user("5550100", "Hana", "Host"), "Evening talk");
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveAudienceActivity live = room.enter(vera, "Evening talk");
        View wallet = live.findViewById(R.id.live_status_wallet);
        TestBackend.await(() -> wallet.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, wallet.getVisibility());

        LiveRoom.tap(wallet);
        // The wait lasts until the recharge dialog is showing and lists the $4.99 package, so the
        // price list has been filled.
        TestBackend.await(() -> shown(CoinRechargeBottomImDialog.class) != null
                && LiveRoom.texts(shown(CoinRechargeBottomImDialog.class).getWindow().getDecorView()).contains("$4.99"));
        Dialog recharge = shown(CoinRechargeBottomImDialog.class);
        assertTrue(LiveRoom.texts(recharge.getWindow().getDecorView()).contains("$0.99"));

        // Unpaid: the store answers that the user cancelled; no coins.
        LiveRoom.tap(recharge.findViewById(R.id.dialog_recharge_pay));
        GooglePlay.completePurchaseFlow();
        TestBackend.await(() -> LiveRoom.toast().contains("Transaction Canceled"));
        assertTrue(LiveRoom.toast().contains("Transaction Canceled"));
        // A cancelled flow must leave the backend balance at 0.
        assertEquals("0", room.backend.state.accounts.get(vera.guid).info.get("u_coin").getAsString());

        // Paid: the second package, picked by default, is credited and the room shows the balance.
        play.payNextPurchase("coins_550");
        LiveRoom.tap(recharge.findViewById(R.id.dialog_recharge_pay));
        GooglePlay.completePurchaseFlow();
        // After the paid flow, 550 must appear in three places: the room's wallet, the dialog's
        // coin count and the backend account.
        TextView coins = live.findViewById(R.id.live_status_wallet_coin);
        TestBackend.await(() -> "550".equals(coins.getText().toString()));
        assertEquals("550", coins.getText().toString());
        assertEquals("550", ((TextView) recharge.findViewById(R.id.dialog_recharge_coin_num)).getText().toString());
        assertEquals("550", room.backend.state.accounts.get(vera.guid).info.get("u_coin").getAsString());
    }

    @Test
    public void coinsBoughtInTheRoomAreSpentOnAGiftTheRoomSees() throws Exception {
        // The first gift of the catalog plays full screen (type 2).
        room.backend.state.gifts.get(0).addProperty("type", 2);
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        LiveRoom.Device host = room.goLive(hana, "Evening talk");
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        // The viewer's account record is kept so that u_coin can be read after each step.
        State.Account viewer = room.backend.state.accounts.get(vera.guid);
        LiveAudienceActivity live = room.enter(vera, "Evening talk");
        View gift = live.findViewById(R.id.foot_gift);
        TestBackend.await(() -> gift.isShown());
        assertTrue(gift.isShown());

        // The first gift is picked; with no coins, sending it leads to the recharge.
        LiveRoom.tap(gift);
        // The gift panel shows the balance from the account, 0 here.
        Dialog panel = shown(GiftBottomImDialog.class);
        assertEquals("0", ((TextView) panel.findViewById(R.id.tv_coins)).getText().toString());
        LiveRoom.tap(panel.findViewById(R.id.bt_send_gift));
        // With 0 coins, sending opens the recharge dialog and the backend balance stays 0.
        TestBackend.await(() -> shown(CoinRechargeBottomImDialog.class) != null);
        Dialog recharge = shown(CoinRechargeBottomImDialog.class);
        assertEquals("0", viewer.info.get("u_coin").getAsString());

        play.payNextPurchase("coins_550");
        LiveRoom.tap(recharge.findViewById(R.id.dialog_recharge_pay));
        GooglePlay.completePurchaseFlow();
        // After the payment, a CommonDialog asks for confirmation; tv_right leads back to the gift
        // panel, which must now show 550.
        TestBackend.await(() -> shown(CommonDialog.class) != null);
        LiveRoom.tap(shown(CommonDialog.class).findViewById(R.id.tv_right));
        TestBackend.await(() -> panel.isShowing());
        assertEquals("550", ((TextView) panel.findViewById(R.id.tv_coins)).getText().toString());

        // Sent: the backend takes the coins, the host's device hears the gift, the room shows it.
        LiveRoom.tap(panel.findViewById(R.id.bt_send_gift));
        View chat = live.findViewById(R.id.live_chat_list);
        // The sent gift must show in the chat list and in the gift banner and, as a type 2 gift,
        // as a Lottie animation once its composition has loaded.
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(chat).contains("vera5550101 sent Rose"));
        assertTrue(LiveRoom.texts(chat).contains("vera5550101 sent Rose"));
        assertTrue(LiveRoom.texts(live.findViewById(R.id.giftLayout)).contains("sent Rose"));
        LottieAnimationView animation = live.findViewById(R.id.giftAnimationView);
        TestBackend.await(() -> animation.getComposition() != null);
        assertTrue(animation.getComposition() != null);
        // The gift costs one coin here: 550 becomes 549 on both the panel and the account, and the
        // host's receive_diamond reads 1.
        assertEquals("549", ((TextView) panel.findViewById(R.id.tv_coins)).getText().toString());
        assertEquals("549", viewer.info.get("u_coin").getAsString());
        assertEquals("1", room.backend.state.accounts.get(hana.guid).info.get("receive_diamond").getAsString());
        // The host's device must hear op 600 carrying the gift's name.
        assertTrue(host.heard.toString().contains("\"op\":600") && host.heard.toString().contains("\"gift_name\":\"Rose\""));
    }

    /**
     * Goes through every dialog Robolectric has shown and keeps the last one of the given type
     * that is still showing, or null; a dismissed earlier one is skipped.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) found = dialog;
        }
        return found;
    }
}
