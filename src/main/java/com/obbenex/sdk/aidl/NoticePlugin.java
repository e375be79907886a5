package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * The binder is looked up only once, in the constructor; if the plugin was not bound by then,
 * every showNotice call does nothing.
 */
public class NoticePlugin {
    private static final NoticePlugin INSTANCE = new NoticePlugin();

    private IPublic mNoticeIPublic = null;

    private NoticePlugin() {
        this.mNoticeIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Notice");
    }

    public static NoticePlugin getInstance() {
        return INSTANCE;
    }

    public void showNotice(String data) {
        try {
            if (this.mNoticeIPublic != null) {
                this.mNoticeIPublic.showNotice(data);
                AKLogUtil.d("showNotice");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
