package com.obbenex.sdk.plugin;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.plugin.IDkmPlugin;

import com.obbenex.sdk.DKMPlatform;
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

    // The three below have no caller in the host yet: the account screens fill them in.
    @Override
    public void dkmChangePasswordByOldSuccess(JSONObject result, String uid) {
    }

    @Override
    public void dkmChangePasswordByPhoneSuccess(JSONObject result, String uid) {
    }

    @Override
    public void dkmGuestBindPhoneSuccess(JSONObject result, String uid, String phone) {
    }

    @Override
    public DkmUserInfo getLoginUserInfo() {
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
