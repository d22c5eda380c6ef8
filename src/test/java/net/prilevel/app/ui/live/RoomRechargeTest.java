package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.widget.dialog.CoinRechargeBottomImDialog;
import playstore.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Buying coins from the live room's wallet (job 12 in the room). */
@RunWith(RobolectricTestRunner.class)
public class RoomRechargeTest {
    private LiveRoom room;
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
        TestBackend.await(() -> latest(CoinRechargeBottomImDialog.class) != null
                && LiveRoom.texts(latest(CoinRechargeBottomImDialog.class).getWindow().getDecorView()).contains("$4.99"));
        Dialog recharge = latest(CoinRechargeBottomImDialog.class);
        assertTrue(LiveRoom.texts(recharge.getWindow().getDecorView()).contains("$0.99"));

        // Unpaid: the store answers that the user cancelled; no coins.
        LiveRoom.tap(recharge.findViewById(R.id.dialog_recharge_pay));
        GooglePlay.completePurchaseFlow();
        TestBackend.await(() -> LiveRoom.toast().contains("Transaction Canceled"));
        assertTrue(LiveRoom.toast().contains("Transaction Canceled"));
        assertEquals("0", room.backend.state.accounts.get(vera.guid).info.get("u_coin").getAsString());

        // Paid: the second package, picked by default, is credited and the room shows the balance.
        play.payNextPurchase("coins_550");
        LiveRoom.tap(recharge.findViewById(R.id.dialog_recharge_pay));
        GooglePlay.completePurchaseFlow();
        TextView coins = live.findViewById(R.id.live_status_wallet_coin);
        TestBackend.await(() -> "550".equals(coins.getText().toString()));
        assertEquals("550", coins.getText().toString());
        assertEquals("550", ((TextView) recharge.findViewById(R.id.dialog_recharge_coin_num)).getText().toString());
        assertEquals("550", room.backend.state.accounts.get(vera.guid).info.get("u_coin").getAsString());
    }

    private static Dialog latest(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) found = dialog;
        }
        return found;
    }
}
