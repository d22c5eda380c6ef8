/*
 * Tests paid battles and ticket buyers under Robolectric at a fixed 360 by 640 dp xhdpi screen, so
 * onScreen has a known window to measure the battle panel against. In the first test the host
 * works from her own screen. She goes on air from a scheduled card, picks two players, turns on
 * the score, receives a vote posted as Vera, and steps the end button through to closing the
 * battle. The vote tests start a battle through the backend with create, then act from Vera's gift
 * panel. The last test reads the ticket count and the buyer list on the host's preview. Assertions
 * read the battle JsonObject from the backend state after each step.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import app.common.MessageIdGenerator;
import app.live.battle.BattleUserDrawerFragment;
import app.live.battle.PlayerSelectorFragment;
import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.GooglePlay;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.dialog.CoinRechargeBottomImDialog;
import net.prilevel.app.widget.dialog.GiftBottomImDialog;
import net.prilevel.app.widget.dialog.PaidUserListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A paid battle: the host picks the players and runs the battle from her screen, viewers
 * vote for them with coins from the gift panel; the other side plays on its own device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaidBattleTest {
    private LiveRoom room;
    private UserInfoEntity hana;
    private UserInfoEntity olga;
    /**
     * All three accounts are created in setUp, but none of them is on air; each test decides how
     * Hana goes live.
     */
    private UserInfoEntity vera;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        // The device plays the app's sounds (the tiebreaker's alarm).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // A device of its own: the app's clock syncs with this backend afresh (the tiebreaker's
        // countdown runs on it), not with the backend of a test before.
        MessageIdGenerator.INSTANCE.setSyncNeeded(true);
        hana = room.user("5550100", "Hana", "Host");
        olga = room.user("5550102", "Olga", "Other");
        vera = room.user("5550101", "Vera", "Viewer");
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void theHostPicksPlayersAndRunsTheBattleUntilSheClosesIt() throws Exception {
        // Makes Hana a creator, which she needs to schedule a live. A tiebreak of 2000 ms keeps
        // the countdown below to two seconds.
        room.backend.makeCreator(hana.guid);
        room.backend.state.tiebreakMillis = 2000;
        // Scheduled an hour ahead; onAir then starts it from the card on Home.
        String channelId = room.schedule(hana, "Morning run", System.currentTimeMillis() + 3600_000L);
        LiveHostActivity host = onAir(room.home(hana));
        room.join(olga, channelId, false);
        LiveRoom.Device viewer = room.join(vera, channelId, false);
        TextView count = host.findViewById(R.id.num_tv);
        // Waits for a count of 2, so that Olga and Vera are both in the room before the selector
        // lists people.
        LiveRoom.awaitDrawn(() -> "2".equals(count.getText().toString()));

        LiveRoom.tap(host.findViewById(R.id.live_game_expand));
        LiveRoom.tap(host.findViewById(R.id.live_game_paid_battle));
        View selector = ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(PlayerSelectorFragment.class.getSimpleName())).requireView();
        ((EditText) selector.findViewById(R.id.pbc_title_edit_input)).setText("Best runner");
        // The first Next takes the title and moves to the list of people to pick from.
        LiveRoom.tap(selector.findViewById(R.id.pbc_footer_next));
        RecyclerView people = selector.findViewById(R.id.pbc_unselect_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(people, "Vera Viewer") != null);
        LiveRoom.tap(LiveRoom.row(people, "Olga Other"));
        EditText search = selector.findViewById(R.id.pbc_selector_search);
        // Vera is picked through search instead: the text plus an Enter key fills
        // pbc_search_result, a list separate from pbc_unselect_list.
        search.setText("vera");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView found = selector.findViewById(R.id.pbc_search_result);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(found, "Vera Viewer") != null);
        LiveRoom.tap(LiveRoom.row(found, "Vera Viewer"));
        // The second Next starts the battle; its title then shows on the host's screen.
        LiveRoom.tap(selector.findViewById(R.id.pbc_footer_next));
        LiveRoom.awaitDrawn(() -> host.findViewById(R.id.pb_title) != null && host.findViewById(R.id.pb_title).isShown()
                && "Best runner".equals(((TextView) host.findViewById(R.id.pb_title)).getText().toString()));
        assertEquals("Best runner", ((TextView) host.findViewById(R.id.pb_title)).getText().toString());
        // Vera's device hears a message with op 550.
        assertTrue(viewer.heard.toString().contains("\"op\":550"));
        JsonObject battle = room.backend.state.room(channelId).battle;
        // Olga was picked first and is first in the backend's userList.
        assertEquals(olga.guid, battle.getAsJsonArray("userList").get(0).getAsJsonObject().get("guid").getAsString());

        View scoreSwitch = host.findViewById(R.id.pb_score_switch);
        LiveRoom.awaitDrawn(scoreSwitch::isShown);
        LiveRoom.tap(scoreSwitch);
        // Turning on the score switch sets the battle's showVote to 1 in the backend.
        TestBackend.await(() -> battle.get("showVote").getAsInt() == 1);
        assertEquals(1, battle.get("showVote").getAsInt());
        assertTrue(((CompoundButton) scoreSwitch).isChecked());

        // Vera votes twice for Olga from her phone.
        room.backend.state.accounts.get(vera.guid).info.addProperty("u_coin", "10");
        room.post(vera, "paid-battle/send-gift", "{\"channelId\":\"" + channelId + "\",\"battleId\":\""
                + battle.get("battleId").getAsString() + "\",\"userId\":\"" + olga.guid + "\",\"votes\":2}");
        RecyclerView players = host.findViewById(R.id.pb_player_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.row(players, "@olga5550102") != null && "2".equals(((TextView)
                LiveRoom.row(players, "@olga5550102").findViewById(R.id.tv_votes)).getText().toString()));
        assertEquals("2", ((TextView) LiveRoom.row(players, "@olga5550102").findViewById(R.id.tv_votes)).getText().toString());
        // After those 2 votes, the host's receive_diamond in the backend reads 10.
        assertEquals("10", room.backend.state.accounts.get(hana.guid).info.get("receive_diamond").getAsString());

        // The tiebreaker runs out without a tie; then the result is published and the battle closed.
        TextView end = host.findViewById(R.id.pb_end);
        // The end button steps through stages. The first tap starts the tiebreaker countdown, and
        // after tiebreakMillis the button is enabled again showing "Voting closed".
        LiveRoom.tap(end);
        LiveRoom.awaitDrawn(() -> end.getText().toString().startsWith("Tiebreaker ends in"));
        LiveRoom.awaitDrawn(() -> end.isEnabled() && "Voting closed".equals(end.getText().toString()));
        assertEquals("Voting closed", end.getText().toString());
        // The second tap publishes the result: publishResult becomes 1 and the button shows
        // "Showing the results".
        LiveRoom.tap(end);
        LiveRoom.awaitDrawn(() -> end.isEnabled() && "Showing the results".equals(end.getText().toString()));
        assertEquals("Showing the results", end.getText().toString());
        assertEquals(1, battle.get("publishResult").getAsInt());
        // Her battle's panel shows over the room, whole, until she closes it.
        View monitor = host.findViewById(R.id.paidBattleView);
        LiveRoom.awaitDrawn(() -> onScreen(monitor));
        assertTrue(onScreen(monitor));
        // The third tap closes the battle: the backend drops it and the panel is hidden.
        LiveRoom.tap(end);
        TestBackend.await(() -> room.backend.state.room(channelId).battle == null);
        assertNull(room.backend.state.room(channelId).battle);
        assertEquals(View.GONE, monitor.getVisibility());
        // By the end, Vera's device has heard a battle message of each type from 1 to 8.
        for (int type : new int[]{1, 2, 3, 4, 5, 6, 7, 8}) {
            TestBackend.await(() -> viewer.heard.toString().contains("\"type\":" + type));
            assertTrue(viewer.heard.toString().contains("\"type\":" + type));
        }
    }

    @Test
    public void aViewerVotesForAPlayerWithCoinsFromTheGiftPanel() throws Exception {
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        room.join(olga, host.channelId, false);
        State.Account voter = room.backend.state.accounts.get(vera.guid);
        voter.info.addProperty("u_coin", "100");
        // The same 100 coins are set on the backend account and on the app's own user object, so
        // both sides start equal.
        vera.u_coin = "100";
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        View gift = live.findViewById(R.id.foot_gift);
        TestBackend.await(gift::isShown);
        // The battle starts only after the gift button shows, so it reaches Vera while she is
        // already in the room.
        JsonObject battle = create(host.channelId);

        LiveRoom.awaitDrawn(() -> live.findViewById(R.id.pb_minimum_player_list) != null && LiveRoom.row(
                live.findViewById(R.id.pb_minimum_player_list), "@olga5550102") != null);
        assertTrue(live.findViewById(R.id.pb_minimum_player_list).isShown());
        // The players' list, with what they tell of themselves.
        LiveRoom.tap(live.findViewById(R.id.pb_end));
        DialogFragment drawer = (DialogFragment) live.getSupportFragmentManager()
                .findFragmentByTag(BattleUserDrawerFragment.class.getSimpleName());
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(drawer.requireView()).contains("@olga5550102"));
        assertTrue(LiveRoom.texts(drawer.requireView()).contains("@hana5550100"));
        drawer.dismiss();
        LiveRoom.tap(gift);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof GiftBottomImDialog);
        // Player cards sit in nested lists inside the panel, so player searches the whole decor
        // view.
        LiveRoom.awaitDrawn(() -> player(panel.getWindow().getDecorView(), "@olga5550102") != null);
        LiveRoom.tap(player(panel.getWindow().getDecorView(), "@olga5550102"));
        LiveRoom.tap(panel.findViewById(R.id.tv_vote));

        TextView coins = panel.findViewById(R.id.tv_coins);
        // The balance falls from 100 to 95, so the one vote recorded below cost 5 coins.
        TestBackend.await(() -> "95".equals(coins.getText().toString()));
        assertEquals("95", voter.info.get("u_coin").getAsString());
        assertEquals(1, battle.getAsJsonArray("userList").get(0).getAsJsonObject().get("votes").getAsInt());
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(live.findViewById(R.id.giftLayout)).contains("Vote @olga5550102"));
        // The host's device hears a type 7 message for the vote.
        assertTrue(host.heard.toString().contains("\"type\":7"));
        // The battle's panel shows over her room, whole.
        View monitor = live.findViewById(R.id.paidBattleView);
        LiveRoom.awaitDrawn(() -> onScreen(monitor));
        assertTrue(onScreen(monitor));
    }

    @Test
    public void aVoteWithoutEnoughCoinsIsRefusedAndLeadsToTheRecharge() throws Exception {
        LiveRoom.Device host = room.goLive(hana, "Morning run");
        room.join(olga, host.channelId, false);
        // Installed before Vera enters, ahead of the recharge dialog being reached below.
        GooglePlay.install();
        State.Account voter = room.backend.state.accounts.get(vera.guid);
        // 3 coins is fewer than the 5 that one vote cost in the test above.
        voter.info.addProperty("u_coin", "3");
        vera.u_coin = "3";
        LiveAudienceActivity live = room.enter(vera, "Morning run");
        View gift = live.findViewById(R.id.foot_gift);
        TestBackend.await(gift::isShown);
        JsonObject battle = create(host.channelId);
        LiveRoom.awaitDrawn(() -> live.findViewById(R.id.pb_minimum_player_list) != null);

        LiveRoom.tap(gift);
        Dialog panel = ShadowDialog.getLatestDialog();
        LiveRoom.awaitDrawn(() -> player(panel.getWindow().getDecorView(), "@olga5550102") != null);
        LiveRoom.tap(player(panel.getWindow().getDecorView(), "@olga5550102"));
        LiveRoom.tap(panel.findViewById(R.id.tv_vote));
        // Without enough coins, tapping vote opens the recharge dialog in place of sending the
        // vote.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof CoinRechargeBottomImDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CoinRechargeBottomImDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The backend refuses such a vote too.
        room.post(vera, "paid-battle/send-gift", "{\"channelId\":\"" + host.channelId + "\",\"battleId\":\""
                + battle.get("battleId").getAsString() + "\",\"userId\":\"" + olga.guid + "\",\"votes\":1}");
        assertEquals("3", voter.info.get("u_coin").getAsString());
        assertEquals(0, battle.get("totalVotes").getAsInt());
    }

    @Test
    public void theHostSeesWhoBoughtTheTicketsOfHerPaidLive() throws Exception {
        room.backend.makeCreator(hana.guid);
        // is_charge 1 and a ticket product make this a paid live; its id is read from the create
        // response's channel_id.
        String channelId = room.post(hana, "livestream/create", "{\"channel_title\":\"Night show\",\"time\":"
                + (System.currentTimeMillis() + 3600_000L) + ",\"is_charge\":1,\"ticket_product_id\":\"ticket_499\"}")
                .get("channel_id").getAsString();
        // Tickets are added straight to Olga's and Vera's accounts, so 2 buyers are expected.
        room.backend.state.accounts.get(olga.guid).tickets.add(channelId);
        room.backend.state.accounts.get(vera.guid).tickets.add(channelId);
        MainActivity home = room.home(hana);
        LiveRoom.tap(LiveRoom.card(home, "Night show"));
        // lt_preview on the card's dialog starts the audience screen as the host's preview.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_preview));
        TestBackend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        LiveAudienceActivity preview = room.open(shadowOf(home).getNextStartedActivity());
        LiveRoom.awaitDrawn(() -> preview.findViewById(R.id.live_paid_num) != null
                && "2".equals(((TextView) preview.findViewById(R.id.live_paid_num)).getText().toString()));
        assertEquals("2", ((TextView) preview.findViewById(R.id.live_paid_num)).getText().toString());

        // click_view opens PaidUserListDialog, found by its simple class name.
        LiveRoom.tap(preview.findViewById(R.id.click_view));
        View buyers = ((DialogFragment) preview.getSupportFragmentManager()
                .findFragmentByTag(PaidUserListDialog.class.getSimpleName())).requireView();
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(buyers).contains("@olga5550102") && LiveRoom.texts(buyers).contains("@vera5550101"));
        assertTrue(LiveRoom.texts(buyers).contains("@vera5550101"));
    }

    /** The host starts a battle between Olga and herself from her phone. */
    private JsonObject create(String channelId) throws Exception {
        // Olga is listed before Hana, so index 0 of userList is Olga; showVote 1 turns the score
        // on from the start.
        room.post(hana, "paid-battle/create", "{\"channelId\":\"" + channelId + "\",\"title\":\"Best runner\","
                + "\"battleList\":[\"" + olga.guid + "\",\"" + hana.guid + "\"],\"showVote\":1}");
        // The tests read votes and totals from the returned object after acting, so they rely on
        // it being the backend's own battle object rather than a snapshot.
        return room.backend.state.room(channelId).battle;
    }

    /** Whether the view shows, with a width and height, whole inside its window. */
    private static boolean onScreen(View view) {
        // getGlobalVisibleRect fills seen with the part of the view that is visible. A 300 by 200
        // view half off the window gives seen 300 by 100 and fails.
        Rect seen = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** The player's card on the gift panel's pages of players, or null. */
    private static View player(View view, String name) {
        // A RecyclerView with id banner is not searched for rows, but the loop below still walks
        // into its children.
        if (view instanceof RecyclerView && view.getId() != R.id.banner) {
            View row = LiveRoom.row((RecyclerView) view, name);
            if (row != null) return row;
        }
        // Depth-first, returning the first match; for a view that is not a ViewGroup, the loop
        // condition ends it at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = player(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        // Null when no list below this view holds a row with that name.
        return null;
    }

    /** The host's screen Home started for her live, with the camera and microphone allowed, once it is on air. */
    private LiveHostActivity onAir(MainActivity home) throws Exception {
        // Card, then lt_start, then ss_mobile_stream: the taps Home needs before it starts the
        // host's screen.
        LiveRoom.tap(LiveRoom.card(home, "Morning run"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_start));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ss_mobile_stream));
        LiveHostActivity host = room.hostScreen(home);
        TextView name = host.findViewById(R.id.host_username);
        // On air once her username shows in the host name field.
        TestBackend.await(() -> hana.username.equals(name.getText().toString()));
        return host;
    }
}
