// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmClient): a user's connection to the
// messaging service, here the in-process RtmHub. Login, peer messages and channel attributes go
// through the hub; what the service tells this user reaches the listener given at creation.
package io.agora.rtm;

import android.content.Context;

import java.util.List;

public class RtmClient {
    final String appId;
    final RtmClientListener listener;
    /** The user logged in with this client, or null. */
    String userId;

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(appId, listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        RtmHub.login(this, token, userId, callback);
    }

    public void logout(ResultCallback<Void> callback) {
        RtmHub.logout(this, callback);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        RtmHub.sendPeerMessage(this, peerId, message, callback);
    }

    public void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                             ChannelAttributeOptions options, ResultCallback<Void> callback) {
        RtmHub.updateAttributes(this, channelId, attributes, null, options, callback);
    }

    public void deleteChannelAttributesByKeys(String channelId, List<String> keys,
                                              ChannelAttributeOptions options, ResultCallback<Void> callback) {
        RtmHub.updateAttributes(this, channelId, null, keys, options, callback);
    }

    public void getChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        RtmHub.getAttributes(this, channelId, callback);
    }
}
