/*
 * Serializable image template: id, url, owner, pixel size, preview url, a select flag and its
 * FunLimitEntity limits. The limits are Serializable as well, so the whole object can be
 * serialized.
 */
package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

public class FunImagesEntity implements Serializable {

  public String temp_id;
  public String temp_url;
  public String username;
  public int height;
  public int width;
  public String preview_url;

  public boolean select;
  public List<FunLimitEntity> limit_list;

}
