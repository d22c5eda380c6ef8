/*
 * Serializable gift record with the gift's attributes, target guid, count, selection and sort
 * fields, and the sender's details.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

/**
 * 礼物的实体类
 */
public class GiftDetailEntity implements Serializable {
    public String guid;
    public String name;
    public int type;
    public String image;
    public int file_type;
    public int repeat;
    public String channel_id;
    public String json_url;
    public String toGuid;

    public int num;
    public boolean select;

    public long sortNum;

    public String username;
    public String avatar;
    public String user_id;
    public String coin;

    /**
     * Joins user_id, name and toGuid with no separator, so null parts appear as "null". Example:
     * "u1", "rose" and "g9" give "u1roseg9".
     */
    public String getTag() {
        return user_id + name + toGuid;
    }
}
