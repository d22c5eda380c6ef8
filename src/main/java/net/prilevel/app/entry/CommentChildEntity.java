/*
 * Holds one child comment: ids, author fields, text, time and attached images. It is Serializable
 * so it can travel inside CommentEntity's child_list.
 */
package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

public class CommentChildEntity implements Serializable {

    public String comment_id;
    public String nickname;
    public String content;
    public long time;
    public UserInfoEntity user_info;
    public String username;
    public String avatar;
    public String feed_id;
    public List<ImageEntity> image_url;
}
