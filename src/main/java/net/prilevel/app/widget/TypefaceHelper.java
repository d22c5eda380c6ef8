/*
 * Loads fonts from the app's assets and caches each Typeface by path in one static map. The three
 * convenience getters pass fixed font paths to get.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {
    private static final SimpleArrayMap<String, Typeface> TYPEFACE_CACHE = new SimpleArrayMap<String, Typeface>();

    public static Typeface get(Context context, String path) {
        // Locking the map makes the check-then-create step atomic, so concurrent first requests
        // for a path create one Typeface.
        synchronized (TYPEFACE_CACHE) {
            if (!TYPEFACE_CACHE.containsKey(path)) {
                Typeface t;
                try {
                    AssetManager assets = context.getAssets();
                    t = Typeface.createFromAsset(assets, path);
                } catch (Exception e) {
                    // A failed load returns null without caching anything, so a later call tries
                    // the asset again.
                    return null;
                }
                TYPEFACE_CACHE.put(path, t);
            }
            return TYPEFACE_CACHE.get(path);
        }
    }

    public static Typeface getNormalTypeface(Context context) {
        // A null context returns null before the cache is touched.
        if (context == null) return null;
        return get(context, "fonts/WorkSans-Regular.ttf");
    }

    public static Typeface getBoldTypeface(Context context) {
        if (context == null) return null;
        return get(context, "fonts/WorkSans-SemiBold.ttf");
    }

    public static Typeface getBigBoldTypeface(Context context) {
        if (context == null) return null;
        return get(context, "fonts/WorkSans-Bold.ttf");
    }
}
