/*
 * Trivia player carrying a join time and a cost time, built from a user record and a lose-reason
 * record, with a formatted cost time.
 */
package net.prilevel.app.entry.trivia;

import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.entry.user.BaseUserInfo;

public class TriviaPlayer extends BaseUserInfo {

	// live_trivia_game中这个user的join_time
	public long join_time;
	// live_trivia_game中这个user的cost_time
	public float cost_time;

	/**
	 * Copies the names, username and avatar from user and both times from tlr; avatar_small, guid
	 * and relation_status keep their defaults.
	 */
	public static TriviaPlayer create(UserInfoEntity user, TriviaLoseReason tlr) {
		TriviaPlayer winner = new TriviaPlayer();
		winner.cost_time = tlr.getCost_time();
		winner.join_time = tlr.getJoin_time();
		winner.first_name = user.first_name;
		winner.last_name = user.last_name;
		winner.username = user.username;
		winner.avatar = user.avatar;
		return winner;
	}

	public String getCostTime() {
		// Uses two decimals plus "s": 3.456 gives "3.46s"; formatting uses the default locale, so
		// the separator may be a comma.
		return String.format("%.2f", cost_time) + 's';
	}
}
