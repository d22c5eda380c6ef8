/*
 * Serializable limit entry, with id, a len value, placeholder text and a location string.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

public class FunLimitEntity implements Serializable {

  public String id;
  public int len;
  public String placeholder;
  public String location;

}
