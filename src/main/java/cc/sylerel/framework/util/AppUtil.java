/*
 * Keeps the saved accounts as one JSON array string under "users" in the "dkm_saved_accounts"
 * preferences file. Each public method is synchronized on the class and rereads the whole list, so
 * the stored string is the only shared state. Changes are made in memory and the list is written
 * back whole. Saving removes every entry with the same user name and inserts the new one at index
 * 0, which keeps the list newest first with one entry per name. Unreadable JSON yields an empty or
 * partial list instead of an error.
 */
package cc.sylerel.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import cc.sylerel.framework.utils.x;

/**
 * The saved-accounts store: a JSON list in the app's preferences, newest first, one entry per
 * user name.
 */
public class AppUtil {

    private static final String PREFS_FILE = "dkm_saved_accounts";
    private static final String KEY_USERS = "users";

    /**
     * Saves the account, replacing a saved one of the same user name, as the newest entry. An
     * account without a user type takes the current login's type ("data"/"user_type").
     */
    public static synchronized void saveDatatoFile(UserData data) {
        if (data == null) {
            return;
        }
        Context context = x.app();
        // A missing type is taken from the "user_type" key of the "data" preferences file; if that
        // is empty too, the account is saved without a type.
        if (StringUtil.isEmpty(data.getUsertype())) {
            String userType = SharePreferencesHelper.getInstance().getCommonPreferences(context,
                    Context.MODE_PRIVATE, "data", "user_type", "");
            if (!StringUtil.isEmpty(userType)) {
                data.put(UserData.USER_TYPE, userType);
            }
        }
        ArrayList<UserData> users = read(context);
        // Remove, then insert at the front: for example, [b, a, c] saving a again gives [a, b, c].
        removeByName(users, data.getUserName());
        users.add(0, data);
        write(context, users);
    }

    /**
     * Removes the saved account of this record's user name.
     */
    public static synchronized void deleteDataFile(BaseData data) {
        if (data == null) {
            return;
        }
        Context context = x.app();
        ArrayList<UserData> users = read(context);
        // Writes only when something was removed, so deleting an unknown name leaves the stored
        // string untouched; a record without a name gives "", which matches saved entries that
        // also lack one.
        if (removeByName(users, data.getString(UserData.USER_NAME))) {
            write(context, users);
        }
    }

    /**
     * All saved accounts, newest first.
     */
    public static synchronized ArrayList<UserData> getAllUserData(Context context) {
        // A null context falls back to x.app().
        return read(context != null ? context : x.app());
    }

    /**
     * The newest saved account, or null when none is saved.
     */
    public static synchronized UserData getUserData() {
        ArrayList<UserData> users = read(x.app());
        return users.isEmpty() ? null : users.get(0);
    }

    private static boolean removeByName(ArrayList<UserData> users, String userName) {
        boolean removed = false;
        Iterator<UserData> it = users.iterator();
        while (it.hasNext()) {
            // getUserName returns "" for a missing name, so equals never meets a null receiver,
            // and a null userName matches nothing.
            if (it.next().getUserName().equals(userName)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static ArrayList<UserData> read(Context context) {
        ArrayList<UserData> users = new ArrayList<UserData>();
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_USERS, "");
        if (StringUtil.isEmpty(json)) {
            return users;
        }
        // A parse failure stops the loop, but accounts read before it are still returned.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                UserData user = new UserData();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Only "checked" comes back as a Boolean; every other key is restored as a
                    // string, so a stored number 5 reads back as "5".
                    if (UserData.CHECKED.equals(key)) {
                        user.put(key, Boolean.valueOf(object.optBoolean(key)));
                    } else {
                        user.put(key, object.optString(key));
                    }
                }
                users.add(user);
            }
        } catch (Exception e) {
            AKLogUtil.e("AppUtil: saved accounts unreadable: " + e);
        }
        return users;
    }

    private static void write(Context context, ArrayList<UserData> users) {
        JSONArray array = new JSONArray();
        try {
            for (UserData user : users) {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, Object> entry : user.mValues.entrySet()) {
                    // Null values are left out, so they read back as missing and getString yields
                    // "" for them.
                    if (entry.getValue() != null) {
                        object.put(entry.getKey(), entry.getValue());
                    }
                }
                array.put(object);
            }
        } catch (Exception e) {
            AKLogUtil.e("AppUtil: cannot store accounts: " + e);
            return;
        }
        // commit writes synchronously, so the next read in this class sees the new list.
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putString(KEY_USERS, array.toString()).commit();
    }
}
