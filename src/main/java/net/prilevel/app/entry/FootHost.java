/*
 * Serializable seat record for one participant, keyed by shortId, holding seat position, avatar,
 * name, and mute, host and moderator flags. Equality compares only shortId. As a result, list
 * lookups such as contains or indexOf match a participant whatever its other fields hold.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

public class FootHost implements Serializable{
    public int shortId;
    /**
     * Stays 1 when the single-argument constructor is used.
     */
    public int position = 1;
    public String avatar;
    public String userName;
    public boolean isMuted = false;
    public boolean isHost = false;
    public boolean isModerator = false;
    public String guid = "";
    public String muteStatueChangedBy = "";


    @Override
    public boolean equals(Object obj) {
        // Null and non-FootHost arguments are never equal.
        if (obj == null) {
            return false;
        }
        if (obj instanceof FootHost) {
            return this.shortId == ((FootHost) obj).shortId;
        } else {
            return false;
        }
    }

    public FootHost(int shortId) {
        this.shortId = shortId;
    }

    public FootHost(int shortId, String avatar, String userName, int position) {
        this.shortId = shortId;
        this.avatar = avatar;
        this.userName = userName;
        this.position = position;
    }

    public FootHost(int shortId, String avatar, String userName, int position, boolean isMuted) {
        this.shortId = shortId;
        this.avatar = avatar;
        this.userName = userName;
        this.position = position;
        this.isMuted = isMuted;

    }
}
