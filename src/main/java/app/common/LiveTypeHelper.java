/*
 * Types 1 and 5 count as live; nonLiveFlag gives 0 for them and 1 for every other type.
 */
package app.common;

public class LiveTypeHelper {

    public static int nonLiveFlag(int type) {
        return (isLiveType(type) ? 0 : 1);
    }

    public static boolean isLiveType(int type) {
        switch (type) {
            case 1:
            case 5:
                return true;
        }
        return false;
    }
}
