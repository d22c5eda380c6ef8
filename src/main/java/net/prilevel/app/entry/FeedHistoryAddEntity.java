/*
 * Single-field data holder for the feed_id of a feed added to history.
 */
package net.prilevel.app.entry;

public class FeedHistoryAddEntity {
    public String feed_id;
}
