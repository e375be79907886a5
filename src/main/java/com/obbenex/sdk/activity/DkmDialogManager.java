/*
 * Maps screen ids to the login and account dialogs. show fetches the dialog for an id through that
 * class's getInstance and shows it, and dismiss hides it through DismissInstance. closeAll hides
 * every id in SCREENS and then destroys each class's instance. In the screens shown, a switch
 * shows the next id before dismissing the current one. The public static fields carry flags
 * between screens, and closeAll leaves them as they are.
 */
package com.obbenex.sdk.activity;

import android.content.Context;

/**
 * Opens and closes the login and account screens by id. A closed screen keeps its instance (and
 * what was set on it) until the next login ends. Ids 2 and 10 name no screen here.
 */
public class DkmDialogManager {

    /** What the pay side hears when a bind it asked for (birdForPay) succeeds. */
    public interface OnBindSuccessListener {
        void onBindSuccessListener(boolean success);
    }

    /** The real-name screen may be closed without passing. */
    public static boolean authDialogCanClose = false;
    public static boolean authDialogCanCloseRegister = false;
    /** The player went back from a login screen; the next login reports the second try. */
    public static boolean twiceOperationFlag = false;
    /** The phone bind was opened by the pay side. */
    public static boolean birdForPay = false;
    public static int dkmLoginTypeFlag = 0;
    /**
     * A single static slot: setting a listener replaces the one set before, and it stays until it
     * is overwritten.
     */
    public static OnBindSuccessListener mListener;

    /**
     * The ids closeAll hides, the same ids show has cases for. Ids 1 and 20 both reach
     * DkmNewLogin, so that dialog is dismissed twice, which only calls dismiss again on the same
     * dialog.
     */
    private static final int[] SCREENS = {1, 5, 6, 8, 9, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22};

    /**
     * An id without a case falls to default and nothing opens.
     */
    public static void show(Context context, int id) {
        switch (id) {
            case 1:
                // show must come first. Dialog.show runs onCreate on a dialog's first display, and
                // showLogin sets the visibility of parts built there, so it would fail on a
                // never-shown dialog. Calling it afterwards also returns a login that was left on
                // the phone part to the account part.
                DkmNewLogin.getInstance(context).show();
                DkmNewLogin.getInstance(context).showLogin();
                break;
            case 5:
                DkmSelfHelp.getInstance(context).show();
                break;
            case 6:
                DkmMobileSaftbind.getInstance(context).show();
                break;
            case 8:
                DkmAuth.getInstance(context).show();
                break;
            case 9:
                DkmLoginTypeSelect.getInstance(context).show();
                break;
            case 11:
                DkmMobileLogin.getInstance(context).show();
                break;
            case 12:
                DkmMobileLoginWithCode.getInstance(context).show();
                break;
            case 13:
                DkmMobileLoginWithPwd.getInstance(context).show();
                break;
            case 14:
                DkmSetPwd.getInstance(context).show();
                break;
            case 16:
                DkmAccountBind.getInstance(context).show();
                break;
            case 17:
                DkmRegisterService.getInstance(context).show();
                break;
            case 18:
                DkmSaftbindTips.getInstance(context).show();
                break;
            case 19:
                DkmSelfHelpConfirmPwd.getInstance(context).show();
                break;
            case 20:
                // Unlike id 1, this keeps whichever part the login last had: the account part on
                // first creation, the phone part if showMobileLogin ran since.
                DkmNewLogin.getInstance(context).show();
                break;
            case 21:
                DkmNewRegister.getInstance(context).show();
                break;
            case 22:
                DkmNewService.getInstance(context).show();
                break;
            default:
                break;
        }
    }

    /**
     * Only hides. An unknown id does nothing, and 1 and 20 close the same dialog.
     */
    public static void dismiss(int id) {
        switch (id) {
            case 1:
            case 20:
                DkmNewLogin.DismissInstance();
                break;
            case 5:
                DkmSelfHelp.DismissInstance();
                break;
            case 6:
                DkmMobileSaftbind.DismissInstance();
                break;
            case 8:
                DkmAuth.DismissInstance();
                break;
            case 9:
                DkmLoginTypeSelect.DismissInstance();
                break;
            case 11:
                DkmMobileLogin.DismissInstance();
                break;
            case 12:
                DkmMobileLoginWithCode.DismissInstance();
                break;
            case 13:
                DkmMobileLoginWithPwd.DismissInstance();
                break;
            case 14:
                DkmSetPwd.DismissInstance();
                break;
            case 16:
                DkmAccountBind.DismissInstance();
                break;
            case 17:
                DkmRegisterService.DismissInstance();
                break;
            case 18:
                DkmSaftbindTips.DismissInstance();
                break;
            case 19:
                DkmSelfHelpConfirmPwd.DismissInstance();
                break;
            case 21:
                DkmNewRegister.DismissInstance();
                break;
            case 22:
                DkmNewService.DismissInstance();
                break;
            default:
                break;
        }
    }

    /** Closes every login screen and drops its instance, so the next login builds them afresh. */
    public static void closeAll() {
        // Hiding runs first, so no screen stays on display. Each DestoryInstance then clears its
        // class's static slot, so the next getInstance builds a new dialog with the context given
        // then.
        for (int id : SCREENS) {
            dismiss(id);
        }
        // The fifteen classes destroyed here are exactly the ones show can reach.
        DkmNewLogin.DestoryInstance();
        DkmNewRegister.DestoryInstance();
        DkmSetPwd.DestoryInstance();
        DkmLoginTypeSelect.DestoryInstance();
        DkmMobileLogin.DestoryInstance();
        DkmMobileLoginWithCode.DestoryInstance();
        DkmMobileLoginWithPwd.DestoryInstance();
        DkmNewService.DestoryInstance();
        DkmRegisterService.DestoryInstance();
        DkmSelfHelpConfirmPwd.DestoryInstance();
        DkmSelfHelp.DestoryInstance();
        DkmAccountBind.DestoryInstance();
        DkmMobileSaftbind.DestoryInstance();
        DkmSaftbindTips.DestoryInstance();
        DkmAuth.DestoryInstance();
    }
}
