/*
 * Drives a host's selling flow end to end on the host's screen, checked against a joined viewer
 * and the test backend. The setup schedules a live, adds two goods and goes on air through the
 * home card's two dialogs. The host then opens her goods list, pins one item and hides the other.
 * The viewer buys, and the host's chat and sales tab must reflect it. The `shown` helper
 * re-fetches the commerce fragment's view on every poll, because that view is absent until the
 * fragment attaches.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.address.CommerceStartFragment;
import backend.CommerceArea;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.CommRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The host sells her goods in her live from the host's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SellInTheRoomTest {
    /**
     * Created fresh for each test and closed afterwards, so no users, lives or goods carry over
     * between tests.
     */
    private LiveRoom room;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void theHostPinsAndTakesOffGoodsWhichViewersFollowAndSeesWhatSold() throws Exception {
        UserInfoEntity hana = room.user("5550100", "Hana", "Host");
        // Marks the host as a creator in the backend state before the live is scheduled and goods
        // are attached to her.
        room.backend.makeCreator(hana.guid);
        // The start time is one hour ahead (3600_000 ms), so the live appears as an upcoming card
        // on Home.
        String channelId = room.schedule(hana, "Kitchen finds", System.currentTimeMillis() + 3600_000L);
        CommerceArea.addGoods(room.backend.state, hana.guid, "Blue mug", 50, 35, 3);
        JsonObject cup = CommerceArea.addGoods(room.backend.state, hana.guid, "Red cup", 30, 20, 5);
        MainActivity home = room.home(hana);
        // Each tap opens the next dialog, so the order is fixed: card, then start, then the mobile
        // stream option.
        LiveRoom.tap(LiveRoom.card(home, "Kitchen finds"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_start));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ss_mobile_stream));
        LiveHostActivity host = onAir(home, hana);
        UserInfoEntity vera = room.user("5550101", "Vera", "Viewer");
        LiveRoom.Device viewer = room.join(vera, channelId, false);

        // Her goods card, then all her goods.
        LiveRoom.awaitDrawn(() -> shown(host) != null && LiveRoom.texts(shown(host)).contains("R$ 3500"));
        LiveRoom.tap(shown(host).findViewById(R.id.live_commerce_all));
        // `CommRecyclerView` wraps the real `RecyclerView`, reached through its `recyclerView`
        // field, which the row lookups need.
        RecyclerView goods = ((CommRecyclerView) shown(host).findViewById(R.id.mg_list)).recyclerView;
        // "All (2)" confirms that both added goods are counted before any change is made.
        awaitShown(() -> LiveRoom.row(goods, "Red cup") != null && LiveRoom.texts(shown(host)).contains("All (2)"));

        // She pins the cup, which the goods cards then show first, and takes the mug off sale.
        LiveRoom.tap(LiveRoom.row(goods, "Red cup").findViewById(R.id.toppingButton));
        // After pinning, the card's price text becomes the cup's "R$ 2000" line, and the cup's row
        // shows its topping box selected.
        awaitShown(() -> LiveRoom.texts(shown(host).findViewById(R.id.live_commerce_price_text)).equals("R$ 2000\n")
                && selected(goods, "Red cup", R.id.toppingCheckBox));
        LiveRoom.tap(LiveRoom.row(goods, "Blue mug").findViewById(R.id.setVisibilityButton));
        // A hidden item stays listed for the host, with its visibility box unselected and counted
        // under "Hidden (1)".
        awaitShown(() -> LiveRoom.texts(shown(host)).contains("Hidden (1)") && LiveRoom.row(goods, "Blue mug") != null
                && !selected(goods, "Blue mug", R.id.setVisibilityCheckBox));
        // Counts the viewer's received lines containing this exact fragment; the test expects
        // exactly two once both changes are made.
        awaitShown(() -> viewer.heard.stream().filter(line -> line.contains("\"op\":560,\"body\":{\"type\":1}")).count() == 2);
        // Queried as the viewer, the list holds only the cup, because the mug was hidden.
        assertEquals("[Red cup]", titles(room.post(vera, "commerce/goods-list", "{\"hostId\":\"" + hana.guid + "\"}")));

        // Vera buys two cups: the host's chat tells of it, and her sales, pulled afresh, add up.
        room.buy(vera, channelId, cup, 2);
        View chat = host.findViewById(R.id.live_chat_list);
        awaitShown(() -> LiveRoom.texts(chat).contains("vera5550101 bought Red cup"));
        LiveRoom.tap(((TabLayout) shown(host).findViewById(R.id.gm_tab_layout)).getTabAt(1).view);
        CommRecyclerView sales = shown(host).findViewById(R.id.ms_list);
        // Reloads the sales list so that it includes the purchase made after the tab was opened.
        sales.refresh();
        // Two cups at the pinned price of 2000 give "R$ 4000", and the cup's row shows quantity 2
        // beside 4000.
        awaitShown(() -> LiveRoom.texts(shown(host).findViewById(R.id.ms_count_money_text)).equals("R$ 4000\n")
                && LiveRoom.texts(shown(host).findViewById(R.id.ms_count_total_text)).equals("2\n")
                && LiveRoom.row(sales.recyclerView, "Red cup") != null
                && LiveRoom.texts(LiveRoom.row(sales.recyclerView, "Red cup")).contains("2\n4000"));
    }

    /** Waits for the screen (or the viewer) to show it, and asserts it does. */
    private static void awaitShown(BooleanSupplier shows) throws InterruptedException {
        // The condition is checked again after waiting, so the test fails here if the screen still
        // doesn't show it.
        LiveRoom.awaitDrawn(shows);
        assertTrue(shows.getAsBoolean());
    }

    /** Whether the goods' row in the host's list has the box ticked. */
    private static boolean selected(RecyclerView list, String title, int box) {
        View row = LiveRoom.row(list, title);
        // The row is null when no bound row carries the title, which counts as not ticked rather
        // than throwing.
        return row != null && row.findViewById(box).isSelected();
    }

    /** The titles of the goods in the list. */
    private static String titles(JsonObject list) {
        List<String> titles = new ArrayList<>();
        list.getAsJsonArray("list").forEach(goods -> titles.add(goods.getAsJsonObject().get("title").getAsString()));
        // `List.toString` gives the "[Red cup]" form compared against in the test.
        return titles.toString();
    }

    private static View shown(LiveHostActivity host) {
        // The fragment is found by its simple class name tag; returns null until it is attached
        // and has a view, so callers test for null before looking inside.
        Fragment start = host.getSupportFragmentManager().findFragmentByTag(CommerceStartFragment.class.getSimpleName());
        return start == null ? null : start.getView();
    }

    /** The host's screen Home started, with the camera and microphone allowed, once on air. */
    private LiveHostActivity onAir(MainActivity home, UserInfoEntity hana) throws Exception {
        LiveHostActivity host = room.hostScreen(home);
        // Trimmed because `texts` ends each text with a newline.
        TestBackend.await(() -> hana.username.equals(LiveRoom.texts(host.findViewById(R.id.host_username)).trim()));
        return host;
    }
}
