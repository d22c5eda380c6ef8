/*
 * Battle participant with their vote count, their share of the votes and how many votes are wanted
 * now.
 */
package net.prilevel.app.entry.paidbattle;

import net.prilevel.app.entry.user.BaseUserInfo;

public class BattleUser extends BaseUserInfo {

    public int currentVoteWanted = 0;  //用户当前想投多少票
    public int votes;  //比赛票数
    public float votePercent = 0;  //票的比例
}
