package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Country flags from assets/flags, one PNG per country named by its two-letter code.
 */
public class AssetImageLoader {

    /**
     * The flag of the country with that code, in any case, or null when there is none (the dial
     * code names the country in the log).
     */
    public static Bitmap loadAssetPng(Context context, String code, String dialCode) {
        try (InputStream in = context.getAssets().open("flags/" + code.toLowerCase(Locale.ROOT) + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("AssetImageLoader", "no flag for " + code + " (" + dialCode + ")");
            return null;
        }
    }
}
