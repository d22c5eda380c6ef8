package net.prilevel.app.entry;

import java.io.Serializable;

/**
 * Holds a subset of UserInfoEntity fields under the same names.
 */
public class UserEntity implements Serializable {
    /**
     * avatar_small : string
     * guid : string
     * username : string
     */

    public String avatar_small;
    public String guid;
    public String username;
}
