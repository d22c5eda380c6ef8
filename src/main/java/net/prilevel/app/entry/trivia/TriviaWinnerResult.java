/*
 * Trivia round result that adds a win reason, a draw type and a player list, all exposed for both
 * reading and writing.
 */
package net.prilevel.app.entry.trivia;

import java.util.List;

import com.google.gson.annotations.Expose;

public class TriviaWinnerResult extends TriviaEntity {

    @Expose
	public int win_reason;

	@Expose
	public int draw_type;

	@Expose
    public List<TriviaPlayer> list;

}
