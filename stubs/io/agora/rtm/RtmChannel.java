// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmChannel): one client's handle on a
// channel of the in-process RtmHub; messages and changes in the channel reach its listener.
package io.agora.rtm;

public class RtmChannel {
    final RtmClient client;
    final RtmChannelListener listener;
    private final String id;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        RtmHub.join(this, callback);
    }

    public void leave(ResultCallback<Void> callback) {
        RtmHub.leave(this, callback);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        RtmHub.sendChannelMessage(this, message, callback);
    }

    /** A channel that is still joined is left first, so its members hear of it. */
    public void release() {
        RtmHub.leave(this, null);
    }
}
