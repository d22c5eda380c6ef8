/*
 * Serializable live category with id, category id, name, image url and a select flag that starts
 * false.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

/**
 * 直播类型
 */
public class LiveCategoryEntity implements Serializable{

    public String id;
    public String category_id;
    public String name;
    public String img_url;
    public boolean select = false;
}
