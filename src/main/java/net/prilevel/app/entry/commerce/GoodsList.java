/*
 * Paged goods list that adds the counts of shown and hidden goods and a type value.
 */
package net.prilevel.app.entry.commerce;

import net.prilevel.app.entry.BaseDataPager;

public class GoodsList extends BaseDataPager<Goods> {
    public int showTotal = 0;   //列表显示中的商品数
    public int hideTotal = 0;   //列表隐藏中的商品数
    public int type = 1;
}
