/*
 * Describes one co-host change: the channel, old and new co-host ids, the moderator, a refused
 * user and that user's name, and the current applicant, along with the apply and co-host lists of
 * AudienceEntity.
 */
package net.prilevel.app.entry;

import java.util.List;

/**
 * 源文件描述：连麦事件
 */

public class CoHostEventEntity {

    public String channel_id;
    public int apply_num;
    public String new_co_host;
    public String old_co_host;
    public String moderator_id;

    public String refuses_user;
    public int request; //主持人回复的类别 1 同意  0拒绝
    public String refuses_user_full_name; //被拒绝的名字
    public List<AudienceEntity> apply_list;

    public AudienceEntity current_apply;//当前申请的哦
    public List<AudienceEntity> cohost_list;
    public String form_user;
    public int type;
    public int version;
}
