/*
 * Describes one purchasable item. Prices and amounts are strings, and it also has a product_id, an
 * is_best flag and a select flag that starts false.
 */
package net.prilevel.app.entry;

/**
 *  源文件描述： 获取金币购买项
 */

public class CoinBuyEntity {

    public String extra;
    public String diamond;
    public String gold;
    public String coin;

    public  String price;

    public   boolean is_best;

    public  String p_labnel;
    public  String title;

    public String image;
    public String  product_id;
    public  boolean select = false; //是否选中
}
