/*
 * Serializable feed post model extending StatusModel. It combines server fields (content, media
 * urls, counters, like and favorite flags, author info, images, comments, a nested reposted post)
 * with local display state: playing, hidden, text line count and a download flag. Because it is
 * Serializable, any non-null nested object must also be serializable for serialization to succeed.
 */
package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

import net.prilevel.app.adapter.base.StatusModel;

public class MomentDetailEntity extends StatusModel implements Serializable{

    public String feed_id;
    public int type;
    public String content;
    public String audio_url;
    public String cover_image;
    public String video_url;
    public String tag_users;
    public String topic;
    public String topicid;
    public String linkid;
    public String location;
    public long created_at;
    public String like_count;
    public int comment_count;
    public int follow_up_type;
    public int relay;//转发类型
    public int share_count;
    public int watch_count;
    public int link_type;
    public boolean is_like;
    public boolean is_dislike;
    public boolean is_favorite;//是否收藏
    public SkillItemEntity skill;
    public long since_id;
    public UserInfoEntity user_info;
    public List<ImageEntity> image_url;
    /**
     * Same type as this class, so a repost nests the original post inside it.
     */
    public MomentDetailEntity relay_info;//转发的动态
    public List<CommentEntity> comment_list;
    public String[] mentions ;
    public int is_live_end; //直播是否结束
    public int duration;

    /**
     * Local state, starting false.
     */
    public boolean isPlaying = false;
    public boolean isHide;

    /**
     * Starts at -1, a value no real line count takes.
     */
    public int textLine = -1;

    //是否显示下载进度
    public boolean isDownload = false;

    public VideoInfoEntity video_info;//video_info信息
}
