package app.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.CommerceArea;
import backend.State;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.live.LiveAudienceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A viewer buys the host's goods in the live's room, and the room follows the host's goods. */
@RunWith(RobolectricTestRunner.class)
public class BuyInTheRoomTest {
    private LiveRoom room;
    private UserInfoEntity host;
    private UserInfoEntity vera;
    private JsonObject mug;
    private LiveAudienceActivity live;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        host = room.user("5550100", "Hana", "Host");
        vera = room.user("5550101", "Vera", "Viewer");
        mug = CommerceArea.addGoods(room.backend.state, host.guid, "Blue mug", 50, 35, 3);
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aViewerBuysTheGoodsShownInTheRoomAndTheHostHearsIt() throws Exception {
        LiveRoom.Device hana = room.goLive(host, "Kitchen finds");
        State.Account buyer = room.backend.state.accounts.get(vera.guid);
        View checkout = openCheckout();

        // No address yet: the buyer searches for it (Google's service can't be reached here, so
        // nothing is found), then types one in and saves it.
        press(checkout.findViewById(R.id.cp_address_touch));
        View search = await(LocationSearchFragment.class, "Enter it yourself");
        ((TextView) search.findViewById(R.id.edit_location)).setText("Rua Augusta");
        ShadowLooper.idleMainLooper();
        press(await(LocationSearchFragment.class, "Enter it yourself").findViewById(R.id.tv_empty));
        View form = await(AddressEditFragment.class, "Save this address");
        type(form, R.id.edit_address, "Rua das Flores");
        type(form, R.id.edit_number, "12");
        type(form, R.id.edit_district, "Centro");
        type(form, R.id.edit_city, "Campinas");
        type(form, R.id.edit_state, "SP");
        type(form, R.id.edit_cep, "13010000");
        type(form, R.id.edit_address_phone, "19999990000");
        press(form.findViewById(R.id.address_set_save_switch));
        press(form.findViewById(R.id.add_submit));
        await(CheckoutFragment.class, "Rua das Flores 12\nCampinas, SP, 13010-000");
        assertEquals("Rua das Flores", buyer.addresses.get(0).get("streetAddress").getAsString());

        // No card yet: the buyer adds one, which is saved as the default.
        press(checkout.findViewById(R.id.cp_payment_touch));
        press(await(CardEditFragment.class, "Add a card").findViewById(R.id.common_footer_container));
        View card = await(AddPaymentFragment.class, "Card number");
        type(card, R.id.payment_credit_num, "4111111111111234");
        type(card, R.id.payment_credit_expire, "122030");
        type(card, R.id.payment_credit_cvv, "123");
        type(card, R.id.payment_credit_holder, "Vera Viewer");
        type(card, R.id.payment_credit_cpf, "12345678900");
        press(card.findViewById(R.id.payment_submit));
        await(CheckoutFragment.class, "**** 1234");
        assertEquals(1, buyer.cards.size());

        // A saved card is confirmed by its CVV before the order goes through.
        press(checkout.findViewById(R.id.cp_confirm));
        View cvv = await(CvvConfirmDialog.class, "**** 1234");
        ((TextView) cvv.findViewById(R.id.confirm_cvv_edit)).setText("123");
        press(cvv.findViewById(R.id.confirm_submit));
        View success = await(OrderSuccessFragment.class, "sales@shop.example");
        assertEquals(1, buyer.orders.size());
        assertEquals(2, room.backend.state.goods.get(mug.get("goodsId").getAsString()).get("stock").getAsInt());
        BooleanSupplier heard = () -> hana.heard.stream().anyMatch(line -> line.startsWith("system-messager: ")
                && line.contains("\"op\":560") && line.contains("\"type\":2") && line.contains("Blue mug"));
        TestBackend.await(heard);
        assertTrue(hana.heard.toString(), heard.getAsBoolean());

        press(success.findViewById(R.id.oc_done));
        LiveRoom.awaitDrawn(() -> shown(OrderSuccessFragment.class) == null);
        assertNull(shown(CheckoutFragment.class));
    }

    @Test
    public void anOrderNeedsAnAddress() throws Exception {
        Set<Thread> earlier = waitingForOrders();
        room.goLive(host, "Kitchen finds");
        // The buyer saved a card in an earlier purchase.
        room.post(vera, "commerce/update-card", "{\"cardNumber\":\"4111 1111 1111 1234\",\"cardExpirationDate\":\"12/2030\","
                + "\"cardCvv\":\"123\",\"cardHolderName\":\"Vera Viewer\",\"cpf\":\"123.456.789-00\"}");
        View checkout = openCheckout();
        await(CheckoutFragment.class, "**** 1234");

        press(checkout.findViewById(R.id.cp_confirm));
        TestBackend.await(() -> toast().equals("Please add a shipping address\n"));
        assertEquals("Please add a shipping address\n", toast());
        assertTrue(room.backend.state.accounts.get(vera.guid).orders.isEmpty());

        // The viewer leaves the room: the goods card no longer waits for orders.
        Set<Thread> waiting = waitingForOrders();
        waiting.removeAll(earlier);
        assertFalse(waiting.isEmpty());
        room.closeScreens();
        TestBackend.await(() -> Collections.disjoint(waitingForOrders(), waiting));
        assertTrue(Collections.disjoint(waitingForOrders(), waiting));
    }

    @Test
    public void theGoodsCardFollowsTheHostsGoods() throws Exception {
        JsonObject cup = CommerceArea.addGoods(room.backend.state, host.guid, "Red cup", 30, 20, 5);
        LiveRoom.Device hana = room.goLive(host, "Kitchen finds");
        live = room.enter(vera, "Kitchen finds");
        await(CommerceStartFragment.class, "R$ 3500");

        // The host pins the cup, as the host's goods screen does.
        JsonObject pin = new JsonObject();
        pin.addProperty("channelId", hana.channelId);
        pin.addProperty("goodsId", cup.get("goodsId").getAsString());
        pin.addProperty("operate", 21);
        room.post(host, "commerce/operate-goods", pin.toString());
        await(CommerceStartFragment.class, "R$ 2000");

        // Someone buys the cup, which has no pictures: the card still plays the order's animation.
        cup.remove("image");
        room.buy(room.user("5550102", "Olga", "Other"), hana.channelId, cup, 1);
        BooleanSupplier animates = () -> shown(CommerceStartFragment.class).findViewById(R.id.commerce_animation).isShown();
        LiveRoom.awaitDrawn(animates);
        assertTrue(animates.getAsBoolean());
    }

    /** The viewer enters the live, taps the goods card and buys them. */
    private View openCheckout() throws Exception {
        live = room.enter(vera, "Kitchen finds");
        press(await(CommerceStartFragment.class, "R$ 3500").findViewById(R.id.live_commerce_cover));
        press(await(GoodsDetailFragment.class, "Blue mug").findViewById(R.id.gd_buy));
        return await(CheckoutFragment.class, "Blue mug");
    }

    /** Waits for the room's shopping screen of this type to show the text, and gives its view. */
    private View await(Class<? extends Fragment> type, String text) throws InterruptedException {
        LiveRoom.awaitDrawn(() -> shown(type) != null && LiveRoom.texts(shown(type)).contains(text));
        View view = shown(type);
        String texts = view == null ? type.getSimpleName() + " isn't shown" : LiveRoom.texts(view);
        assertTrue(texts, texts.contains(text));
        return view;
    }

    /** The view of the room's shopping screen of this type, while it shows. */
    private View shown(Class<? extends Fragment> type) {
        Fragment start = live.getSupportFragmentManager().findFragmentByTag(CommerceStartFragment.class.getSimpleName());
        if (type == CommerceStartFragment.class || start == null) return start == null ? null : start.getView();
        for (Fragment fragment : start.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) return fragment.getView();
        }
        return null;
    }

    /** The threads that run the goods card's order animations, which wait for the next order. */
    private static Set<Thread> waitingForOrders() {
        Set<Thread> waiting = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(CommerceStartFragment.class.getName())) waiting.add(thread);
            }
        });
        return waiting;
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : LiveRoom.texts(ShadowToast.getLatestToast().getView());
    }

    /** Taps the view, which the user sees. */
    private static void press(View view) {
        assertTrue(view.isShown());
        LiveRoom.tap(view);
    }

    /** Types the text into the form's field. */
    private static void type(View form, int field, String text) {
        ((TextView) form.findViewById(field).findViewById(R.id.field_value)).setText(text);
    }
}
