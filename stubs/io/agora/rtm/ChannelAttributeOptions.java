// Stands in for Agora's real-time messaging SDK (io.agora.rtm.ChannelAttributeOptions): whether a channel attribute change is told to the channel's members.
package io.agora.rtm;

public class ChannelAttributeOptions {
    final boolean enableNotificationToChannelMembers;

    public ChannelAttributeOptions(boolean enableNotificationToChannelMembers) {
        this.enableNotificationToChannelMembers = enableNotificationToChannelMembers;
    }
}
