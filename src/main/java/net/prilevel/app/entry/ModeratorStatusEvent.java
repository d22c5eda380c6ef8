/*
 * Peer message extending BaseRtmPeerInnerMsg with a short_id, a status flag and a type.
 */
package net.prilevel.app.entry;

import net.prilevel.app.entry.rtm.BaseRtmPeerInnerMsg;

public class ModeratorStatusEvent extends BaseRtmPeerInnerMsg {

    public int short_id;
    public boolean status;
    public int type;
}
