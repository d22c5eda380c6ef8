/*
 * One find-idol card: id, p_id and p_title, owner user id, audio url and duration, images and tags
 * strings, and nested user info.
 */
package net.prilevel.app.entry;

public class FindIdolEntity {

    public int id;
    public String p_id;
    public String p_title;
    public String user_id;
    public String audio_url;
    public int duration;
    public String images;
    public String tags;
    public UserInfoEntity user_info;
}
