package net.prilevel.app.entry;

public class WalletDetailEntity {


    /*

    first_name: "" 名

    middle_name: "" 中间姓

    last_name: "" 姓

    country: "" 国家code

    country_s: "菲律宾" 国家name

    province: "1" 省

    city: "" 城市

    address: "" 街道地址

    balance: "" 余额

    coin: 0 金币

    diamond: "0" 钻石

    gold: "0" 金条

    total_life: 0 (神秘数字 (*-*)

    address_id: "" 省对应的id

    current_point: 0 周活跃度

    convert_cash: "" 兑换金币

    coinsph:"" coinsph备用支付

    paypal_address: "" paypal备用支付

    gcash：gcash备用支付


     */

    //获取用户地址
    public String first_name;
    public String middle_name;
    public String last_name;
    public String country;
    public String country_s;
    public String city;
    public String address;
    public String address_id;
    public String balance; //美元
    public String province;

    public int current_point; //周活跃度
    /**
     * coin is an int, while diamond and gold are text; parse those before comparing amounts.
     */
    public int coin;
    public String diamond; // 钻石
    public String gold; // 金条
    public String paypal_address;
    public String gcash;
    public String coinsph;
    public String convert_cash; //兑换金币

    //获取用户vip
    public long date_of_birth;
    /**
     * total_life is text, while total_rank is an int.
     */
    public String total_life;
    public String reward_text;
    public int vote;
    public int red_diamond;
    public int point;

    //获取用户银行信息
    public String password;
    public String bank_name;
    public String bank_account;
    public int total_rank; //神秘数字 (*-*)

}
