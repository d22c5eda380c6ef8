/*
 * Drives the app's live-room messaging end to end: each test logs the user in through RtmManager,
 * and most join a room through AgoraService while a second client plays a viewer in the same room.
 * Every listener appends a line to heard, and the assertions check those lines and their order
 * right after the sends, with no waiting, so they rely on delivery having happened inside the send
 * calls. tearDown undoes the live, both logins and Koin's global context so the next test starts
 * with none of them.
 */
package net.prilevel.app.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import io.agora.rtm.ChannelAttributeOptions;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmHub;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listener.PeerMessageListener;
import net.prilevel.app.app.App;
import net.prilevel.app.entry.UserInfoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

/**
 * The live room's messaging as the live screens use it: the user logs in through RtmManager and
 * joins the room through AgoraService; a viewer on another device is a second client of the
 * messaging stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMessagingTest {
    /**
     * Shared log of everything the listeners received, one line per message or attribute change,
     * in arrival order; JUnit makes a new test instance per test, so each test starts with it
     * empty.
     */
    private final List<String> heard = new ArrayList<>();
    private RtmClient viewer;
    private RtmChannel viewerRoom;

    @After
    public void tearDown() {
        App.getInstance().destroyLive();
        RtmManager.INSTANCE.logout();
        // viewer is only set by joinRoom, so it stays null in the two tests that log in without
        // joining a room.
        if (viewer != null) viewer.logout(null);
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void channelMessagesReachTheOtherMembers() {
        AgoraService service = joinRoom("room-1");
        JsonObject chat = new JsonObject();
        chat.addProperty("text", "hello");
        // sendText wraps the chat object; the first assertion expects version 100, op 300, a
        // numeric client_message_id and the object as body, e.g.
        // {"ver":100,"op":300,"client_message_id":123,"body":{"text":"hello"}}.
        service.sendText(chat);
        RtmMessage reply = viewer.createMessage();
        reply.setText("hi host");
        viewerRoom.sendMessage(reply, null);

        // Two lines, not three: the host's own message does not come back to the host's listener,
        // only the viewer's reply does.
        assertEquals(2, heard.size());
        assertTrue(heard.get(0), heard.get(0).matches(
                "viewer got host-guid: \\{\"ver\":100,\"op\":300,\"client_message_id\":\\d+,\"body\":\\{\"text\":\"hello\"}}"));
        assertEquals("host-guid got viewer-guid: hi host", heard.get(1));
    }

    @Test
    public void attributeChangesReachTheMembers() {
        AgoraService service = joinRoom("room-2");
        RtmChannelAttribute layout = new RtmChannelAttribute();
        layout.setKey(AgoraService.ATTR_KEY_VIDEO_LAYOUT);
        layout.setValue("3-100,200");
        // The true option asks for the change to be notified to the channel's members, which is
        // how the host's service hears of it.
        viewer.addOrUpdateChannelAttributes("room-2", Collections.singletonList(layout),
                new ChannelAttributeOptions(true), null);

        // The value splits at the dash: 3 becomes the video type, and 100,200 becomes the video
        // order, split at the comma into "100" and "200".
        assertEquals(3, service.getVideoType());
        assertEquals(Arrays.asList("100", "200"), service.getVideoSort());
        assertEquals(Collections.singletonList(
                "host-guid got attributes [{key: layoutType, value: 3-100,200, lastUpdateUserId: viewer-guid}]"), heard);
    }

    @Test
    public void serverMessagesReachTheGlobalChannelHandler() {
        RtmManager.INSTANCE.setEventHandler(new RtmManager.RtmEventHandler() {
            @Override
            public void handlerGlobalMessageReceive(String msgBody) {
                heard.add(msgBody);
            }

            @Override
            public void shouldReLogin() {
                heard.add("re-login");
            }
        });
        // No room is joined here; a message posted to the global channel still reaches the handler
        // unchanged, and shouldReLogin is not called.
        RtmManager.INSTANCE.loginOrRefreshRtm(user("host-guid", "rtm-token"));
        RtmHub.postChannelMessage(AgoraService.CHANNEL_GLOBAL, "{\"channel\":\"globalChannel\",\"op\":180}");

        assertEquals(Collections.singletonList("{\"channel\":\"globalChannel\",\"op\":180}"), heard);
    }

    @Test
    public void failedLoginAsksForANewLogin() {
        RtmManager.INSTANCE.setEventHandler(new RtmManager.RtmEventHandler() {
            @Override
            public void handlerGlobalMessageReceive(String msgBody) {
            }

            @Override
            public void shouldReLogin() {
                heard.add("re-login");
            }
        });
        // An empty rtm token makes the login fail: the user is not logged in and the handler is
        // asked exactly once to log in again.
        RtmManager.INSTANCE.loginOrRefreshRtm(user("host-guid", ""));

        assertFalse(RtmManager.INSTANCE.isLiveRtmLogin());
        assertEquals(Collections.singletonList("re-login"), heard);
    }

    /** The user logs in and joins the room; a viewer logs in on another client and joins too. */
    private AgoraService joinRoom(String room) {
        RtmManager.INSTANCE.loginOrRefreshRtm(user("host-guid", "rtm-token"));
        AgoraService service = App.getInstance().getLiveService();
        // The listener goes on before joinRtm, so messages and attribute changes that arrive once
        // joined are already caught.
        service.setRtmListener(new PeerMessageListener() {
            @Override
            public void onMessageReceived(String userId, String text) {
                heard.add("host-guid got " + userId + ": " + text);
            }

            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
                heard.add("host-guid got attributes " + attributes);
            }
        });
        service.joinRtm(room, new UpdateRtmAttributeListener());

        // The viewer is a separate client under the same app id, so it shares the room with the
        // host but not the host's login.
        viewer = RtmClient.createInstance(App.getInstance(), ConstantApp.APP_ID, new SimpleRtmClientListener());
        viewer.login("viewer-token", "viewer-guid", null);
        viewerRoom = viewer.createChannel(room, new SimpleRtmChannelListener() {
            @Override
            public void onMessageReceived(RtmMessage msg, RtmChannelMember fromMember) {
                heard.add("viewer got " + fromMember.getUserId() + ": " + msg.getText());
            }
        });
        viewerRoom.join(null);
        return service;
    }

    /**
     * Only guid and rtm_token are set; every other field keeps its default.
     */
    private static UserInfoEntity user(String guid, String rtmToken) {
        UserInfoEntity user = new UserInfoEntity();
        user.guid = guid;
        user.rtm_token = rtmToken;
        return user;
    }
}
