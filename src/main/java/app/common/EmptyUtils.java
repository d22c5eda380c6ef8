/*
 * Decides whether an object is empty: null, or a zero-length String, array, Collection, Map or
 * Android sparse array, counts as empty. Every other non-null object counts as non-empty, and
 * isNotEmpty returns the opposite.
 */
package app.common;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyUtils {

  public static boolean isEmpty(Object object) {
    if (object == null) {
      return true;
    }
    if ((object instanceof String) && object.toString().length() == 0) {
      return true;
    }
    if (object.getClass().isArray() && Array.getLength(object) == 0) {
      return true;
    }
    if (object instanceof Collection && ((Collection) object).isEmpty()) {
      return true;
    }
    if (object instanceof Map && ((Map) object).isEmpty()) {
      return true;
    }
    if (object instanceof SparseArray && ((SparseArray) object).size() == 0) {
      return true;
    }
    if (object instanceof SparseBooleanArray && ((SparseBooleanArray) object).size() == 0) {
      return true;
    }
    if (object instanceof SparseIntArray && ((SparseIntArray) object).size() == 0) {
      return true;
    }
    // SparseLongArray exists only from API 18. On older devices it is not checked and the method
    // returns false; on newer ones this line decides the result for every object not matched
    // above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return object instanceof SparseLongArray && ((SparseLongArray) object).size() == 0;
    }
    return false;
  }

  public static boolean isNotEmpty(Object object) {
    return !isEmpty(object);
  }
}
