package net.prilevel.app.entry;

public class TopicTabsEntity {
    /**
     * api_id : int
     * id : int
     * name_label : string
     */

    public int api_id;
    /**
     * id and api_id are separate int fields.
     */
    public int id;
    public String name_label;


}
