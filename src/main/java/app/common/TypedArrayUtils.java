/*
 * Reports whether a TypedArray holds a value at any index, stopping at the first one found; an
 * empty array gives false.
 */
package app.common;

import android.content.res.TypedArray;

public class TypedArrayUtils {

  public static boolean hasAnyValue(TypedArray a) {
    boolean hasValue = false;
    for (int i = 0; i < a.length(); i++) {
      if (a.hasValue(i)) {
        hasValue = true;
        break;
      }
    }
    return hasValue;
  }
}
