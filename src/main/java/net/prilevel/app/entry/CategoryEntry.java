/*
 * A category node with id, title, image and flags. The JSON key child maps to children_data, so
 * categories can nest to any depth.
 */
package net.prilevel.app.entry;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CategoryEntry {

    @SerializedName("child")
    public List<CategoryEntry> children_data;

    public String id;
    public String title;
    public String image;
    public boolean isSelect;
    public boolean is_follow;
    public String descript;
    public String since_id;

    public CategoryEntry() {
    }
}
