package net.prilevel.app.entry;

/*
* 钱包动态
* */
public class WalletCoinEntity {
    public String guid;
    /**
     * Amount is text; parse it before arithmetic.
     */
    public String get_coin;//货币 余额
    public String create;//时间
    public String action_note;//描述

}
