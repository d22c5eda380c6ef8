/*
 * One explore item that can be followed, with id, title, description, image, creation time and an
 * integer follow flag.
 */
package net.prilevel.app.entry;

public class ExploreFollowEntry {

    public String id;
    public String title;
    public String descript;
    public String image;
    public String created_at;
    public int is_follow;
}
