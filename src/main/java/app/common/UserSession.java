/*
 * Keeps the logged-in user's session in the "user" SharedPreferences and mirrors token, guid,
 * language and the user object in static fields. Getters load a cached field from preferences on
 * first use and reload it while it is still null or empty. The save methods write preferences and,
 * where they touch a cached field, update it too. logout clears preferences but writes the guid
 * back, and resets the cached user and token.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.ui.login.view.LoginActivity;

public class UserSession {
    /**
     * Set by saveUserInfo or lazily by getUserInfo, and cleared by logout; saveCoin and saveAvatar
     * change it only once it is loaded.
     */
    private static UserInfoEntity currentUser;
    private static String token, guid, language;

    /**
     * Opened from the first context passed in and reused for every later call, whatever context is
     * given.
     */
    private static SharedPreferences preferences;

    public static boolean checkLogin(Context context) {
        // An empty or missing token sends the user to LoginActivity and returns false, so callers
        // stop there.
        if (EmptyUtils.isEmpty(getToken(context))) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        return true;
    }

    public static void logout(Context context) {

        // Loading guid into its field before the clear is what lets saveGuid below write it back;
        // with the field still empty, saveGuid would skip the write and the guid would be lost.
        getGuid(context);
        getPreferences(context).edit().clear().apply();

        // the guid survives a logout
        saveGuid(context, guid);

        currentUser = null;
        token = null;
    }

    public static String getCoin(Context context) {
        // The balance is stored as text; commas are stripped on read, so "1,250" comes back as
        // "1250", and a missing value comes back as "0".
        return getPreferences(context).getString("coin", "0").replaceAll(",", "");
    }

    public static int getGender(Context context) {
        return getPreferences(context).getInt("gender", 2);
    }

    public static String getLanguage(Context context) {
        // The check repeats inside the lock so two threads don't both load; an empty stored value
        // stays empty in the field and is looked up again on the next call.
        if (language == null || language.isEmpty()) {
            synchronized (UserSession.class) {
                if (language == null || language.isEmpty()) {
                    language = loadLanguage(context);
                }
            }
        }
        return language;
    }

    public static String loadLanguage(Context context) {
        return getPreferences(context).getString("language", "");
    }


    public static String getToken(Context context) {
        if (token == null || token.isEmpty()) {
            synchronized (UserSession.class) {
                if (token == null || token.isEmpty()) {
                    token = loadToken(context);
                }
            }
        }
        return token;
    }

    public static String loadToken(Context context) {
        return getPreferences(context).getString("token", "");
    }

    public static String getGuid(Context context) {
        if (guid == null || guid.isEmpty()) {
            synchronized (UserSession.class) {
                if (guid == null || guid.isEmpty()) {
                    guid = loadGuid(context);
                }
            }
        }
        return guid;
    }

    public static String loadGuid(Context context) {
        return getPreferences(context).getString("guid", "");
    }

    public static UserInfoEntity getUserInfo(Context context) {
        // loadUserInfo always returns an object, so the first call fixes currentUser until
        // saveUserInfo or logout replaces it.
        if (currentUser == null) {
            synchronized (UserSession.class) {
                if (currentUser == null) {
                    currentUser = loadUserInfo(context);
                }
            }
        }
        return currentUser;
    }

    public static UserInfoEntity loadUserInfo(Context context) {
        // Each field falls back to an empty string or zero when absent. u_coin is not filled here;
        // the balance is read separately by getCoin under "coin".
        UserInfoEntity user = new UserInfoEntity();
        user.guid = getPreferences(context).getString("guid", "");
        user.intro = getPreferences(context).getString("intro", "");
        user.email = getPreferences(context).getString("email", "");
        user.token = getPreferences(context).getString("token", "");
        user.avatar = getPreferences(context).getString("avatar", "");
        user.avatar_small = getPreferences(context).getString("avatar_small", "");
        user.cellphone = getPreferences(context).getString("cellphone", "");
        user.country_code = getPreferences(context).getString("country_code", "");
        user.username = getPreferences(context).getString("username", "");
        user.follower_number = getPreferences(context).getInt("follower_number", 0);
        user.following_number = getPreferences(context).getInt("following_number", 0);
        user.date_of_birth = getPreferences(context).getLong("date_of_birth", 0);
        user.type = getPreferences(context).getInt("type", 0);
        user.gender = getPreferences(context).getInt("gender", 0);
        // The diamond keys end in 1 and must match the keys saveUserInfo writes.
        user.u_diamond = getPreferences(context).getString("diamond1", "0");
        user.u_cost_diamond = getPreferences(context).getString("u_cost_diamond1", "0");
        user.online = getPreferences(context).getInt("online", 0);
        user.bg_image = getPreferences(context).getString("bg_image", "");
        user.rtm_token = getPreferences(context).getString("rtm_token", "");
        user.instagram = getPreferences(context).getString("instagram", "");
        user.youtube = getPreferences(context).getString("youtube", "");
        user.spotify = getPreferences(context).getString("spotify", "");
        user.id = getPreferences(context).getInt("id", 0);
        user.username_change = getPreferences(context).getInt("username_change", 0);
        user.first_name = getPreferences(context).getString("first_name", "");
        user.last_name = getPreferences(context).getString("last_name", "");
        user.payee_name = getPreferences(context).getString("payee_name", "");
        user.receiving_account = getPreferences(context).getString("receiving_account", "");
        return user;
    }

    private synchronized static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("user", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static boolean hasToken(Context context) {
        // True only for a non-empty token, which getToken loads from preferences if needed.
        return (getToken(context) != null && !getToken(context).isEmpty());
    }

    public static void saveValue(Context context, String key, Object ivalue) {
        if (ivalue == null) {
            return;
        }

        // The branch is picked by the boxed type's simple name; for example, 5 arrives as Integer
        // and is written with putInt, while a Double or any other type writes nothing, though
        // apply still runs. Only preferences change: cached fields such as token keep their value.
        String type = ivalue.getClass().getSimpleName();
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) ivalue);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) ivalue);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) ivalue);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) ivalue);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) ivalue);
        }
        editor.apply();
    }

    public static void saveUserInfo(Context context, UserInfoEntity user) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        currentUser = user;
        // An empty token in the incoming user keeps the stored one; a non-empty one also replaces
        // the cached token through the assignment inside putString.
        if (user.token != null && !user.token.isEmpty()) {
            editor.putString("token", token = user.token);
        }
        // Unlike the token, guid is written and cached even when empty or null.
        editor.putString("guid", guid = user.guid);
        editor.putString("intro", user.intro);
        editor.putString("email", user.email);
        editor.putString("avatar", user.avatar);
        editor.putString("avatar_small", user.avatar_small);
        editor.putString("cellphone", user.cellphone);
        editor.putString("country_code", user.country_code);
        editor.putString("username", user.username);
        editor.putInt("follower_number", (user.follower_number));
        editor.putInt("following_number", (user.following_number));
        editor.putLong("date_of_birth", user.date_of_birth);
        editor.putInt("type", user.type);
        editor.putInt("gender", user.gender);
        editor.putString("diamond1", user.u_diamond);
        // Coin is saved from u_coin as given, without the comma stripping that saveCoin applies.
        editor.putString("coin", user.u_coin);
        editor.putString("u_cost_diamond1", user.u_cost_diamond);
        editor.putInt("online", user.online);
        editor.putString("bg_image", user.bg_image);
        editor.putString("rtm_token", user.rtm_token);
        editor.putString("instagram", user.instagram);
        editor.putString("youtube", user.youtube);
        editor.putString("spotify", user.spotify);
        editor.putString("first_name", user.first_name);
        editor.putString("last_name", user.last_name);
        editor.putString("payee_name", user.payee_name);
        editor.putString("receiving_account", user.receiving_account);
        editor.putInt("id", (user.id));
        editor.putInt("username_change", (user.username_change));

        editor.apply();
    }

    public static void saveGuid(Context context, String guid1) {
        // Empty or null ids are ignored, leaving the cached and stored guid unchanged.
        if (!TextUtils.isEmpty(guid1)) {
            guid = guid1;
            saveValue(context, "guid", guid1);
        }
    }

    public static void saveCoin(Context context, String value) {
        if (value != null) {
            // Commas are removed before storing, so "12,000" becomes "12000"; a null value changes
            // nothing.
            value = value.replaceAll(",", "");
            if (currentUser != null) {
                currentUser.u_coin = value;
            }
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putString("coin", value);
            editor.apply();
        }
    }

    public static void saveAvatar(Context context, String avatar, String avatarSmall) {
        if (currentUser != null) {
            currentUser.avatar = avatar;
            currentUser.avatar_small = avatarSmall;
        }
        // saveValue skips null, so a null avatar leaves the stored value in place while the cached
        // user still gets null.
        saveValue(context, "avatar", avatar);
        saveValue(context, "avatar_small", avatarSmall);
    }


}
