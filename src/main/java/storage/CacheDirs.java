package storage;

import android.content.Context;
import android.net.Uri;

import net.prilevel.app.app.App;

import java.io.File;

/**
 * The app's cache directories for media: picked, captured, cropped and downloaded images, and
 * picked videos. Each is created on first use, on external storage when there is one.
 */
public final class CacheDirs {

    public static String imageDir(Context context) {
        return dir(context, "image");
    }

    public static String videoDir(Context context) {
        return dir(context, "video");
    }

    /** Where captured and picked images are copied before cropping. */
    public static String getCachePath(Context context) {
        return imageDir(context);
    }

    public static String getMediaDir(Context context) {
        return imageDir(context);
    }

    /** Where downloaded images are kept. */
    public static String of(Context context) {
        return imageDir(context);
    }

    /**
     * Images kept in the image cache directory are full-size originals and are shown at the full
     * width of the screen.
     */
    public static boolean isFullWidthImage(String uri) {
        String path = Uri.parse(uri).getPath();
        return path != null && path.startsWith(imageDir(App.instance));
    }

    private static String dir(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private CacheDirs() {
    }
}
