/*
 * Holds one page of list results; getPage_size reports the list's current length, and hasMore says
 * yes once the list reaches IntentExtras.PAGE_SIZE.
 */
package net.prilevel.app.entry;

import java.util.ArrayList;
import java.util.List;

import constants.IntentExtras;

public class BaseDataPager<T> {
    public List<T> list = new ArrayList<>();
    public int page = 1;
    private int page_size;
    public int total;

    public int getPage_size() {
        return list.size();
    }

    public boolean hasMore() {
        // This local variable hides the total field.
        int total = list.size();
        return total >= IntentExtras.PAGE_SIZE;
    }

}
