/*
 * One participant tile in a group video, with name parts, avatar, ids, a query_role and the
 * TextureView that shows their video.
 */
package net.prilevel.app.entry;

import android.view.TextureView;

public class GroupVideoEntity {

    public String name;
    public String first_name;
    public String last_name;
    public String avatar;
    public  int id;
    public  int query_role;
    public String guid;
    public TextureView textureView;

}
