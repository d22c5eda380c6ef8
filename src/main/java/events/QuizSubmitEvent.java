package events;

import com.google.gson.JsonArray;

/**
 * A quiz or poll created by the host: its title, options and, in type, the text of the correct
 * option (empty for a poll).
 */
public class QuizSubmitEvent {
    public String title;
    public JsonArray options;
    public String type;

    public QuizSubmitEvent(String title, JsonArray options, String type) {
        this.title = title;
        this.options = options;
        this.type = type;
    }
}
