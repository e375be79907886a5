package com.obbenex.sdk.plugin;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.plugin.IDkmPlugin;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.aidl.impl.IPublicImpl;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * The account side behind {@link cc.sylerel.publicclass.dkm.DkmPluginProxy}: the logged-in user of
 * {@link DkmUserModel} and the account in use of {@link DKMPlatform}.
 */
public class ImplDkmPlugin implements IDkmPlugin {

    @Override
    public void dkmLogout() {
        AkSDK.getInstance().logout();
    }

    // The three below are what a plugin's account pages report after the server's answer; they do
    // the host binder's (IPublicImpl) work on the logged-in account and its saved copy.

    /** result: the change as sent, with the new password as "password". */
    @Override
    public void dkmChangePasswordByOldSuccess(JSONObject result, String uid) {
        // The old password is read from the logged-in user before the change. With nobody logged
        // in, getLoginUserInfo() is null and the exception is only printed, so nothing changes.
        try {
            new IPublicImpl().dkmChangePasswordByOldSuccess(getLoginUserInfo().getPassword(), result.optString("password"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** result: the change as sent, with the new password as "password". */
    @Override
    public void dkmChangePasswordByPhoneSuccess(JSONObject result, String uid) {
        try {
            // The phone of the logged-in user is passed, not the uid argument.
            new IPublicImpl().dkmChangePasswordByPhoneSuccess(getLoginUserInfo().getPhone(), result.optString("password"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** result: the bind answer's login data; the guest keeps its password and logs in by the phone. */
    @Override
    public void dkmGuestBindPhoneSuccess(JSONObject result, String uid, String phone) {
        try {
            // The whole answer goes on as a JSON string, with the guest's current password.
            new IPublicImpl().dkmGuestBindPhoneSuccess(result.toString(), phone, getLoginUserInfo().getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public DkmUserInfo getLoginUserInfo() {
        // The logged-in user lives in DkmUserModel and the account in use in DKMPlatform. Setting
        // one does not touch the other.
        return DkmUserModel.getLoginUserInfo();
    }

    @Override
    public void setLoginUserInfo(DkmUserInfo loginUserInfo) {
        DkmUserModel.setLoginUserInfo(loginUserInfo);
    }

    @Override
    public UserData getUserData() {
        return DKMPlatform.getInstance().getUserData();
    }

    @Override
    public void setUserData(UserData userData) {
        DKMPlatform.getInstance().setUserData(userData);
    }
}
