package app.common;

import net.prilevel.app.app.App;

/** Strings of the app's resources where no Context is at hand. */
public final class StringResources {

    public static String getStringRes(int resId) {
        return App.instance.getString(resId);
    }

    private StringResources() {
    }
}
