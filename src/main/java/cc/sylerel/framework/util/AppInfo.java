/*
 * Gives the host app's label (or "" when it has none) and its package name, both looked up through
 * x.app().
 */
package cc.sylerel.framework.util;

import cc.sylerel.framework.utils.x;

public class AppInfo {

    public static String getAppName() {
        CharSequence label = x.app().getApplicationInfo().loadLabel(x.app().getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getAppPackage() {
        return x.app().getPackageName();
    }
}
