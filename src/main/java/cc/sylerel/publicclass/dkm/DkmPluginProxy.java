/*
 * Forwards account events and user-data access to a plugin implementation loaded by class name
 * when this class is first initialized. If loading fails the reference stays null and each method
 * falls back: void methods only log an error, getLoginUserInfo returns a new empty DkmUserInfo and
 * getUserData returns null, so callers must handle that null.
 */
package cc.sylerel.publicclass.dkm;

import android.util.Log;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.publicclass.dkm.plugin.IDkmPlugin;

import org.json.JSONObject;

public class DkmPluginProxy {
    /**
     * The log tag takes the interface's name, not this class's.
     */
    private static final String TAG = IDkmPlugin.class.getSimpleName();
    private static IDkmPlugin sImplDkmPlugin = null;
    static {
        try {
            // Needs the implementation class on the classpath with an accessible no-argument
            // constructor; any failure, including a wrong type in the cast, is caught here and
            // leaves the proxy without a plugin, and the outcome is logged either way.
            sImplDkmPlugin = (IDkmPlugin) Class.forName("com.obbenex.sdk.plugin.ImplDkmPlugin").newInstance();
        }catch (Exception e){
            e.printStackTrace();
            sImplDkmPlugin = null;
        }
        Log.e(TAG, "sImplDkmPlugin:" + sImplDkmPlugin);
    }

    public static void dkmLogout() {
        if (sImplDkmPlugin != null) {
            sImplDkmPlugin.dkmLogout();
        } else {
            Log.e(TAG, "sImplDkmPlugin = null ;");
        }
    }

    public static void dkmChangePasswordByOldSuccess(JSONObject result, String uid) {
        if(sImplDkmPlugin != null){
            sImplDkmPlugin.dkmChangePasswordByOldSuccess(result, uid);
        } else {
            Log.e(TAG, "sImplDkmPlugin = null ;");
        }
    }
    public static void dkmChangePasswordByPhoneSuccess(JSONObject result, String uid) {
        if(sImplDkmPlugin != null){
            sImplDkmPlugin.dkmChangePasswordByPhoneSuccess(result, uid);
        } else {
            Log.e(TAG, "sImplDkmPlugin = null ;");
        }
    }
    public static void dkmGuestBindPhoneSuccess(JSONObject result, String uid, String phone) {
        if(sImplDkmPlugin != null){
            sImplDkmPlugin.dkmGuestBindPhoneSuccess(result, uid, phone);
        } else {
            Log.e(TAG, "sImplDkmPlugin = null ;");
        }
    }

    public static DkmUserInfo getLoginUserInfo() {
        // Unlike getUserData, a missing plugin does not yield null here; the caller gets a fresh
        // default object on each call.
        return sImplDkmPlugin != null ? sImplDkmPlugin.getLoginUserInfo() : new DkmUserInfo();
    }

    public static void setLoginUserInfo(DkmUserInfo loginUserInfo) {
        if (sImplDkmPlugin != null) {
            sImplDkmPlugin.setLoginUserInfo(loginUserInfo);
        } else {
            Log.e(TAG, "sImplDkmPlugin = null ;");
        }
    }

    public static UserData getUserData() {
        if (sImplDkmPlugin != null) {
            return sImplDkmPlugin.getUserData();
        } else {
            Log.e(TAG, "sImplDkmPlugin = null ;");
            return null;
        }
    }

    public static void setUserData(UserData userData) {
        if (sImplDkmPlugin != null) {
            sImplDkmPlugin.setUserData(userData);
        } else {
            Log.e(TAG, "sImplDkmPlugin = null ;");
        }
    }
}
