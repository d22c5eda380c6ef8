/*
 * One selectable filter option, pairing its display text with an id.
 */
package net.prilevel.app.entry;

public class FilterItemEntity {
    public String text;
    public String id;
}
