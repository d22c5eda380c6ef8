package app.util;

import android.content.res.Resources;

/** dp to pixels on the device's screen density. */
public final class DensityUtil {

    /** Rounded to the nearest pixel. */
    public static int dp(int dp) {
        return Math.round(dp * density());
    }

    public static int dp2px(int dp) {
        return dp(dp);
    }

    public static int dpToPx(int dp) {
        return dp(dp);
    }

    public static float dpF(float dp) {
        return dp * density();
    }

    public static float dpToPx(float dp) {
        return dpF(dp);
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    private DensityUtil() {
    }
}
