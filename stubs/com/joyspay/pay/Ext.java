// Stand-in for the YouYu (JoyPay) billing SDK's Ext: keeps the app number it was initialised with.
package com.joyspay.pay;

import android.content.Context;

public class Ext {
    private static final Ext INSTANCE = new Ext();

    /** The app number of the last init, or null before one. */
    public static String appNo;

    public static Ext getInstance(Context context) {
        return INSTANCE;
    }

    public void init(String no) {
        appNo = no;
    }
}
