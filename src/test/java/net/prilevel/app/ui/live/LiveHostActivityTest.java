/*
 * Checks a creator hosting her scheduled live from her Home card, streaming from the phone's
 * camera or from an RTMP encoder. The tests cover going on air and coming back to a live already
 * on air, and they check that an ended live cannot start again. Each test gets a fresh room with
 * the host as creator and one live scheduled an hour ahead, which can still be started at once.
 * streamChoices taps through the card and its start dialog, and onAir waits until the host screen
 * shows the host's username. Results are checked on screen, on viewer devices, and in the
 * backend's state.
 */
package net.prilevel.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import java.util.Set;

import app.common.UserSession;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import net.prilevel.app.R;
import net.prilevel.app.agora.ConstantApp;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.testing.LiveRoom;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.dialog.RtmpStreamDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A creator hosts her scheduled live, started from her own live on Home: from the phone's camera
 * or through an RTMP encoder; viewers are other devices in the room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveHostActivityTest {
    private LiveRoom room;
    private UserInfoEntity hana;
    private String channelId;

    @Before
    public void setUp() throws Exception {
        room = new LiveRoom();
        hana = room.user("5550100", "Hana", "Host");
        room.backend.makeCreator(hana.guid);
        // Scheduled 3 600 000 ms, one hour, ahead of now.
        channelId = room.schedule(hana, "Morning run", System.currentTimeMillis() + 3600_000L);
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void aCreatorHostsFromHerPhoneWithViewersUntilSheEndsTheLive() throws Exception {
        MainActivity home = room.home(hana);
        LiveRoom.tap(streamChoices(home).findViewById(R.id.ss_mobile_stream));
        LiveHostActivity host = onAir(home);
        // Once on air, the backend's `type` for the live reads 1; after the host ends it, it reads
        // 2.
        assertEquals(1, room.backend.state.lives.get(channelId).get("type").getAsInt());

        LiveRoom.Device vera = room.join(room.user("5550101", "Vera", "Viewer"), channelId, false);
        TextView count = host.findViewById(R.id.num_tv);
        LiveRoom.awaitDrawn(() -> "1".equals(count.getText().toString()));
        // The viewer sees exactly one broadcaster, the host's uid.
        assertEquals(Set.of(hana.id), vera.onStage);
        vera.say("Hello Hana");
        View chat = host.findViewById(R.id.live_chat_list);
        LiveRoom.awaitDrawn(() -> LiveRoom.texts(chat).contains("Hello Hana"));
        assertTrue(LiveRoom.texts(chat).contains("vera5550101"));
        ((EditText) host.findViewById(R.id.foot_real_input)).setText("Welcome Vera");
        LiveRoom.tap(host.findViewById(R.id.foot_input_send));
        TestBackend.await(() -> vera.heard.toString().contains("\"content\":\"Welcome Vera\""));
        // The viewer hears the host's message prefixed with the host's guid and ": ".
        assertTrue(vera.heard.toString().contains(hana.guid + ": "));

        LiveRoom.tap(host.findViewById(R.id.close_live_img));
        // Closing asks for confirmation; tv_right confirms and ends the live.
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestBackend.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent end = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveEndActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(host.isFinishing());
        assertEquals(2, room.backend.state.lives.get(channelId).get("type").getAsInt());
        LiveEndActivity ended = room.start(Robolectric.buildActivity(LiveEndActivity.class, end));
        assertEquals("1", ((TextView) ended.findViewById(R.id.viewers_tv)).getText().toString());
        // The duration reads minutes and seconds with an optional hours part, for example "05:12"
        // or "1:05:12".
        assertTrue(((TextView) ended.findViewById(R.id.time_tv)).getText().toString().matches("(\\d+:)?\\d\\d:\\d\\d"));
    }

    @Test
    public void aCreatorStreamsFromHerEncoderWithTheKeySheWasGiven() throws Exception {
        JsonObject account = room.backend.state.account("phone:+1 5550100").info;
        String server = account.get("stream_server").getAsString();
        String key = account.get("stream_key").getAsString();
        // Stores the host as the session user, so Home starts signed in without going through
        // login.
        UserSession.saveUserInfo(RuntimeEnvironment.getApplication(), hana);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity first = room.start(screen);
        // Home has loaded the account, with its stream server and key.
        TestBackend.await(() -> key.equals(UserSession.getUserInfo(first).stream_key));
        LiveRoom.tap(streamChoices(first).findViewById(R.id.ss_rtmp));
        // Turning the phone re-creates Home, and the dialog on it.
        MainActivity home = screen.recreate().get();
        // After the re-creation, the dialog is looked up again by tag on the new Home, so the
        // checks read the restored instance.
        View rtmp = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(RtmpStreamDialog.class.getSimpleName())).requireView();
        assertTrue(LiveRoom.texts(rtmp).contains(server));
        assertTrue(LiveRoom.texts(rtmp).contains(key));
        LiveRoom.tap(rtmp.findViewById(R.id.rs_rtmp_email));
        TestBackend.await(() -> !room.backend.state.mails.isEmpty());
        // The mail goes to the host's account address and carries the key in its text.
        JsonObject mail = room.backend.state.mails.get(0);
        assertEquals("hana@example.com", mail.get("to").getAsString());
        assertTrue(mail.get("text").getAsString().contains(key));
        LiveRoom.tap(rtmp.findViewById(R.id.rs_rtmp_clipboard));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(key));

        View stream = rtmp.findViewById(R.id.rs_mobile_stream);
        // Going on air stays disabled until rs_check is ticked.
        assertFalse(stream.isEnabled());
        LiveRoom.tap(rtmp.findViewById(R.id.rs_check));
        LiveRoom.tap(stream);
        LiveHostActivity host = onAir(home);
        // Starting through this dialog marks the live in the backend with `rtmp` 1.
        assertEquals(1, room.backend.state.lives.get(channelId).get("rtmp").getAsInt());
        View waiting = host.findViewById(R.id.status_view);
        // status_view is shown while no video has come in yet.
        assertEquals(View.VISIBLE, waiting.getVisibility());

        // The encoder's stream comes in under the live's video uid, as the ingest sends it.
        RtcEngine encoder = RtcEngine.create(RuntimeEnvironment.getApplication(), ConstantApp.APP_ID,
                new IRtcEngineEventHandler() {
                });
        encoder.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        encoder.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        // A broadcaster under the host's own uid makes the waiting view hide.
        encoder.joinChannel(null, channelId, "", hana.id);
        try {
            LiveRoom.awaitDrawn(() -> waiting.getVisibility() == View.GONE);
            assertEquals(View.GONE, waiting.getVisibility());
        } finally {
            encoder.leaveChannel();
        }
    }

    @Test
    public void aLiveOnAirReopensTheHostsScreenAndItsTimeRunsFromItsStart() throws Exception {
        // The live is put on air directly through the backend. Its start time is then moved back
        // by 300 000 ms, five minutes.
        room.post(hana, "livestream/start", "{\"channel_id\":\"" + channelId + "\",\"rtmp\":0}");
        room.backend.state.lives.get(channelId).addProperty("live_start_time", System.currentTimeMillis() - 300_000L);
        MainActivity home = room.home(hana);
        LiveRoom.tap(LiveRoom.card(home, "Morning run"));
        // Tapping the card of a live already on air goes straight to the host screen, with no
        // start or stream dialog showing.
        TestBackend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LiveHostActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        LiveHostActivity host = onAir(home);
        TextView time = host.findViewById(R.id.time_long_tv);
        // Five minutes and more on air, on the server's clock.
        LiveRoom.awaitDrawn(() -> time.getText().toString().matches("0[5-9]:\\d\\d"));
        assertTrue(time.getText().toString().matches("0[5-9]:\\d\\d"));
    }

    @Test
    public void anEndedLiveCantGoOnAirAgain() throws Exception {
        // goLive then endLive leaves the live ended in the backend before Home loads.
        room.goLive(hana, "Evening run").endLive();
        MainActivity home = room.home(hana);
        LiveRoom.tap(LiveRoom.card(home, "Evening run"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_start));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ss_mobile_stream));
        LiveHostActivity host = room.hostScreen(home);
        // The host screen still opens; it shows a dialog saying the live has ended.
        TestBackend.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && LiveRoom.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This live has ended"));
        assertTrue(LiveRoom.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This live has ended"));
        // The host's name is never filled in, so this screen never went on air.
        assertEquals("", ((TextView) host.findViewById(R.id.host_username)).getText().toString());
    }

    /** The own live on Home, tapped, then "start": the choices of how to stream. */
    private static Dialog streamChoices(MainActivity home) throws Exception {
        // Always opens the "Morning run" card scheduled in setUp; the latest dialog after start
        // holds the stream choices.
        LiveRoom.tap(LiveRoom.card(home, "Morning run"));
        LiveRoom.tap(ShadowDialog.getLatestDialog().findViewById(R.id.lt_start));
        return ShadowDialog.getLatestDialog();
    }

    /** The host's screen Home started, with the camera and microphone allowed, once it is on air. */
    private LiveHostActivity onAir(MainActivity home) throws Exception {
        LiveHostActivity host = room.hostScreen(home);
        TextView name = host.findViewById(R.id.host_username);
        // Waits for the host's username as the sign that the screen has loaded the live and is on
        // air.
        TestBackend.await(() -> hana.username.equals(name.getText().toString()));
        return host;
    }
}
