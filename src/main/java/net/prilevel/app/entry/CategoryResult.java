/*
 * Bundles a CategoryEntry list with a since_id string.
 */
package net.prilevel.app.entry;

import java.util.List;

public class CategoryResult {
    public List<CategoryEntry> list;
    public String since_id;
}
