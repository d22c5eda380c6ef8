/*
 * Paged audience list for trivia with totals of players and of losers.
 */
package net.prilevel.app.entry.trivia;

import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.BaseDataPager;

public class TriviaPlayerList extends BaseDataPager<AudienceEntity> {
	public int player_total;//玩家数
	public int loser_total;//失败数
}
