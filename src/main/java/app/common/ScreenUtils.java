package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Screen sizes, dp and sp conversions, and the status bar of full-screen activities: the status bar
 * is made transparent and the screen's top view is padded down by the status bar's height.
 */
public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    /** Rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Truncated, as a pixel offset is. */
    public static int dpToPxOffset(Context context, float dp) {
        return (int) (dp * metrics(context).density);
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getStatusBarHeight(Context context) {
        return ImmersionBar.getStatusBarHeight(context);
    }

    public static int getStatusHeight(Context context) {
        return getStatusBarHeight(context);
    }

    /** The app's version name, or "" if the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Lets the activity draw under a transparent status bar, with dark status bar icons when
     * darkFont is set (for light screens) and light ones otherwise.
     */
    public static void setStatusBarTransparent(Activity activity, boolean darkFont) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont).init();
    }

    public static void setStatusBarLightMode(Activity activity, boolean darkFont) {
        setStatusBarTransparent(activity, darkFont);
    }

    public static void setStatusBar(Activity activity, boolean darkFont) {
        setStatusBarTransparent(activity, darkFont);
    }

    /** Light screens: the form screens of sign-up and the profile. */
    public static void setStatusBarTransparent(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    public static void applyStatusBarStyle(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    public static void applyStatusBar(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    public static void adjustStatusBar(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    /** Screens over a picture or video. */
    public static void setTransparentStatusBar(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void setTransparent(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    /** Pads the view down by the status bar's height, so it starts below a transparent bar. */
    public static void setStatusBarPadding(Activity activity, View view) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(activity),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void addStatusBarPadding(Activity activity, View view) {
        setStatusBarPadding(activity, view);
    }

    public static void adjustForSystemBars(Activity activity, View view) {
        setStatusBarPadding(activity, view);
    }

    public static void adjustRootLayout(Activity activity, View view) {
        setStatusBarPadding(activity, view);
    }

    public static void setRootPadding(Activity activity, View view) {
        setStatusBarPadding(activity, view);
    }

    public static void applyTopInset(Activity activity, View view) {
        setStatusBarPadding(activity, view);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private ScreenUtils() {
    }
}
