package event;

import net.prilevel.app.entry.BroadCastJoinEntity;

/**
 * Asks the home screen to toggle the reminder of an upcoming live, or, when fromNotify is set, only
 * to bring its calendar entry in line with the live's current reminder state.
 */
public class AddCalendarEvent {
    public BroadCastJoinEntity entity;
    public boolean fromNotify;

    public AddCalendarEvent(BroadCastJoinEntity entity, boolean fromNotify) {
        this.entity = entity;
        this.fromNotify = fromNotify;
    }
}
