/*
 * Notification message with type, title, text, ids, url, image, creation time and a read flag,
 * plus sender info in UserInfoBean. The only constructor sets type and title and leaves the rest
 * unset.
 */
package net.prilevel.app.entry;

public class NotifyEntity {

    public String type;
    public String title;
    public String message;
    public String msg_id;
    public String url;
    public String id;
    public String image;
    public long create;
    public boolean read;


    public UserInfoBean user_info;


    public NotifyEntity(String type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Static nested class, so it can be created without an enclosing NotifyEntity.
     */
    public static class UserInfoBean {

        public String guid;
        public String username;
        public String avatar;
        public String avatar_small;
        public int relation_status;
        public int gender;

    }
}
