package cc.sylerel.framework.plugin;

import android.app.Activity;

import cc.sylerel.framework.dialog.NativePayDialogController;

/**
 * Checks the order when the game comes back after the player left it to pay (the game's onRestart
 * for WeChat, onResume for the other ways), once per payment started. The flags tell
 * {@code checkOrderId} what an unpaid answer leads to.
 */
public class ImplPublicPayPlugin extends IPublicPlugin {
    /** 0 from the start of a payment until its order is checked, then 1. */
    public static int sPayNow = 1;
    /** 1: the player said the payment is finished, or it could not start: an unpaid answer shows nothing. */
    public static int sTipsPayNow = 0;
    /** 1: the player asked to pay another way: an unpaid answer opens the pay centre again. */
    public static int sTipsNextPayNow = 0;

    /** The activity is the one the SDK had when pay was first asked; the checks use the pay centre's. */
    public ImplPublicPayPlugin(Activity activity) {
    }

    /**
     * On a return to the game onRestart comes before onResume, so the WeChat check gets the first
     * look at sPayNow.
     */
    @Override
    public void onRestart() {
        if (sPayNow == 0) {
            NativePayDialogController.getInstance().checkStateForWeiXin();
        }
    }

    @Override
    public void onResume() {
        // Also runs on every plain resume, so sPayNow must go back to 1 once the order is checked.
        if (sPayNow == 0) {
            NativePayDialogController.getInstance().checkStateForOther();
        }
    }
}
