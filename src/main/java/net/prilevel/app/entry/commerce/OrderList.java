/*
 * Paged list of Order entries that adds no fields of its own.
 */
package net.prilevel.app.entry.commerce;

import net.prilevel.app.entry.BaseDataPager;

public class OrderList extends BaseDataPager<Order> {
}
