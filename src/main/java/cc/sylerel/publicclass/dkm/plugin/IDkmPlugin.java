/*
 * Declares the account operations this SDK side offers: logout, the results of a password change
 * or a guest phone bind, and getting and setting the logged-in user and the saved user data.
 */
package cc.sylerel.publicclass.dkm.plugin;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.UserData;

import org.json.JSONObject;

/** The SDK's account side as {@link cc.sylerel.publicclass.dkm.DkmPluginProxy} reaches it. */
public interface IDkmPlugin {
    void dkmLogout();

    void dkmChangePasswordByOldSuccess(JSONObject result, String uid);

    void dkmChangePasswordByPhoneSuccess(JSONObject result, String uid);

    void dkmGuestBindPhoneSuccess(JSONObject result, String uid, String phone);

    DkmUserInfo getLoginUserInfo();

    void setLoginUserInfo(DkmUserInfo loginUserInfo);

    UserData getUserData();

    void setUserData(UserData userData);
}
