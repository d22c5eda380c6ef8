package events;

/** The number of moderators in the live changed. */
public class ModeratorCountEvent {
    public int count;

    public ModeratorCountEvent(int count) {
        this.count = count;
    }
}
