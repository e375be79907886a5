package com.obbenex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Checks of runtime permissions, without asking for them. */
public class PermissionUtils {

    public interface PermissionCheckCallBack {
        void onHasPermission();

        /** Denied before, and the system would still ask. */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** Not granted, and the system shows no reason to ask (never asked, or never ask again). */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static boolean checkPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack callBack) {
        if (checkPermission(activity, permission)) {
            callBack.onHasPermission();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }
    }

    /** The permissions of the list not granted yet. */
    public static List<String> checkMorePermissions(Activity activity, String[] permissions) {
        // Keeps the input order. It is empty when all are granted or the array is empty, and a
        // duplicate that is missing appears twice.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
