/*
 * Provides app-wide session helpers: formatting counts and phone numbers for display, caching the
 * device id, and tearing the session down. logout is the central path and is guarded by the static
 * loggedOut flag. It clears the session, logs out of RTM, ends any live stream, removes OneSignal
 * notifications and the push tag, then logs out the user and clears the cache, in that order.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.onesignal.OneSignal;

import java.util.Locale;

import constants.IntentExtras;

import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.agora.RtmManager;
import net.prilevel.app.app.App;
import session.SessionManager;

public class AppSession {

  /**
   * Set by logout before the rest of the teardown runs; while it is true, further logout calls do
   * nothing.
   */
  public static boolean loggedOut;

  /**
   * Filled on the first getDeviceId call and reused for the rest of the process, so later calls
   * ignore their context.
   */
  private static String deviceIdCache;

  /**
   * Removes every key in the SharedPreferences file named OneSignal; apply writes the change
   * asynchronously.
   */
  public static void clearOneSignalPrefs(Context context) {
    SharedPreferences prefs =
        context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear();
    editor.apply();
  }

  /**
   * Picks the unit and precision by size and uses the default locale's decimal separator. For
   * example, 999 gives 999.0, 1234 gives 1.23K, 523400 gives 523.4K, 2500000 gives 2.500M, and
   * 2500000000 gives 2.500B.
   */
  public static String formatCount(double num) {
    if (num < 1000) {
      return String.format(Locale.getDefault(), "%.1f", num);
    } else if (num < 100_000) {
      return String.format(Locale.getDefault(), "%.2f", (num / 1_000)) + "K";
    } else if (num < 1_000_000) {
      return String.format(Locale.getDefault(), "%.1f", (num / 1_000)) + "K";
    } else if (num < 10_000_000) {
      return String.format(Locale.getDefault(), "%.3f", (num / 1_000_000)) + "M";
    } else if (num < 100_000_000) {
      return String.format(Locale.getDefault(), "%.2f", (num / 1_000_000)) + "M";
    } else if (num < 1_000_000_000) {
      return String.format(Locale.getDefault(), "%.1f", (num / 1_000_000)) + "M";
    } else {
      return String.format(Locale.getDefault(), "%.3f", (num / 1_000_000_000)) + "B";
    }
  }

  public static String getDeviceId(Context context) {
    if (deviceIdCache == null) {
      deviceIdCache = Settings.System.getString(context.getContentResolver(),
          Settings.Secure.ANDROID_ID);
    }
    if (deviceIdCache == null) {
      // Falls back to Build.SERIAL when no Android id is found.
      deviceIdCache = Build.SERIAL;
    }
    return deviceIdCache;
  }

  /**
   * Groups digits only for numbers starting with +55 or +86, adding a space after fixed indexes:
   * 0, 2, 4 and 9 for +55, and 0, 2, 5 and 9 for +86. For example, +5511987654321 becomes "+ 55 11
   * 98765 4321". Any other prefix gives an empty string, and a null phone throws.
   */
  public static String formatPhone(String phone) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < phone.length(); i++) {
      if (phone.startsWith("+55")) {
        if (i == 0) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else if (i == 2) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else if (i == 4) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else if (i == 9) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else {
          result.append(phone.charAt(i));
        }
      } else if (phone.startsWith("+86")) {
        if (i == 0) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else if (i == 2) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else if (i == 5) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else if (i == 9) {
          result.append(phone.charAt(i));
          result.append(" ");
        } else {
          result.append(phone.charAt(i));
        }
      }
    }
    return result.toString();
  }

  public static void logout(Context context) {
    if (!loggedOut) {
      SessionManager.getInstance().clearSession();
      loggedOut = true;
      RtmManager.INSTANCE.logout();
      // destroyLive runs only while AgoraService.isWorking is set.
      if (AgoraService.isWorking) {
        App.getInstance().destroyLive();
      }
      OneSignal.clearOneSignalNotifications();
      OneSignal.deleteTag(IntentExtras.pushTag);
      UserSession.logout(context);
      CachePrefs.clearCache(context);
    }
  }
}
