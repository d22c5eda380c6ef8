/*
 * Result of an operation on one goods entry, holding that goods and the list totals.
 */
package net.prilevel.app.entry.commerce;

import java.io.Serializable;

public class GoodsOperateResult implements Serializable {
    public Goods targetGoods;
    public int total = 0;
    public int showTotal = 0;   //列表显示中的商品数
    public int hideTotal = 0;   //列表隐藏中的商品数
}
