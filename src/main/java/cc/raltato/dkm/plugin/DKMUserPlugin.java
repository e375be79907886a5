package cc.raltato.dkm.plugin;

import android.app.Activity;

import cc.sylerel.framework.plugin.IUser;
import cc.sylerel.framework.util.AKLogUtil;

/** The SDK's own login: its login screens. */
public class DKMUserPlugin implements IUser {

    @Override
    public void login(Activity activity) {
        // The login chooser opens here once the login screens are in the build.
        AKLogUtil.d("DKMUserPlugin: login");
    }
}
