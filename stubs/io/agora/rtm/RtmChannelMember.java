// Stands in for Agora's real-time messaging SDK (io.agora.rtm.RtmChannelMember): a user in a channel, as channel callbacks name the sender.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
