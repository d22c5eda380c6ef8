package net.prilevel.app.entry;

/**
 * feed_id is held as text; compare it as a string.
 */
public class TopicCoverEntity {
    /**
     * feed_id : int
     * image_url : string
     */

    public String feed_id;
    public String image_url;

}
