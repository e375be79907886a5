/*
 * A single lazily created instance that reads and writes string values in a named
 * SharedPreferences file opened with the given mode.
 */
package cc.sylerel.framework.util;

import android.content.Context;

public class SharePreferencesHelper {

    private static SharePreferencesHelper sInstance;

    private SharePreferencesHelper() {
    }

    public static synchronized SharePreferencesHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharePreferencesHelper();
        }
        return sInstance;
    }

    public String getCommonPreferences(Context context, int mode, String file, String key, String def) {
        return context.getSharedPreferences(file, mode).getString(key, def);
    }

    public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
        // commit writes synchronously, so a following getCommonPreferences sees the value, at the
        // cost of blocking the calling thread during the write.
        context.getSharedPreferences(file, mode).edit().putString(key, value).commit();
    }
}
