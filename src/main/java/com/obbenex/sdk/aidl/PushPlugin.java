/*
 * Relays string data from the host to the "AkSDK_Push" binder, each method calling the IPublic
 * method of the same name with the argument unchanged. The field holds only the latest lookup; it
 * is overwritten before each use and read nowhere else. The online success and failure methods
 * also write a debug log line after the call returns; any exception is printed and swallowed.
 */
package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * Each call reads the binder AidlManager holds for "AkSDK_Push" at that moment; until it has bound
 * the plugin, every method does nothing.
 */
public class PushPlugin {
    private static final PushPlugin INSTANCE = new PushPlugin();

    /**
     * Written and read inside the same call, so a value left from an earlier call never reaches
     * the plugin.
     */
    private IPublic mPushIPublic = null;

    private PushPlugin() {
    }

    public static PushPlugin getInstance() {
        return INSTANCE;
    }

    public void sdkHuaweiPushData(String data) {
        try {
            this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
            if (this.mPushIPublic != null) {
                // data is passed as given; this class neither checks nor parses it.
                this.mPushIPublic.sdkHuaweiPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkOppoPushData(String data) {
        try {
            this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkOppoPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkPushOnlineOnFail(String data) {
        try {
            this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkPushOnlineOnFail(data);
                // Logged only when the binder exists and the remote call did not throw.
                AKLogUtil.d("sdkPushOnlineOnFail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkPushOnlineOnSuccess(String data) {
        try {
            this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkPushOnlineOnSuccess(data);
                // As on the failure path, the log line follows only a completed call.
                AKLogUtil.d("sdkPushOnlineOnSuccess");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkTipsonline(String data) {
        try {
            this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkTipsonline(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkVivoPushData(String data) {
        try {
            this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
            if (this.mPushIPublic != null) {
                // Like the other data-forwarding methods here, the string goes out unchanged, with
                // null not filtered.
                this.mPushIPublic.sdkVivoPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkXioamiPushData(String data) {
        try {
            this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkXioamiPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
