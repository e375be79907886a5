package com.obbenex.sdk.model;

import cc.sylerel.DkmUserInfo;

/**
 * The account the player is logged in with.
 */
public class DkmUserModel {

    private static DkmUserInfo sLoginUserInfo;

    /** Null when nobody is logged in. */
    public static DkmUserInfo getLoginUserInfo() {
        return sLoginUserInfo;
    }

    public static void setLoginUserInfo(DkmUserInfo userInfo) {
        sLoginUserInfo = userInfo;
    }
}
