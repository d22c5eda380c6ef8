/*
 * Serializable vote battle: title, id, per-user vote list, total votes, whether votes are shown
 * and the close time, plus result-publishing and type values.
 */
package net.prilevel.app.entry.paidbattle;

import java.io.Serializable;
import java.util.List;

public class BattleEntity implements Serializable {

    public String title;   //投票标题
    public String battleId;  //比赛Id
    public List<BattleUser> userList;  //用户及票数列表
    public int totalVotes; //票总数
    public int showVote;  //是否显示票数
    public long closeTime;  //投票结束时间
    public int publishResult;
    public int type;
}
