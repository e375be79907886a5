package cc.sylerel.framework.plugin;

import android.app.Activity;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * The pay implementation in use, chosen by class name; the SDK's own pay centre by default.
 */
public class AkPay {
    private static AkPay sInstance;
    private IPay mPlugin;

    public static synchronized AkPay getInstance() {
        if (sInstance == null) {
            sInstance = new AkPay();
            // The default is set once, inside the lock; if that class cannot be made, the plugin
            // stays null.
            sInstance.setPlugin("cc.raltato.dkm.plugin.DKMPayPlugin");
        }
        return sInstance;
    }

    /** A class that cannot be made is logged, and the one in use stays. */
    public void setPlugin(String className) {
        try {
            mPlugin = (IPay) Class.forName(className).newInstance();
        } catch (Exception e) {
            AKLogUtil.e("AkPay: no pay plugin " + className + ": " + e);
        }
    }

    public void pay(Activity activity, AkPayParam payParam) {
        // Throws NullPointerException when no plugin could ever be made.
        mPlugin.pay(activity, payParam);
    }
}
