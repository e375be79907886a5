/*
 * Writes the last-login details into the "dkm_last_login" preferences file; nothing here reads
 * them back. saveLoginUser records the platform account and whether it is a guest.
 * saveThirdLoginUser records the third-party user and sets "third_login" to true.
 * setThirdLoginType switches that flag alone and leaves every other stored key in place.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import cc.sylerel.framework.utils.x;

/**
 * Remembers the last login: the account and password of a platform login, or the user of a
 * third-party login, and which of the two it was.
 */
public class UserDateCacheUtil {

    private static final String PREFS_FILE = "dkm_last_login";

    public static void saveLoginUser(Context context, String userName, String password, boolean isGuest) {
        // A null context falls back to x.app(); the other two methods always use x.app().
        if (context == null) {
            context = x.app();
        }
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putString("user_name", userName)
                .putString("password", password)
                .putBoolean("guest", isGuest)
                .commit();
    }

    public static void saveThirdLoginUser(int userType, String uid, String userName, String token,
                                          String sdkToken, String showName) {
        // The two kinds of login use different keys ("user_name" vs "third_user_name"), so a
        // third-party save keeps the platform account's values stored beside it.
        x.app().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putInt("third_user_type", userType)
                .putString("third_uid", uid)
                .putString("third_user_name", userName)
                .putString("third_token", token)
                .putString("third_sdk_token", sdkToken)
                .putString("third_show_name", showName)
                .putBoolean("third_login", true)
                .commit();
    }

    public static void setThirdLoginType(boolean thirdLogin) {
        x.app().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean("third_login", thirdLogin)
                .commit();
    }
}
