/*
 * Serializable goods record with prices, shipping cost, images, stock and sold counts, plus a
 * helper that turns the two prices into a discount label.
 */
package net.prilevel.app.entry.commerce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Goods implements Serializable {

    public String goodsId = "";
    public String title = "";
    public String description = "";
    public double originalPrice = 0;
    public double sellingPrice = 0;
    public double shippingCost = 0;
    public List<String> image = new ArrayList<>();
    public int stock = 1;
    public int sold = 0;
    public int isTopping = 0; //是否置顶
    public int visible = 1;  //是否在商店显示

    public int selectedCount = 1;


    public Goods(String goodsId, int isTopping) {
        this.goodsId = goodsId;
        this.isTopping = isTopping;
    }

    public String getOffText() {
        // A zero original price returns an empty label, which also keeps the division below from
        // producing Infinity or NaN.
        if (originalPrice == 0) {
            return "";
        }
        // The cast truncates toward zero: originalPrice 50 and sellingPrice 37.5 give 25.0, so
        // "25% OFF"; a selling price of 60 gives "-20% OFF".
        int off = (int) ((originalPrice - sellingPrice) / originalPrice * 100.0);
        return  off + "% OFF";
    }
}
