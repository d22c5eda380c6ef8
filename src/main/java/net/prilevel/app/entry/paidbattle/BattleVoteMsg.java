/*
 * Real-time message recording that one user gave a number of votes to another user.
 */
package net.prilevel.app.entry.paidbattle;

import net.prilevel.app.entry.rtm.BaseRtmInnerMsg;
import net.prilevel.app.entry.user.BaseUserInfo;

public class BattleVoteMsg extends BaseRtmInnerMsg {

    public BaseUserInfo user;  //谁给出的票
    public BaseUserInfo toUser;   //给了谁
    public int votes;  //多少票
}
