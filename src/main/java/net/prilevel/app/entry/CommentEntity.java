/*
 * Holds one comment with its like state and count, author info, images, mentions and child
 * comments. Because it is Serializable, every nested type must also be Serializable for Java
 * serialization to succeed.
 */
package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

public class CommentEntity implements  Serializable{

    public long created_at;
    public boolean is_dislike;
    public boolean is_like;
    public String comment_id;
    public String like_count;
    public String content;
    public long time;
    public UserInfoEntity user_info;
    public List<CommentChildEntity> child_list;
    public List<ImageEntity> image_url;
    public String tag_users;

    public String[] mentions;
}
