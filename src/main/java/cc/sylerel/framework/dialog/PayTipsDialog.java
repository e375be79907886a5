package cc.sylerel.framework.dialog;

import android.app.Activity;

import cc.sylerel.framework.recharge.AkBSBaseActivity;

/** The window of the unpaid-order tips; {@link PayTipsDialogController} fills it. */
public class PayTipsDialog extends AkBSBaseActivity {

    /**
     * Holds no state of its own; the activity goes to the base window as given.
     */
    public PayTipsDialog(Activity activity) {
        super(activity);
    }
}
