// Stands in for the service behind Agora's real-time messaging SDK (io.agora.rtm), a server that
// can't be had here: an in-process hub that every RtmClient of the process talks to. It keeps who is
// logged in, who is in which channel and each channel's attributes, and hands messages, attribute
// changes and members coming and going to the listeners concerned. Callbacks run on the calling
// thread, after the hub's own state is updated. The app's server (the stand-in backend) posts
// channel messages through postChannelMessage, e.g. the global channel's live list refresh (op 180)
// and account suspension (op 190), and messages to one user through postPeerMessage; through
// setServer it hears members coming and going in channels and what users send to SERVER_USER_ID.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class RtmHub {
    /** The user id that messages posted by the app's server come from, and that users send it messages at. */
    public static final String SERVER_USER_ID = "system-messager";

    /** What the hub tells the app's server. */
    public interface Server {
        void onMemberJoined(String channelId, String userId);

        void onMemberLeft(String channelId, String userId);

        /** A user sent text to SERVER_USER_ID. */
        void onPeerMessage(String userId, String text);
    }

    private static final int ERR_INVALID_ARGUMENT = 3;
    private static final int ERR_NOT_IN_CHANNEL = 4;
    private static final int ERR_INVALID_TOKEN = 5;
    /** The app takes a join refused with 6 as joined. */
    private static final int ERR_ALREADY_JOINED = 6;
    private static final int ERR_PEER_UNREACHABLE = 7;
    /** The app takes a login refused with 8 as still logged in. */
    private static final int ERR_ALREADY_LOGGED_IN = 8;
    /** The app logs in again on 102. */
    private static final int ERR_NOT_LOGGED_IN = 102;

    private static final int STATE_DISCONNECTED = 1;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_ABORTED = 5;
    private static final int REASON_LOGIN_SUCCESS = 2;
    private static final int REASON_LOGOUT = 6;
    private static final int REASON_REMOTE_LOGIN = 8;

    private static final Map<String, RtmClient> USERS = new HashMap<>();
    private static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();
    private static final Map<String, Map<String, RtmChannelAttribute>> ATTRIBUTES = new HashMap<>();
    private static Server server;

    private RtmHub() {
    }

    /** Sends text to every member of the channel as a channel message from SERVER_USER_ID. */
    public static void postChannelMessage(String channelId, String text) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            RtmChannelMember from = new RtmChannelMember(SERVER_USER_ID);
            for (RtmChannel member : members(channelId)) {
                events.add(() -> member.listener.onMessageReceived(message(text), from));
            }
        }
        deliver(events);
    }

    /** Sends text to the user's client, if logged in, as a peer message from SERVER_USER_ID. */
    public static void postPeerMessage(String userId, String text) {
        RtmClient peer;
        synchronized (RtmHub.class) {
            peer = USERS.get(userId);
        }
        if (peer != null) peer.listener.onMessageReceived(message(text), SERVER_USER_ID);
    }

    /** The app's server that hears of members and peer messages (the latest one set). */
    public static synchronized void setServer(Server appServer) {
        server = appServer;
    }

    /**
     * A user id, a token and an app id are needed. Logging in a user who is logged in elsewhere
     * puts the earlier client out (state 5, reason 8), as on a second device.
     */
    static void login(RtmClient client, String token, String userId, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            if (client.userId != null) {
                fail(events, callback, ERR_ALREADY_LOGGED_IN, "already logged in");
            } else if (isEmpty(userId) || isEmpty(client.appId)) {
                fail(events, callback, ERR_INVALID_ARGUMENT, "invalid user id or app id");
            } else if (isEmpty(token)) {
                fail(events, callback, ERR_INVALID_TOKEN, "invalid token");
            } else {
                RtmClient previous = USERS.put(userId, client);
                if (previous != null) {
                    dropChannels(previous, events);
                    previous.userId = null;
                    events.add(() -> previous.listener.onConnectionStateChanged(STATE_ABORTED, REASON_REMOTE_LOGIN));
                }
                client.userId = userId;
                events.add(() -> client.listener.onConnectionStateChanged(STATE_CONNECTED, REASON_LOGIN_SUCCESS));
                succeed(events, callback, null);
            }
        }
        deliver(events);
    }

    /** Logging out leaves every channel the client is in. */
    static void logout(RtmClient client, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            if (client.userId == null) {
                fail(events, callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else {
                dropChannels(client, events);
                USERS.remove(client.userId, client);
                client.userId = null;
                events.add(() -> client.listener.onConnectionStateChanged(STATE_DISCONNECTED, REASON_LOGOUT));
                succeed(events, callback, null);
            }
        }
        deliver(events);
    }

    static void join(RtmChannel channel, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            if (channel.client.userId == null) {
                fail(events, callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else if (members(channel.getId()).contains(channel)) {
                fail(events, callback, ERR_ALREADY_JOINED, "already joined");
            } else {
                List<RtmChannel> members = CHANNELS.computeIfAbsent(channel.getId(), id -> new ArrayList<>());
                members.add(channel);
                succeed(events, callback, null);
                RtmChannelMember joined = new RtmChannelMember(channel.client.userId);
                tellServer(events, appServer -> appServer.onMemberJoined(channel.getId(), joined.getUserId()));
                int count = members.size();
                for (RtmChannel member : members) {
                    if (member != channel) events.add(() -> member.listener.onMemberJoined(joined));
                    events.add(() -> member.listener.onMemberCountUpdated(count));
                }
            }
        }
        deliver(events);
    }

    static void leave(RtmChannel channel, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            if (!members(channel.getId()).contains(channel)) {
                fail(events, callback, ERR_NOT_IN_CHANNEL, "not in channel");
            } else {
                removeMember(channel, events);
                succeed(events, callback, null);
            }
        }
        deliver(events);
    }

    /** The message reaches every other member of the channel. */
    static void sendChannelMessage(RtmChannel channel, RtmMessage message, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            List<RtmChannel> members = members(channel.getId());
            if (!members.contains(channel)) {
                fail(events, callback, ERR_NOT_IN_CHANNEL, "not in channel");
            } else {
                String text = message.getText();
                RtmChannelMember from = new RtmChannelMember(channel.client.userId);
                for (RtmChannel member : members) {
                    if (member != channel) events.add(() -> member.listener.onMessageReceived(message(text), from));
                }
                succeed(events, callback, null);
            }
        }
        deliver(events);
    }

    /** The message reaches the peer's client if the peer is logged in. */
    static void sendPeerMessage(RtmClient client, String peerId, RtmMessage message, ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            RtmClient peer = USERS.get(peerId);
            if (client.userId == null) {
                fail(events, callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else if (peerId.equals(SERVER_USER_ID) && server != null) {
                String text = message.getText();
                String from = client.userId;
                tellServer(events, appServer -> appServer.onPeerMessage(from, text));
                succeed(events, callback, null);
            } else if (peer == null) {
                fail(events, callback, ERR_PEER_UNREACHABLE, "peer offline");
            } else {
                String text = message.getText();
                String from = client.userId;
                events.add(() -> peer.listener.onMessageReceived(message(text), from));
                succeed(events, callback, null);
            }
        }
        deliver(events);
    }

    /**
     * Sets the given attributes (or deletes the given keys), recording who changed them; when the
     * options ask for it, every member of the channel is sent all of the channel's attributes.
     */
    static void updateAttributes(RtmClient client, String channelId, List<RtmChannelAttribute> attributes,
                                 List<String> deletedKeys, ChannelAttributeOptions options,
                                 ResultCallback<Void> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            if (client.userId == null) {
                fail(events, callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else if (isEmpty(channelId)) {
                fail(events, callback, ERR_INVALID_ARGUMENT, "invalid channel id");
            } else {
                Map<String, RtmChannelAttribute> stored = ATTRIBUTES.computeIfAbsent(channelId, id -> new LinkedHashMap<>());
                if (attributes != null) {
                    for (RtmChannelAttribute attribute : attributes) {
                        stored.put(attribute.getKey(),
                                new RtmChannelAttribute(attribute.getKey(), attribute.getValue(), client.userId));
                    }
                }
                if (deletedKeys != null) {
                    for (String key : deletedKeys) {
                        stored.remove(key);
                    }
                }
                succeed(events, callback, null);
                if (options.enableNotificationToChannelMembers) {
                    for (RtmChannel member : members(channelId)) {
                        List<RtmChannelAttribute> all = attributes(channelId);
                        events.add(() -> member.listener.onAttributesUpdated(all));
                    }
                }
            }
        }
        deliver(events);
    }

    static void getAttributes(RtmClient client, String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        List<Runnable> events = new ArrayList<>();
        synchronized (RtmHub.class) {
            if (client.userId == null) {
                fail(events, callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else {
                succeed(events, callback, attributes(channelId));
            }
        }
        deliver(events);
    }

    private static List<RtmChannel> members(String channelId) {
        List<RtmChannel> members = CHANNELS.get(channelId);
        return members != null ? members : new ArrayList<>();
    }

    /** A copy of the channel's attributes, in the order they were first set. */
    private static List<RtmChannelAttribute> attributes(String channelId) {
        List<RtmChannelAttribute> list = new ArrayList<>();
        Map<String, RtmChannelAttribute> stored = ATTRIBUTES.get(channelId);
        if (stored != null) {
            for (RtmChannelAttribute attribute : stored.values()) {
                list.add(new RtmChannelAttribute(attribute.getKey(), attribute.getValue(),
                        attribute.getLastUpdateUserId()));
            }
        }
        return list;
    }

    private static void dropChannels(RtmClient client, List<Runnable> events) {
        for (List<RtmChannel> members : new ArrayList<>(CHANNELS.values())) {
            for (RtmChannel channel : new ArrayList<>(members)) {
                if (channel.client == client) removeMember(channel, events);
            }
        }
    }

    /** The others hear who left and the new count; the last one out clears the attributes. */
    private static void removeMember(RtmChannel channel, List<Runnable> events) {
        List<RtmChannel> members = CHANNELS.get(channel.getId());
        members.remove(channel);
        String userId = channel.client.userId;
        tellServer(events, appServer -> appServer.onMemberLeft(channel.getId(), userId));
        if (members.isEmpty()) {
            CHANNELS.remove(channel.getId());
            ATTRIBUTES.remove(channel.getId());
            return;
        }
        RtmChannelMember left = new RtmChannelMember(userId);
        int count = members.size();
        for (RtmChannel member : members) {
            events.add(() -> member.listener.onMemberLeft(left));
            events.add(() -> member.listener.onMemberCountUpdated(count));
        }
    }

    private static void tellServer(List<Runnable> events, Consumer<Server> event) {
        Server appServer = server;
        if (appServer != null) events.add(() -> event.accept(appServer));
    }

    private static RtmMessage message(String text) {
        RtmMessage message = new RtmMessage();
        message.setText(text);
        return message;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static <T> void succeed(List<Runnable> events, ResultCallback<T> callback, T result) {
        if (callback != null) events.add(() -> callback.onSuccess(result));
    }

    private static void fail(List<Runnable> events, ResultCallback<?> callback, int code, String description) {
        if (callback != null) events.add(() -> callback.onFailure(new ErrorInfo(code, description)));
    }

    /** Listeners are called outside the hub's lock, so they may call back into the hub. */
    private static void deliver(List<Runnable> events) {
        for (Runnable event : events) {
            event.run();
        }
    }
}
