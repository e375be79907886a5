package com.obbenex.sdk.aidl;

import cc.sylerel.IPublic;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * Each call reads the binder AidlManager holds for "AkSDK_Notice" at that moment; until it has
 * bound the plugin, showNotice does nothing.
 */
public class NoticePlugin {
    private static final NoticePlugin INSTANCE = new NoticePlugin();

    private IPublic mNoticeIPublic = null;

    private NoticePlugin() {
    }

    public static NoticePlugin getInstance() {
        return INSTANCE;
    }

    public void showNotice(String data) {
        try {
            this.mNoticeIPublic = AidlManager.getInstance().getIPublicInstance("AkSDK_Notice");
            if (this.mNoticeIPublic != null) {
                this.mNoticeIPublic.showNotice(data);
                AKLogUtil.d("showNotice");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
