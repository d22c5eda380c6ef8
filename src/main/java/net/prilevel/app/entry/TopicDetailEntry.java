package net.prilevel.app.entry;

import java.util.List;

public class TopicDetailEntry {
    /**
     * id : int
     * title : string
     * description : string
     * members_list : [{"guid":"string","first_name":"string","username":"string"}]
     * list : [{"feed_id":"int","image_url":"string"}]
     * columns : [{"id":"int","name_label":"string"}]
     * image : string
     * is_follow : bool
     */

    public  String id;
    public  String title;
    /**
     * members is an int here but a String in TopicEntity; convert when copying between the two.
     */
    public   int members;
    public  String descript;
    public  String banner_url;
    /**
     * Lists have no initializer and stay null until assigned.
     */
    public List<ContactEntity> members_list;
    public  List<TopicCoverEntity> list;
    public  List<TopicTabsEntity> columns;
    public String image;
    public  boolean is_follow;


}
