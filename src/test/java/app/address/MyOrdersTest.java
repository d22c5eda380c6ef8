/*
 * Checks that an order placed on the test backend shows in the profile drawer's order list and in
 * that order's detail dialog. The host's live, its goods and the buyer's order for two mugs are
 * all created straight over HTTP by the post helper, before any screen exists. Only then is the
 * buyer's session saved and ProfileActivity built, so the screens read orders the backend already
 * holds. awaitView waits for a dialog's view, and texts flattens a view tree into one string so
 * whole rows can be compared.
 */
package app.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import backend.CommerceArea;
import net.prilevel.app.R;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import net.prilevel.app.widget.CommRecyclerView;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** From the own profile: the drawer's order list shows the orders the backend keeps, and a row its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    /**
     * Built inside the test only after the order exists; tearDown takes it through pause, stop and
     * destroy.
     */
    private ActivityController<ProfileActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the session is logged out and the backend stopped.
        // Koin's global context is stopped last, so a later test can start Koin again.
        controller.pause().stop().destroy();
        AppSession.logout(app);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void anOrderPlacedInALiveShowsInMyOrdersWithItsDetail() throws Exception {
        UserInfoEntity host = TestBackend.signIn(backend, "5550190");
        JsonObject live = new JsonObject();
        live.addProperty("channel_title", "Kitchen finds");
        live.addProperty("time", System.currentTimeMillis());
        // post returns the reply's data object, and the live's id is read from the create reply so
        // the order can name the live.
        String channelId = post(host.token, "livestream/create", live).get("channel_id").getAsString();
        // The goods belong to the host, so the order row can later show the live's title next to
        // them.
        String goodsId = CommerceArea.addGoods(backend.state, host.guid, "Blue mug", 50, 35, 3).get("goodsId").getAsString();

        // The buyer checks out in the room: a new address and card, two mugs.
        UserInfoEntity me = TestBackend.signIn(backend, "5550191");
        // Address and card are built from key and value pairs; the detail dialog later shows these
        // same values in its own format.
        JsonObject address = new JsonObject();
        for (String[] field : new String[][]{{"streetAddress", "Rua das Flores"}, {"houseNumber", "12"},
                {"district", "Centro"}, {"city", "Campinas"}, {"state", "SP"}, {"zipCode", "13010000"},
                {"consigneePhone", "19999990000"}, {"consigneeEmail", "me@example.com"}}) {
            address.addProperty(field[0], field[1]);
        }
        JsonObject card = new JsonObject();
        for (String[] field : new String[][]{{"cardNumber", "4111 1111 1111 1234"}, {"cardExpirationDate", "12/2030"},
                {"cardCvv", "123"}, {"cardHolderName", "Vera Viewer"}, {"cpf", "123.456.789-00"}}) {
            card.addProperty(field[0], field[1]);
        }
        JsonObject order = new JsonObject();
        order.add("addressInfo", address);
        order.add("cardInfo", card);
        order.addProperty("goodsId", goodsId);
        order.addProperty("channelId", channelId);
        order.addProperty("count", 2);
        // The order skips the checkout screens; post fails the test unless the backend answers
        // code 200.
        post(me.token, "commerce/create-order", order);

        // The saved session and the guid extra name the same user, so the profile opens as the
        // user's own and its drawer offers the order list.
        UserSession.saveUserInfo(app, me);
        controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("guid", me.guid)).setup();
        ProfileActivity profile = controller.get();
        LiveRoom.openDrawer(profile);
        LiveRoom.tap(profile.findViewById(R.id.rl_order_list));
        View list = awaitView(profile, OrderListDialog.class);
        ViewGroup rows = ((CommRecyclerView) list.findViewById(R.id.order_list)).recyclerView;
        // Rows appear only once the list has loaded, so the check waits for the goods name before
        // comparing a whole row.
        TestBackend.await(() -> texts(rows).contains("Blue mug"));
        // The expected text is the row's visible TextViews in view-tree order, each followed by a
        // newline: name, discount, count, total, then the live's title.
        assertTrue(texts(rows), texts(rows).contains("Blue mug\n30% OFF\n2x\nR$ 7000\nKitchen finds\n"));

        // Taps each row whose text holds the goods name; with a single order that is exactly one
        // row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("Blue mug")) LiveRoom.tap(rows.getChildAt(i));
        }
        View detail = awaitView(profile, OrderDetailDialog.class);
        TestBackend.await(() -> texts(detail).contains("Rua das Flores"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("**** 1234\n"));
        // The zip code 13010000 is expected as 13010-000, the house number after N°, and district,
        // city and state joined by " - ".
        assertTrue(shown, shown.contains("Rua das Flores\nN°12\nCentro - Campinas - SP\n13010-000\n"));
    }

    /**
     * Fragments are looked up by their class's simple name as tag. The wait ends only once the
     * fragment is added and its view exists, so the second lookup returns a view.
     */
    private static View awaitView(ProfileActivity profile, Class<? extends Fragment> type) throws InterruptedException {
        String tag = type.getSimpleName();
        TestBackend.await(() -> {
            Fragment shown = profile.getSupportFragmentManager().findFragmentByTag(tag);
            return shown != null && shown.getView() != null;
        });
        return profile.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** What the backend answers the user for this path and body (its data). */
    private JsonObject post(String token, String path, JsonObject body) throws Exception {
        Request request = new Request.Builder().url(backend.url() + path).header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
        }
    }

    /**
     * Walks the tree depth first. Only a TextView's own visibility is checked, so the children of
     * a hidden group are still walked.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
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
