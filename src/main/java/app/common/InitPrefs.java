package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app fetched at start and keeps between launches: the gift catalog's version and each
 * gift's animation JSON by the gift's guid.
 */
public class InitPrefs {
    private static final String PREFS = "init_prefs";
    private static final String KEY_GIFT_VERSION = "gift_version";
    private static final String KEY_GIFT_PREFIX = "gift_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The gift catalog version stored last, 0 when none is.
     */
    public static int getCheckGift(Context context) {
        return prefs(context).getInt(KEY_GIFT_VERSION, 0);
    }

    public static void setCheckGift(Context context, int version) {
        prefs(context).edit().putInt(KEY_GIFT_VERSION, version).apply();
    }

    /**
     * A null json removes what was kept for the gift.
     */
    public static void setGift(Context context, String guid, String json) {
        prefs(context).edit().putString(KEY_GIFT_PREFIX + guid, json).apply();
    }

    public static String getGift(Context context, String guid) {
        return prefs(context).getString(KEY_GIFT_PREFIX + guid, null);
    }
}
