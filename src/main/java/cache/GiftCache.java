package cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.prilevel.app.entry.GiftDetailEntity;

/**
 * The gift catalog as the last gift/list answer gave it, kept as JSON so the live rooms can show
 * gifts without asking again.
 */
public class GiftCache {
    private static final String PREFS = "gift_cache";
    private static final String KEY_GIFTS = "gift_list";

    public static void saveGiftList(Context context, String json) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_GIFTS, json).apply();
    }

    /**
     * The gifts saved last, or an empty list when none are.
     */
    public static List<GiftDetailEntity> load(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_GIFTS, null);
        List<GiftDetailEntity> gifts = json == null ? null
                : new Gson().fromJson(json, new TypeToken<List<GiftDetailEntity>>() {}.getType());
        return gifts != null ? gifts : new ArrayList<>();
    }
}
