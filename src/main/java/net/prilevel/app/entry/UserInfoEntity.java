package net.prilevel.app.entry;

import java.io.Serializable;

/**
 * Serializable; every field is a String or a primitive, so nothing else needs to be serializable.
 */
public class UserInfoEntity implements Serializable {
    /**
     * token : string
     * guid : string
     * username : string
     * gender : int
     * age : int
     * date_of_birth : int|float
     * avatar : string
     * oauth_provider : string
     * type : int
     * online : int
     * country_code string
     * cellphone : string
     * first_name : string
     * last_name : string
     * email : string
     * instagram : string
     * youtube : string
     * spotify : string
     * id : int
     * following_number : int
     * follower_number : int
     * beused_moderator_num : int
     * my_moderator_num : int
     * intro :
     * avatar_small : 图片地址
     * bg_image : 背景图片地址
     * <p>
     * stream_server : 推流地址
     * stream_key : 推送码
     * rtm_token : rtm token
     * rtm_token_globalChannel : rtm 的group_Channel
     * u_coin : 用户兑换金币
     * u_diamond : 用户钻石
     * u_cost_diamond : 用户消耗钻石
     * receiving_account 收款账号
     * payee_name 收款人姓名
     * receive_diamond 收到的礼物的钻石
     * notify_type gift_message
     * login_count  int 登入次数
     */

    public String country_code;
    public String cellphone;
    public String first_name;
    public String last_name;
    public String payee_name;
    /**
     * email and the social links start empty, not null.
     */
    public String email = "";
    public String instagram = "";
    public String youtube = "";
    public String spotify = "";
    public String receive_diamond;
    public String token;

    public String guid;
    public String username;
    public int gender;
    public long date_of_birth;
    public String avatar;
    public String oauth_provider;
    public String intro;
    public int id;
    public String avatar_small;
    public int type;
    public int online;
    public int following_number;
    public int follower_number;
    public int beused_moderator_num;
    public int my_moderator_num;
    /**
     * age is text; parse it before numeric use.
     */
    public String age;
    public String bg_image;
    /**
     * Coin and diamond amounts are strings; parse them before arithmetic.
     */
    public String u_coin;
    public String u_diamond;
    public String u_cost_diamond;

    public String stream_server;
    public String stream_key;
    public String rtm_token;
    public String rtm_token_globalChannel;


    public String receiving_account;
    /**
     * notify_type, gift_message and payment_method default to 1 unless overwritten.
     */
    public int notify_type = 1;
    public int gift_message = 1;
    /**
     * username_change and the other flags are ints, not booleans; compare them against numbers.
     */
    public int username_change;
    public int login_count;
    public int relation_status;
    public int payment_method = 1;
    /**
     * cpf_account starts empty, not null.
     */
    public String cpf_account = "";
}
