/*
 * Pairs a list of CategoryEntry items with a since_id string.
 */
package net.prilevel.app.entry;

import java.util.List;

public class BlockResultEntry {
    public List<CategoryEntry> list;
    public String since_id;
}
