/*
 * Opens the own profile, then the wallet sheet from its drawer, and checks that plans show store
 * prices, that a cancelled purchase credits nothing, that a paid one credits 100 coins, and that
 * the history lists it. GooglePlay.install replaces the billing service for each test, and
 * payNextPurchase decides whether the next completed store flow is paid. Checks read both the
 * screen, through the texts flattening, and the backend's account record.
 */
package net.prilevel.app.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import net.prilevel.app.widget.CommRecyclerView;
import playstore.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** From the own profile: the wallet's plans at the store's prices, a recharge, the history. */
@RunWith(RobolectricTestRunner.class)
public class RechargeWalletTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    /**
     * Handle used to set the outcome of the next purchase.
     */
    private BillingService play;
    /**
     * Kept as a field so tearDown can pause, stop and destroy the profile.
     */
    private ActivityController<ProfileActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        play = GooglePlay.install();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppSession.logout(app);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aPaidRechargeCreditsTheCoinsAndShowsInTheHistory() throws Exception {
        UserInfoEntity me = TestBackend.signIn(backend, "5550150");
        UserSession.saveUserInfo(app, me);
        State.Account account = backend.state.accounts.get(me.guid);
        controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("guid", me.guid)).setup();
        ProfileActivity profile = controller.get();

        LiveRoom.openDrawer(profile);
        View wallet = openWallet(profile);
        RecyclerView plans = wallet.findViewById(R.id.profile_wallet_plan_list);
        // Prices come from the store asynchronously, so the test waits until one appears in the
        // list.
        TestBackend.await(() -> texts(plans).contains("$0.99"));
        assertTrue(texts(plans).contains("$0.99"));

        // Unpaid: the store answers that the user cancelled; no coins.
        LiveRoom.tap(plans.findViewHolderForAdapterPosition(0).itemView);
        GooglePlay.completePurchaseFlow();
        TestBackend.await(() -> toast().contains("Transaction Canceled"));
        assertTrue(toast().contains("Transaction Canceled"));
        // Nothing is credited: both the backend and the wallet still read 0.
        assertEquals("0", account.info.get("u_coin").getAsString());
        assertEquals("0", ((TextView) wallet.findViewById(R.id.profile_wallet_balance)).getText().toString());

        // The test sets the next purchase paid: the backend credits the package once and the wallet shows it.
        play.payNextPurchase("coins_100");
        LiveRoom.tap(plans.findViewHolderForAdapterPosition(0).itemView);
        GooglePlay.completePurchaseFlow();
        TextView balance = wallet.findViewById(R.id.profile_wallet_balance);
        TestBackend.await(() -> balance.getText().toString().equals("100"));
        assertEquals("100", balance.getText().toString());
        assertEquals("100", account.info.get("u_coin").getAsString());

        // Opened again from the drawer, still open, the history lists the recharge.
        LiveRoom.tap(wallet.findViewById(R.id.profile_wallet_switch_off));
        // The closed sheet must be gone before reopening, or openWallet would find the old
        // fragment by its tag.
        TestBackend.await(() -> profile.getSupportFragmentManager().findFragmentByTag(RechargeWalletFragment.class.getSimpleName()) == null);
        View again = openWallet(profile);
        // texts ends each TextView with a newline, so this matches a row label "Recharge" followed
        // directly by the amount "100".
        TestBackend.await(() -> texts(again.findViewById(R.id.profile_wallet_recharge_list)).contains("Recharge\n100"));
        assertTrue(texts(again.findViewById(R.id.profile_wallet_recharge_list)).contains("Recharge\n100"));

        // Scrolled to the end of its only page, the history loads no more and lists the recharge once.
        CommRecyclerView history = again.findViewById(R.id.profile_wallet_recharge_list);
        // Calls the idle-scroll callback directly so the list runs its load-more check.
        history.getRecyclerView().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestBackend.await(() -> !texts(history).contains("Loading..."));
        assertFalse(texts(history).contains("Loading..."));
        // indexOf equals lastIndexOf only when the entry appears exactly once.
        assertEquals(texts(history).indexOf("Recharge\n100"), texts(history).lastIndexOf("Recharge\n100"));
    }

    private static View openWallet(ProfileActivity profile) throws InterruptedException {
        LiveRoom.tap(profile.findViewById(R.id.rl_payment));
        // Found by tag right after the tap; the wait below then waits for its view.
        Fragment sheet = profile.getSupportFragmentManager().findFragmentByTag(RechargeWalletFragment.class.getSimpleName());
        TestBackend.await(() -> sheet.getView() != null);
        return sheet.getView();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // No toast gives "", so contains checks fail; a toast with a custom view is read from its
        // view tree, otherwise from its text.
        return toast == null ? "" : toast.getView() != null ? texts(toast.getView()) : String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth first: two child TextViews "Recharge" and "100" give "Recharge\n100\n".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
