package app.common;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;

import storage.CacheDirs;

/** The user's cached media: images and videos picked, captured, cropped or downloaded. */
public final class CachePrefs {

    /** Deletes the cached media, e.g. when the user signs out. */
    public static void clearCache(Context context) {
        FileUtils.deleteAllInDir(CacheDirs.imageDir(context));
        FileUtils.deleteAllInDir(CacheDirs.videoDir(context));
    }

    private CachePrefs() {
    }
}
