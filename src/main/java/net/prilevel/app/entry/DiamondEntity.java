/*
 * One diamond history record: action note, creation time as text and as a timestamp, diamond and
 * gold amounts, and a guid.
 */
package net.prilevel.app.entry;

/**
 * 钻石历史实体类
 */
public class DiamondEntity {

    public String action_note;
    public String create;
    public int create_ts;
    public String get_diamond;
    public String get_gold;
    public String guid;
}
