/*
 * Pair of order and goods ids, both defaulting to empty strings; toString prints each value inside
 * single quotes.
 */
package net.prilevel.app.entry.commerce;

import java.io.Serializable;

public class OrderResult implements Serializable {
    public String orderId = "";
    public String goodsId = "";

    @Override
    public String toString() {
        return "OrderResult{" +
                "orderId='" + orderId + '\'' +
                ", goodsId='" + goodsId + '\'' +
                '}';
    }
}
