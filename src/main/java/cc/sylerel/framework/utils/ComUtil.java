package cc.sylerel.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ComUtil {

    /**
     * True when a package of this name is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context, or a null or empty name, counts as not installed without asking the
        // package manager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // A NameNotFoundException from this call is the only way "not installed" is reported.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
