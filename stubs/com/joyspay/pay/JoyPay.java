// Stand-in for the YouYu (JoyPay) billing SDK's JoyPay: records each pay request and answers it unpaid
// (CODE_CANCEL) at once; only a test's own setNextResultPaid(true) makes the next answer CODE_PAID.
package com.joyspay.pay;

import android.app.Activity;

public class JoyPay {
    public static final int CODE_PAID = 0;
    public static final int CODE_CANCEL = -1;

    /** The last pay request's app number and pay parameter, or null before one. */
    public static String lastAppNo;
    public static String lastPayParam;

    private static boolean sNextResultPaid;

    /** For tests: the next pay answers paid. */
    public static void setNextResultPaid(boolean paid) {
        sNextResultPaid = paid;
    }

    public static void pay(Activity activity, String appNo, String payParam, ResultListener listener) {
        lastAppNo = appNo;
        lastPayParam = payParam;
        boolean paid = sNextResultPaid;
        sNextResultPaid = false;
        if (paid) {
            listener.result(CODE_PAID, "paid");
        } else {
            listener.result(CODE_CANCEL, "cancel");
        }
    }
}
