/*
 * Holds one moderator's user id, with an empty constructor and one that sets the id.
 */
package net.prilevel.app.entry;

public class ModeratorEntry {
    public String user_id;

    public ModeratorEntry() {
    }

    public ModeratorEntry(String user_id) {
        this.user_id = user_id;
    }
}
