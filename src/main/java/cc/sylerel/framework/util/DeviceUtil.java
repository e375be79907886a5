/*
 * Supplies device identifiers. getImei reads the telephony device id only when READ_PHONE_STATE is
 * granted, and returns "" on any failure. getImeiTongJi falls back from that to getOneDeviceId.
 * getOneDeviceId tries ANDROID_ID first, then a random UUID stored under "device_id" in the
 * "dkm_device" preferences file; that UUID is created on first need and reused afterwards.
 */
package cc.sylerel.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import cc.sylerel.framework.utils.x;

public class DeviceUtil {

    private static final String PREFS_FILE = "dkm_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The IMEI when the phone-state permission allows reading it, else "".
     */
    public static String getImei() {
        String imei = null;
        try {
            Context context = x.app();
            // The permission is checked before TelephonyManager is asked, so a missing permission
            // returns "" without calling it; any other exception is caught below.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            AKLogUtil.d("DeviceUtil: no imei: " + e);
        }
        return imei == null ? "" : imei;
    }

    /**
     * The id used for statistics: the IMEI, or the stable device id when there is no IMEI.
     */
    public static String getImeiTongJi() {
        String imei = getImei();
        if (!StringUtil.isEmpty(imei)) {
            return imei;
        }
        return getOneDeviceId();
    }

    /**
     * A stable device id: ANDROID_ID, or else a generated UUID kept in preferences.
     */
    public static synchronized String getOneDeviceId() {
        Context context = x.app();
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            AKLogUtil.d("DeviceUtil: no android id: " + e);
        }
        // An empty or unreadable ANDROID_ID counts as missing, and only then is the stored id
        // used.
        if (!StringUtil.isEmpty(id)) {
            return id;
        }
        id = SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE,
                PREFS_FILE, KEY_DEVICE_ID, "");
        // The method is synchronized, so two first calls cannot both generate and store different
        // UUIDs.
        if (StringUtil.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE,
                    PREFS_FILE, KEY_DEVICE_ID, id);
        }
        return id;
    }
}
