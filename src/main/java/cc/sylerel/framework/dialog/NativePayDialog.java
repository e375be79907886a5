package cc.sylerel.framework.dialog;

import android.app.Activity;

import cc.sylerel.framework.recharge.AkBSBaseActivity;

/** The pay centre's window; {@link NativePayDialogController} fills it. */
public class NativePayDialog extends AkBSBaseActivity {

    /**
     * Holds no state of its own; the activity goes to the base window as given.
     */
    public NativePayDialog(Activity activity) {
        super(activity);
    }
}
