package app.event;

/**
 * A tap in the live room that the room's screen acts on: action 5 opens a user's mini profile by
 * guid, action 1 and others act on a co-host by short id.
 */
public class ActionEvent {
    public int action;
    public String userId;
    public int shortId;
    /** Whether the mini profile is opened from the moderation list. */
    public boolean flag;

    public ActionEvent(int action, String userId) {
        this.action = action;
        this.userId = userId;
    }

    public ActionEvent(int action, int shortId) {
        this.action = action;
        this.shortId = shortId;
    }
}
