package com.obbenex.sdk;

import java.util.ArrayList;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.utils.x;

/**
 * The account in use and the list of saved accounts.
 */
public class DKMPlatform {

    /** Set on logout; the next successful login reports the second operation and clears it. */
    public static boolean sdkLogoutFlag = false;

    private static DKMPlatform sInstance;

    /**
     * Held only in memory. The saved accounts in getmAllUsers are read again on each call.
     */
    private UserData mUserData;

    private DKMPlatform() {
    }

    public static synchronized DKMPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new DKMPlatform();
        }
        return sInstance;
    }

    public ArrayList<UserData> getmAllUsers() {
        // Needs the Application from x to be set, since it reads through x.app().
        return AppUtil.getAllUserData(x.app());
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData userData) {
        mUserData = userData;
    }
}
