/*
 * Converts a pixel count to dp, rounded to the nearest whole dp.
 */
package net.prilevel.app.widget.mediapick.utils;

import android.content.Context;

/**
 * Conversions between pixels and density-independent pixels.
 */
public class DensityUtils {

    public static float px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds: 45 px at density 2 gives 22.5 + 0.5, truncated to
        // 23.
        return (int) (px / density + 0.5f);
    }
}
