package cc.raltato.dkm.plugin;

import android.app.Activity;

import cc.sylerel.framework.plugin.IUser;

import com.obbenex.sdk.activity.DkmDialogManager;

/** The SDK's own login: its login screens. */
public class DKMUserPlugin implements IUser {

    @Override
    public void login(Activity activity) {
        // Opens the SDK's login screens over the given activity; this plugin keeps no state of its
        // own.
        DkmDialogManager.show(activity, 9);
    }
}
