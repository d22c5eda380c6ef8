/*
 * Static checks for an email address and for list equality.
 */
package app.common;

import android.util.Patterns;

import java.util.List;

public final class EmailValidator {

    public static boolean isValid(String email) {
        // A null address is reported as invalid instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Same items in the same order, compared with equals. */
    public static boolean isSameList(List<?> oldList, List<?> newList) {
        if (oldList == null || newList == null) {
            // Two nulls match; a single null never does.
            return oldList == newList;
        }
        return oldList.equals(newList);
    }

    private EmailValidator() {
    }
}
