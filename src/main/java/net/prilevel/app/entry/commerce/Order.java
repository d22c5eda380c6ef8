/*
 * Serializable order record; goods starts as an empty Goods with a blank id, so it is non-null
 * until replaced, and the payment amount is kept as text.
 */
package net.prilevel.app.entry.commerce;

import java.io.Serializable;

public class Order implements Serializable {

    public String orderId;
    public Goods goods = new Goods("", 0);
    public String channelTitle;
    public int count;
    public int status;   // 订单状态
    public long createdAt;
    public String paymentAmount;
    public String goodsId;

}
