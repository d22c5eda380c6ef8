package listener;

import net.prilevel.app.entry.BroadCastJoinEntity;

/** A share target picked for a live: its invite channel, the live and the item's index. */
public interface InviteListener {
    void invite(String inviteChannel, BroadCastJoinEntity item, int index);
}
