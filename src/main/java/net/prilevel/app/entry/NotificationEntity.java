/*
 * One notification: sender identity, an integer type, content, image, tagged users, feed id, a
 * long time value and an array of mentions.
 */
package net.prilevel.app.entry;

public class NotificationEntity {

    public String id;
    public String guid;
    public String username;
    public String avatar;
    public String nickname;
    public int type;
    public String content;
    public String img;
    public String tag_users;
    public String feedId;
    public long time;

    public String[] mentions;
}
