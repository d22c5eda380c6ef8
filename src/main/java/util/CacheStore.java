package util;

import android.content.Context;

import net.prilevel.app.app.App;

/**
 * A small key-value store of the app's own, on the application's context.
 */
public class CacheStore {
    private static final String PREFS = "cache_store";

    public static Context getContext() {
        return App.getInstance();
    }

    public static void putString(String key, String value) {
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
