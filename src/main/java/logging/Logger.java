/*
 * Thin wrappers over Android debug logging; log() builds its message from the call stack.
 */
package logging;

import android.util.Log;

/** Debug logging. */
public final class Logger {
    private static final String TAG = "prilevel";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** Logs the calling method, e.g. "MyPhotoView.onAttachedToWindow". */
    public static void log() {
        // Index 0 is log() itself, so index 1 is its caller; the package prefix is dropped from
        // the class name.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.d(TAG, className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName());
    }

    private Logger() {
    }
}
