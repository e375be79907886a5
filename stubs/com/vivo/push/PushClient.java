// Stand-in for the vivo push SDK's PushClient: records initialize/turnOnPush in static fields;
// turnOnPush sets the reg id "vivo-" + the package name and tells the listener state 0 (success).
package com.vivo.push;

import android.content.Context;

public class PushClient {
    /** Whether this device supports the push; a test may clear it. */
    public static boolean support = true;
    public static boolean initialized;
    public static boolean turnedOn;
    /** The reg id handed out by turnOnPush, or null before it. */
    public static String regId;

    private final Context mContext;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The state lives in the static fields, so each call may hand out a new client. */
    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        return support;
    }

    public void turnOnPush(IPushActionListener listener) {
        turnedOn = true;
        regId = "vivo-" + mContext.getPackageName();
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }
}
