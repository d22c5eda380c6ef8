package net.prilevel.app.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.common.AppSession;
import app.common.UserSession;
import backend.Backend;
import backend.State;
import io.agora.rtc.Constants;
import io.branch.referral.BranchRestart;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import net.prilevel.app.R;
import net.prilevel.app.app.App;
import net.prilevel.app.agora.ConstantApp;
import net.prilevel.app.agora.SimpleRtmChannelListener;
import net.prilevel.app.agora.SimpleRtmClientListener;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.ui.live.LiveAudienceActivity;
import net.prilevel.app.ui.live.LiveHostActivity;
import net.prilevel.app.ui.me.profie.ProfileActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A live room as a test reaches it: the stand-in backend, users with complete profiles, the other
 * users in the room on their own devices (Device: a raw video engine and a raw messaging client),
 * and the viewer's room opened from Home as the user taps the live. close() tears it all down.
 */
public final class LiveRoom {
    /** The stand-in's Branch key (Branch's keys start with key_test_ or key_live_). */
    public static final String BRANCH_KEY = "key_test_stand-in";
    public final Backend backend;
    private final boolean branch;
    private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final Application app;
    private final List<ActivityController<?>> screens = new CopyOnWriteArrayList<>();
    private final List<Device> devices = new CopyOnWriteArrayList<>();

    public LiveRoom() throws IOException {
        this(false);
    }

    /**
     * With branch, the app's Branch settings (prilevel.branch.apiUrl, prilevel.branch.key) point
     * at the stand-in, the device trusts the stand-in's certificate and Branch starts afresh: the
     * test class makes its application lazily (@LazyApplication), so the app starts with them.
     */
    public LiveRoom(boolean branch) throws IOException {
        backend = TestBackend.start();
        this.branch = branch;
        if (branch) {
            System.setProperty("prilevel.branch.apiUrl", backend.branchUrl());
            System.setProperty("prilevel.branch.key", BRANCH_KEY);
            HttpsURLConnection.setDefaultSSLSocketFactory(Backend.trustedSockets());
            BranchRestart.restart();
        }
        app = RuntimeEnvironment.getApplication();
        // The app starts the video worker when it first makes AgoraService, once a process; each
        // test has an application of its own.
        ((App) app).initWorkerThread();
        if (branch) {
            // Android grants the manifest's normal permissions at install.
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        }
    }

    /** A user with a complete profile, signed in on the backend. */
    public UserInfoEntity user(String phone, String firstName, String lastName) {
        synchronized (backend.state) {
            State.Account account = backend.state.account("phone:+1 " + phone);
            account.info.addProperty("first_name", firstName);
            account.info.addProperty("last_name", lastName);
            account.info.addProperty("username", (firstName + phone).toLowerCase());
            account.info.addProperty("email", firstName.toLowerCase() + "@example.com");
            account.info.addProperty("date_of_birth", 631152000L);
            account.info.addProperty("username_change", 1);
        }
        return TestBackend.signIn(backend, phone);
    }

    /** Posts to the backend as the user's app does; returns the reply's data. */
    public JsonObject post(UserInfoEntity user, String path, String body) throws IOException {
        Request request = new Request.Builder().url(backend.url() + path).header("token", user.token)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
        }
    }

    /** The user buys the goods seen in the live from another device, with an address and a card typed in. */
    public JsonObject buy(UserInfoEntity user, String channelId, JsonObject goods, int count) throws IOException {
        return post(user, "commerce/create-order", "{\"channelId\":\"" + channelId + "\",\"goodsId\":\""
                + goods.get("goodsId").getAsString() + "\",\"count\":" + count + ",\"addressInfo\":{\"streetAddress\":\"Rua A\","
                + "\"houseNumber\":\"1\",\"district\":\"Centro\",\"city\":\"Campinas\",\"state\":\"SP\",\"zipCode\":\"13010000\","
                + "\"consigneePhone\":\"19999990000\",\"consigneeEmail\":\"" + user.username + "@example.com\"},\"cardInfo\":{"
                + "\"cardNumber\":\"4111111111111234\",\"cardExpirationDate\":\"12/2030\",\"cardCvv\":\"123\",\"cardHolderName\":\""
                + user.first_name + "\",\"cpf\":\"1\"}}");
    }

    /** The host creates a live and goes on air with it from another device. */
    public Device goLive(UserInfoEntity user, String title) throws IOException {
        String channelId = schedule(user, title, System.currentTimeMillis());
        post(user, "livestream/start", "{\"channel_id\":\"" + channelId + "\",\"rtmp\":0}");
        return join(user, channelId, true);
    }

    /** The host schedules a live for this time, as the live creation screen does; returns its channel id. */
    public String schedule(UserInfoEntity user, String title, long time) throws IOException {
        return post(user, "livestream/create", "{\"channel_title\":\"" + title + "\",\"time\":" + time + "}")
                .get("channel_id").getAsString();
    }

    /** The user joins the live's room from another device; a host's video goes out too. */
    public Device join(UserInfoEntity user, String channelId, boolean video) {
        Device device = new Device(user, channelId, video);
        devices.add(device);
        return device;
    }

    /** The viewer signs in, opens Home, taps the live with this title and enters its room. */
    public LiveAudienceActivity enter(UserInfoEntity viewer, String title) throws Exception {
        MainActivity home = home(viewer);
        tap(card(home, title));
        TestBackend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** The picture to tap on the card of the live with this title on Home (on air: the banner), once listed. */
    public static View card(MainActivity home, String title) throws InterruptedException {
        Banner<?, ?> banner = home.findViewById(R.id.banner);
        RecyclerView list = home.findViewById(R.id.rv_live);
        TestBackend.await(() -> find(banner, title) != null || find(list, title) != null);
        View card = find(banner, title) != null ? find(banner, title) : find(list, title);
        return card.findViewById(find(banner, title) != null ? R.id.item_cover_image : R.id.img_content);
    }

    /** The viewer signs in and opens the app on Home. */
    public MainActivity home(UserInfoEntity viewer) {
        UserSession.saveUserInfo(app, viewer);
        return start(Robolectric.buildActivity(MainActivity.class));
    }

    /** Starts the room with the intent the app started it with. */
    public LiveAudienceActivity open(Intent intent) {
        return start(Robolectric.buildActivity(LiveAudienceActivity.class, intent));
    }

    /** The host's screen that Home started, with the camera and microphone allowed as its user allows them. */
    public LiveHostActivity hostScreen(MainActivity home) throws InterruptedException {
        TestBackend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        LiveHostActivity host = start(Robolectric.buildActivity(LiveHostActivity.class, shadowOf(home).getNextStartedActivity()));
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
            shadowOf(host).getNextStartedActivity(); // the system's permission screen
        }
        return host;
    }

    /** Starts the screen; close() ends it. */
    public <T extends android.app.Activity> T start(ActivityController<T> controller) {
        screens.add(0, controller);
        return controller.setup().get();
    }

    /** The list item or banner card that shows the title, or null. */
    private static View find(ViewGroup cards, String title) {
        RecyclerView list = cards instanceof RecyclerView ? (RecyclerView) cards : findList(cards);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Taps the view as a user does, scrolled into sight where it lies in a scrolling view: it fails
     * unless the view is shown, with a width and height, inside its window. The screen runs what
     * came in before the scroll, not between it and the tap (an image loaded meanwhile would move
     * the view again). Then the screen runs what the tap posted, as a user's next tap comes only
     * after the screen has moved on (ButterKnife's listeners take one tap per frame).
     */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect seen = new Rect();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " can't be seen or tapped: shown " + view.isShown() + ", " + view.getWidth() + "x"
                        + view.getHeight() + ", in its window " + seen,
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the profile's drawer as its user does, with the menu button, and waits until it lies
     * open (it slides in as the window's frames are drawn).
     */
    public static void openDrawer(ProfileActivity profile) throws InterruptedException {
        tap(profile.findViewById(R.id.profile_drawer_switch));
        DrawerLayout drawers = profile.findViewById(R.id.profile_drawer_layout);
        View drawer = profile.findViewById(R.id.profile_drawer);
        awaitFrames(profile.getWindow().getDecorView(), () -> drawers.isDrawerOpen(drawer));
        assertTrue("the profile's drawer opens", drawers.isDrawerOpen(drawer));
    }

    /**
     * Waits as awaitDrawn does, drawing the window meanwhile as a device draws its frames (the host
     * draws none of its own), which moves slides and drawers on.
     */
    public static void awaitFrames(View window, BooleanSupplier shown) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        awaitDrawn(() -> {
            window.draw(frame);
            return shown.getAsBoolean();
        });
    }

    /**
     * Waits, as TestBackend.await does, for what a screen shows once it is drawn again: the
     * clock moves on meanwhile, so lists lay out their rows.
     */
    public static void awaitDrawn(BooleanSupplier shown) throws InterruptedException {
        TestBackend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shown.getAsBoolean();
        });
    }

    /** The texts a view and the views in it show, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Whether the dialog shown last is showing and shows the text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** The row of the list that shows the text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** What the latest toast says (the app's toasts show their text in a view of their own). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView());
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) return (RecyclerView) child;
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) return findList((ViewGroup) child);
        }
        return null;
    }

    /** The user leaves the screens opened so far, as when leaving the app. */
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            EventBus.getDefault().unregister(screen.get());
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** The user leaves the app for these seconds and comes back: meanwhile the screen is stopped, its state saved. */
    public void away(android.app.Activity screen, long seconds) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() != screen) continue;
            controller.pause().stop().saveInstanceState(new Bundle());
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
            controller.restart().resume();
        }
    }

    public void close() {
        closeScreens();
        for (Device device : devices) device.leave();
        AppSession.logout(app);
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
        if (branch) {
            System.clearProperty("prilevel.branch.apiUrl");
            System.clearProperty("prilevel.branch.key");
            HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
            BranchRestart.restart();
        }
    }

    /**
     * A user in the room on another device: its messaging client is in the live's room and keeps
     * what it hears; a host's video goes out in the live's channel under its short id (the
     * account's id).
     */
    public final class Device {
        public final UserInfoEntity user;
        public final String channelId;
        /** The room's messages the device heard, and the data the live's video carried to it, as "sender: text". */
        public final List<String> heard = new CopyOnWriteArrayList<>();
        /** The others whose video this device sees in the live (the broadcasters' video uids). */
        public final Set<Integer> onStage = ConcurrentHashMap.newKeySet();
        private final RtcEngine video;
        private final RtmClient messaging;
        private final RtmChannel room;

        Device(UserInfoEntity user, String channelId, boolean broadcast) {
            this.user = user;
            this.channelId = channelId;
            video = RtcEngine.create(app, ConstantApp.APP_ID, new IRtcEngineEventHandler() {
                @Override
                public void onUserJoined(int uid, int elapsed) {
                    onStage.add(uid);
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    onStage.remove(uid);
                }

                @Override
                public void onStreamMessage(int uid, int streamId, byte[] data) {
                    heard.add(uid + ": " + new String(data));
                }
            });
            video.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            video.setClientRole(broadcast ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
            video.joinChannel(null, channelId, "", user.id);
            messaging = RtmClient.createInstance(app, ConstantApp.APP_ID, new SimpleRtmClientListener() {
                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                    heard.add(peerId + ": " + message.getText());
                }
            });
            messaging.login(user.rtm_token, user.guid, null);
            room = messaging.createChannel(channelId, new SimpleRtmChannelListener() {
                @Override
                public void onMessageReceived(RtmMessage message, RtmChannelMember from) {
                    heard.add(from.getUserId() + ": " + message.getText());
                }
            });
            room.join(null);
        }

        /** Says a chat line in the room (op 300), as the app sends one. */
        public void say(String content) {
            JsonObject line = new JsonObject();
            line.addProperty("guid", user.guid);
            line.addProperty("username", user.username);
            line.addProperty("content", content);
            line.addProperty("my_role", 3);
            send("{\"ver\":100,\"op\":300,\"client_message_id\":" + System.currentTimeMillis()
                    + ",\"body\":" + line + "}");
        }

        /** Sends the text to the room as this user. */
        public void send(String text) {
            RtmMessage message = messaging.createMessage();
            message.setText(text);
            room.sendMessage(message, null);
        }

        /** The host ends the live: the video stops, the host leaves the room and tells the backend. */
        public void endLive() throws IOException {
            leave();
            post(user, "livestream/leave", "{\"channel_id\":\"" + channelId + "\"}");
        }

        void leave() {
            video.leaveChannel();
            messaging.logout(null);
        }
    }
}
