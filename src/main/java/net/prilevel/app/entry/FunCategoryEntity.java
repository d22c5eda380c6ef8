/*
 * One fun category, pairing a category id with its display name.
 */
package net.prilevel.app.entry;

public class FunCategoryEntity {

  public String category_id;
  public String category_name;
}
