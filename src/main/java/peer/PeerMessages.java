package peer;

import listener.PeerMessageListener;
import net.prilevel.app.agora.RtmManager;

/**
 * Where a screen signs up for the peer messages of the room it shows.
 */
public class PeerMessages {
    /**
     * RtmManager holds a single listener, so the latest one registered replaces the one before.
     */
    public static void register(PeerMessageListener listener) {
        RtmManager.INSTANCE.setPeerMessageListener(listener);
    }
}
