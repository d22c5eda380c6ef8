package net.prilevel.app.entry;

/**
 * type is an int code; link is kept as text.
 */
public class VersionEntity {
    /**
     * type : int
     * title : string
     * content : string
     * link : string
     */
    public int type;
    public String title;
    public String content;
    public String link;

}
