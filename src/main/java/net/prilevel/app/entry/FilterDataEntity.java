/*
 * One filter group, with a key, a title and its FilterItemEntity options.
 */
package net.prilevel.app.entry;

import java.util.List;

public class FilterDataEntity {

  public  String key;
  public  String title;


    public List<FilterItemEntity> list;
}
