/*
 * Extends BroadCastJoinEntity with a recipient, an edit type, a paid user count and the paid
 * users' avatars.
 */
package net.prilevel.app.entry;

/**
 * 用于直播的更新信息
 */
public class LiveEditResultEntity extends BroadCastJoinEntity {

    public String recipient = "";
    public int editType = 0;
    public int paid_user_count = 0;
    public String[] paid_user_avatars;


}
