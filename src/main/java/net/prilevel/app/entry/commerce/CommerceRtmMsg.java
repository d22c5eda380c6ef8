/*
 * Real-time message payload carrying a sender's username, small avatar and one goods entry.
 */
package net.prilevel.app.entry.commerce;

import net.prilevel.app.entry.rtm.BaseRtmInnerMsg;

public class CommerceRtmMsg extends BaseRtmInnerMsg {
    public String username = "";
    public String avatarSmall = "";
    public Goods goodsInfo;
}
