/*
 * Describes one live broadcast as Serializable data: channel identity, scheduling and timing, host
 * and audience, game, vote and quiz data, and ticket and battle settings. Small helpers read these
 * fields to check the viewer's role, whether the live is paid and whether access is granted, and
 * whether two entries show the same card.
 */
package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import net.prilevel.app.entry.paidbattle.BattleEntity;
import net.prilevel.app.entry.trivia.TriviaEntity;

public class BroadCastJoinEntity implements Serializable{


    public String channel_id;
    public String cover_image; // 定机的图片
    public String title;
    public String n_xdg;
    public String video_url;
    public int visible = 1;//是否可见,1是0否

    public long duration; //时长
    public long scheduled_time; //定时时间
    public long live_start_time; //开始直播时间
    public boolean is_notify; //是否提醒我
    public String channel_key;
    public String description;
    public String cate_img; //分类的图片路径


    public int video;
    public int rtmp;
    public boolean hostMute = false;
    public long mute_expire_time = -1;
    public int mute_status;
    public int live_type;//直播的种类：1:普通直播, 2: 广告,
    public String user_id;

    public int my_role;

    public UserInfoEntity user_info;

    public int audience_count;

    public List<AudienceEntity> audience;

    public int short_id;
    public String tags;


    public ShareLinkEntity share_url;

    public TriviaEntity trivia_game;
    public int is_trivia_game;

    public UserVoteListEntity vote_data;
    public QuizListEntity quiz_data;

    /**
     * Any nonzero value marks the live as paid; isPaidLive and hasPaid read it.
     */
    public int is_charge = 0;
    public String ticket_price = "";
    public String ticket_product_id;
    public int is_commerce = 0;
    public String local_cover_image;
    public int ticket_purchased;
    public int type;
    public String estimated_duration="30m";
    public BattleEntity battle;


    /**
     * 是否是主持人或者管理员
     * @return
     */
    public boolean isModerator() {
        // Only roles 1 and 2 pass; any other my_role, including the default 0, gives false.
        return my_role == 1 || my_role == 2;
    }

    /**
     * 直播间是否有付费
     * @return
     */
    public boolean isPaidLive() {
        return is_charge != 0;
    }

    /**
     * True when the ticket is bought or no ticket is needed. Example: is_charge 0 gives true
     * whatever ticket_purchased holds; is_charge 1 with ticket_purchased 0 gives false.
     */
    public boolean hasPaid() {
        return ticket_purchased == 1 || !isPaidLive();
    }

    /**
     * 是否是同一个卡片
     * @return
     */
    public boolean isTheSameCard(BroadCastJoinEntity broadCastJoinEntity){
        // Both the argument and this entry's channel_id must be non-null, since equals is called
        // on it. title, description and cate_img go through Objects.equals, so two nulls match.
        // Fields outside these seven, such as cover_image or audience_count, do not change the
        // result.
        return channel_id.equals(broadCastJoinEntity.channel_id) &&
                type == broadCastJoinEntity.type &&
                        is_notify == broadCastJoinEntity.is_notify &&
                        scheduled_time == broadCastJoinEntity.scheduled_time &&
                        Objects.equals(title, broadCastJoinEntity.title) &&
                        Objects.equals(description, broadCastJoinEntity.description) &&
                        Objects.equals(cate_img, broadCastJoinEntity.cate_img);
    }
}
