package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * The binder is read once at construction and never looked up again, so create this only after
 * AidlManager has bound "AkSDK_Push"; otherwise every method does nothing.
 */
public class PushPlugin {
    private static final PushPlugin INSTANCE = new PushPlugin();

    private IPublic mPushIPublic = null;

    private PushPlugin() {
        this.mPushIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Push");
    }

    public static PushPlugin getInstance() {
        return INSTANCE;
    }

    /**
     * Each method forwards to the push plugin and is ignored when the plugin is not bound; remote
     * errors are printed, not thrown.
     */
    public void sdkHuaweiPushData(String data) {
        try {
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkHuaweiPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkOppoPushData(String data) {
        try {
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkOppoPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkPushOnlineOnFail(String data) {
        try {
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkPushOnlineOnFail(data);
                AKLogUtil.d("sdkPushOnlineOnFail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkPushOnlineOnSuccess(String data) {
        try {
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkPushOnlineOnSuccess(data);
                AKLogUtil.d("sdkPushOnlineOnSuccess");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkTipsonline(String data) {
        try {
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkTipsonline(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkVivoPushData(String data) {
        try {
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkVivoPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sdkXioamiPushData(String data) {
        try {
            if (this.mPushIPublic != null) {
                this.mPushIPublic.sdkXioamiPushData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
