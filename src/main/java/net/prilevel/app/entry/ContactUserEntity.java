/*
 * Data holder for one user in a contact list, with identity, avatar, gender and relation status,
 * optional feed and like ids, and nested user info.
 */
package net.prilevel.app.entry;

public class ContactUserEntity {
    public int relation_status;
    public String guid;
    public String avatar;
    public String nickname;
    public int gender;
    public String avatar_small;
    public String username;
    public String feed_id;
    public String like_id;
    public String created_at;
    public UserInfoEntity user_info;
}
