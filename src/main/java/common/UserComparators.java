/*
 * Sorts users by username through one shared Collator, so the order follows the default locale's
 * rules rather than character codes.
 */
package common;

import net.prilevel.app.entry.user.BaseUserInfo;

import java.text.Collator;
import java.util.Comparator;

/** Orders users by username, alphabetically in the device's language. */
public final class UserComparators {
    public static final UserComparators instance = new UserComparators();

    /**
     * The locale is taken once, when the single instance is built.
     */
    private final Collator collator = Collator.getInstance();

    public Comparator<BaseUserInfo> get() {
        return (a, b) -> collator.compare(a.username, b.username);
    }

    private UserComparators() {
    }
}
