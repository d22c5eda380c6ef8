/*
 * One gift event: gift guid and name, sender name and avatar, count, type and the list of
 * receiving users.
 */
package net.prilevel.app.entry;

import java.util.List;

public class GiftListInfoEntity {
    public String gift_guid;
    public String guid;
    public String gift_name;
    public String username;
    public String avatar_small;
    public int num ;
    public String type;
    public List<UserEntity> receivers;
}
