/*
 * Paged goods list with the total units sold and the total sales amount.
 */
package net.prilevel.app.entry.commerce;

import net.prilevel.app.entry.BaseDataPager;

public class SalesData extends BaseDataPager<Goods> {
	public int totalSold = 0;
	public double totalSales = 0;
}
