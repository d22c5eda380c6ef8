/*
 * Gson model of a trivia round: the question and its options, the stage out of a total, timing,
 * and per-player state. Expose decides which fields take part, and fields marked serialize=false
 * are read from JSON but never written. When written, this class emits only serial_number, total,
 * stage, question_id, option, question, is_draw and end_time. The annotation has effect only when
 * Gson is built with excludeFieldsWithoutExposeAnnotation.
 */
package net.prilevel.app.entry.trivia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.prilevel.app.entry.TriviaOptionEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

	public class TriviaEntity implements Serializable {
	@Expose(serialize=false)
	public String email_address;
	@Expose
	public int serial_number = -1;
	@Expose(serialize=false)
	public int type = -1;
	@Expose
	public int total = 10;

	@Expose
	public int stage = 1;//当前多少题
	@Expose
	public int question_id = -1;
	@Expose
	public List<TriviaOptionEntity> option;
	/**
	 * user_avatars starts as an empty list, while option and winner stay null until they are read.
	 */
	@Expose(serialize=false)
	public List<String> user_avatars = new ArrayList<String>();
	@Expose
	public String question = "";//问题
	@Expose(serialize=false)
	public TriviaPlayer winner;
	@Expose(serialize=false)
	public int user_type = 0;
	@Expose(serialize=false)
	@SerializedName(value = "user_count", alternate = {"player_count"})
	public int user_count = 0;
	@Expose(serialize=false)
	public boolean bottom_count = true;

	@Expose
	public int is_draw = 1;

	@Expose(serialize=false)
	public int error_count = 0;
	@Expose(serialize=false)
	public int correct_count = 0;
	@Expose(serialize=false)
	public int miss_trivia_game = 0;
	@Expose(serialize=false)
	public int show_protocol = 0;
	@Expose
	public long end_time = 0;
	@Expose(serialize=false)
	public int phase_state = 0;

	@Expose(serialize = false)
	public int select_option = -1;//答案的序号
	@Expose(serialize = false)
	public int select_question = -1;//当前题目的id
	@Expose(serialize=false)
	public long three_minutes_countdown = 0;
}
