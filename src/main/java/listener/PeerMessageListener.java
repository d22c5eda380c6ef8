package listener;

import io.agora.rtm.RtmChannelAttribute;

import java.util.List;

/**
 * Hears the live room's messaging: AgoraService passes on the room channel's messages, attribute
 * changes and the room owner's suspension; RtmManager passes on peer messages for the current room.
 * The sender's user id comes first, then the message text.
 */
public interface PeerMessageListener {
    void onMessageReceived(String userId, String text);

    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    /**
     * The room's owner was suspended. Nothing is done by default.
     */
    default void onSuspend() {
    }
}
