package events;

import net.prilevel.app.entry.ContactEntity;

/**
 * An action chosen in a user's mini profile: 1 follows or unfollows (followType, userId), the others
 * moderate the contact (3 block, 6 suspend, 7 remove from the live, 8 mute, 9 moderator role).
 */
public class LiveActionEvent {
    public int action;
    public ContactEntity contact;
    public int followType;
    public String userId;

    public LiveActionEvent(int action, ContactEntity contact) {
        this.action = action;
        this.contact = contact;
    }

    public LiveActionEvent(int action, int followType, String userId) {
        this.action = action;
        this.followType = followType;
        this.userId = userId;
    }
}
