package event;

import net.prilevel.app.entry.BroadCastJoinEntity;

/** A live's state changed in a list, e.g. its reminder was switched. */
public class LiveJoinEvent {
    public BroadCastJoinEntity entity;
    public boolean updated;

    public LiveJoinEvent(BroadCastJoinEntity entity, boolean updated) {
        this.entity = entity;
        this.updated = updated;
    }
}
