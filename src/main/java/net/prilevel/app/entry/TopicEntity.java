package net.prilevel.app.entry;

/**
 * Description: 订阅字段
 *
 */

public class TopicEntity {
    /**
     * id : int
     * title : string
     * image : string (图片路径)
     * descript : string
     * members : int
     */

    public String id;
    public String title;
    public String image;
    public String descript;
    /**
     * members is text; parse it before comparing or summing.
     */
    public String members;
}
