package cc.sylerel.framework.plugin;

import android.app.Activity;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * The user implementation in use, chosen by class name; the SDK's own login screens by default.
 */
public class AkUser {
    private static AkUser sInstance;
    private IUser mPlugin;

    public static synchronized AkUser getInstance() {
        if (sInstance == null) {
            sInstance = new AkUser();
            // The default is set once, inside the lock; if that class cannot be made, the plugin
            // stays null.
            sInstance.setPlugin("cc.raltato.dkm.plugin.DKMUserPlugin");
        }
        return sInstance;
    }

    /** A class that cannot be made is logged, and the one in use stays. */
    public void setPlugin(String className) {
        try {
            mPlugin = (IUser) Class.forName(className).newInstance();
        } catch (Exception e) {
            AKLogUtil.e("AkUser: no user plugin " + className + ": " + e);
        }
    }

    public void login(Activity activity) {
        // Throws NullPointerException when no plugin could ever be made.
        mPlugin.login(activity);
    }
}
