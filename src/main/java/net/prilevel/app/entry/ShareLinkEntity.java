/*
 * Serializable record of one share link, its click counts, a user and an x/y position.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

public class ShareLinkEntity implements Serializable {

    public String url;//分享URL
    public String url_name;//URL标识
    public int user_click_count;//用户点击次数
    public String user_id; //点击用户ID
    public int url_click_count;//URL点击次数
    /**
     * guid starts as an empty string rather than null.
     */
    public String guid = "";
    public String username;
    public String avatar_small;
    public float x;
    public float y;
    public boolean delete_able = false;//是否删除标示，true 当前申请库可删除/false 不可删除或不是库存
    public int type = 0;
}
