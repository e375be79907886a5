/*
 * Implements the AbstractIPublicImpl callbacks by passing user-info and download calls to
 * DkmUserModel and DownloadManagerProxy, while the push and notice callbacks have empty bodies.
 * The two password-change handlers share one sequence. They check that the logged-in name matches
 * the UserData held by DKMPlatform, delete the old saved record and save a rebuilt one with the
 * new password. They then update the in-memory login info, cache the login with autoLogin set to
 * NO, and give the new record back to DKMPlatform. The guest-bind handler parses a JSON login
 * reply into a new DkmUserInfo and UserData, publishes them through DkmPluginProxy and the static
 * AkSDKConfig fields, and caches them by user type. Every handler with a body beyond a single
 * forward catches and prints any exception, so a failure partway leaves the earlier steps in
 * place.
 */
package com.obbenex.sdk.aidl.impl;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import cc.sylerel.AbstractIPublicImpl;
import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class IPublicImpl extends AbstractIPublicImpl {
    @Override
    public void setUserInfo(DkmUserInfo userInfo) throws RemoteException {
        DkmUserModel.setLoginUserInfo(userInfo);
    }

    @Override
    public DkmUserInfo getUserInfo() throws RemoteException {
        return DkmUserModel.getLoginUserInfo();
    }

    @Override
    public void prepare() throws RemoteException {
        try {
            // Any exception from the proxy is printed and swallowed, so a caller never sees a
            // failed download setup as a RemoteException.
            DownloadManagerProxy.prepare();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void startDownload(String mGameinfo, boolean mIsUseMobile, int mThreadCount, int pic, String fileName,
                              String mFileName) throws RemoteException {
        try {
            // Arguments pass through unchanged and in the same order, and failures are printed
            // rather than rethrown.
            DownloadManagerProxy.startDownload(mGameinfo, mIsUseMobile, mThreadCount, pic, fileName, mFileName);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The callbacks from here down to showNotice have empty bodies, so calls to them through this
     * implementation have no effect.
     */
    @Override
    public void sdkPushOnlineOnSuccess(String result) throws RemoteException {
    }

    @Override
    public void sdkPushOnlineOnFail(String result) throws RemoteException {
    }

    @Override
    public void sdkXioamiPushData(String result) throws RemoteException {
    }

    @Override
    public void sdkHuaweiPushData(String result) throws RemoteException {
    }

    @Override
    public void sdkVivoPushData(String result) throws RemoteException {
    }

    @Override
    public void sdkOppoPushData(String result) throws RemoteException {
    }

    @Override
    public void sdkTipsonline(String result) throws RemoteException {

    }

    @Override
    public void showNotice(String json) throws RemoteException {
    }

    @Override
    public void dkmChangePasswordByPhoneSuccess(String mobile, String psw) throws RemoteException {
        try {
            // If this lookup or the UserData lookup below throws, the catch at the end ends the
            // method before anything has been changed.
            String username = DkmUserModel.getLoginUserInfo().getUserName();

            //当前用户是否相同
            UserData user = DKMPlatform.getInstance().getUserData();

            // Only the account that DKMPlatform currently holds is rewritten: a change for a
            // different name returns before any record is deleted.
            if (!username.equals(user.getUserName())) {
                return;
            }

            DkmUserInfo user_info = DkmUserModel.getLoginUserInfo();
            // These values are copied out before the old record is deleted so the rebuilt record
            // can carry them over; a value of another type fails its cast and the catch stops the
            // method before the delete.
            String sessionId = (String) user.get("sessionid");
            Boolean checked = (Boolean) user.get("checked");
            String nickname = (String) user.get("nickname");
            String time = user.getTime();
            AppUtil.deleteDataFile(user);

            // The rebuilt record keeps the user id, name, nickname, session id, time and checked
            // flag, takes the new password, and gets an empty string in its sixth slot.
            UserData newUser = new UserData(user_info.getUserId(), username, nickname,
                    psw, sessionId, "", time, checked);
            AppUtil.saveDatatoFile(newUser);

            if (DkmUserModel.getLoginUserInfo().getUserName().equals(username)) {
                // Updating the in-memory password lets later reads of the login info see the new
                // value.
                DkmUserModel.getLoginUserInfo().setPassword(psw);
            }

            // The login cache gets the new password with the false flag, and the autoLogin
            // preference in the private data store is set to NO.
            UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(), username, psw, false);
            SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE,
                    "data", "autoLogin", "NO");

            // Storing the rebuilt record last makes it the record that the name check compares
            // against on the next call.
            DKMPlatform.getInstance().setUserData(newUser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dkmChangePasswordByOldSuccess(String oldpwd, String newpsw) throws RemoteException {
        try {
            String username = DkmUserModel.getLoginUserInfo().getUserName();

            //当前用户是否相同
            UserData user = DKMPlatform.getInstance().getUserData();

            if (!username.equals(user.getUserName())) {//当前用户不相同
                return;
            }

            DkmUserInfo user_info = DkmUserModel.getLoginUserInfo();
            String sessionId = (String) user.get("sessionid");
            Boolean checked = (Boolean) user.get("checked");
            String nickname = (String) user.get("nickname");
            String time = user.getTime();
            AppUtil.deleteDataFile(user);

            UserData newUser = new UserData(user_info.getUserId(), username, nickname,
                    newpsw, sessionId, "", time, checked);
            AppUtil.saveDatatoFile(newUser);

            if (DkmUserModel.getLoginUserInfo().getUserName().equals(username)) {
                DkmUserModel.getLoginUserInfo().setPassword(newpsw);
            }

            UserDateCacheUtil.saveLoginUser(AkSDK.getInstance().getActivity(), username, newpsw, false);
            SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE,
                    "data", "autoLogin", "NO");

            DKMPlatform.getInstance().setUserData(newUser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dkmLogout() throws RemoteException {
        AkSDK.getInstance().logout();
    }

    @Override
    public int getUserCenterAnimationId() throws RemoteException {
        // Returns 0 when there is no activity or the lookup throws; getIdentifier also returns 0
        // when the package has no AniTranslucent style resource.
        int id = 0;
        Activity activity = AkSDK.getInstance().getActivity();
        if (activity != null) {
            try {
                String packageName = activity.getPackageName();
                id = activity.getResources().getIdentifier("AniTranslucent", "style", packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    @Override
    public void dkmGuestBindPhoneSuccess(String dkmUser, String username, String newPassword) throws RemoteException {
        try {
            // Malformed JSON throws at this point, and the outer catch skips the whole binding
            // before any state is set.
            JSONObject log_data = new JSONObject(dkmUser);
            DkmUserInfo user = new DkmUserInfo();
            user.setUserId(log_data.optString("user_id"));
            String token = log_data.optString("token");
            String sdktoken = log_data.optString("sdk_token");

            // id_check defaults to "0" when absent, and the static idno_check becomes true only
            // for the exact string "1": "1" gives true, while "01" or "true" give false.
            String idCheck = "0";
            if (log_data.has("id_check")) {
                idCheck = log_data.optString("id_check");

            }

            DKMConfigManager.idno_check = idCheck.equals("1") ? true : false;
            user.setUserName(username);
            user.setSpecialUser(log_data.optString("specialUser"));
            user.setUserStatus(log_data.optInt("userStatus"));
            user.setNickName(log_data.optString("nick_name"));
            user.setChannelId(log_data.optString("channelId"));
            user.setGameId(log_data.optString("gameId"));
            user.setPassword(newPassword);
            user.setToken(token);
            user.setSdkToken(sdktoken);
            user.setMobile(true);

            // These parses have their own try because a missing key gives an empty string from
            // optString, which parseInt rejects. In that case this block stops at the failing
            // parse, but the binding still goes on below.
            try {
                user.setBindPhone(Integer.parseInt(log_data.optString("bind_phone")));
                user.setUserType(Integer.parseInt(log_data.optString("user_type")));
                user.setIdCheck(Integer.parseInt(idCheck));
            } catch (Exception e) {
                e.printStackTrace();
            }


            DkmPluginProxy.setLoginUserInfo(user);

            // The time is the current epoch milliseconds as text. The name fills the nickname
            // slot, and the token and sdk token fill the two slots that the password handlers fill
            // with the session id and an empty string.
            String time = System.currentTimeMillis() + "";

            UserData user_data = new UserData(user.getUserId(), username, username,
                    newPassword, token, sdktoken, time, true);

            DkmPluginProxy.setUserData(user_data);

            //显示用户名称字段：优先显示nickname,无则显示user_name
            String showUserName = user.getNickName();
            // An empty nickname falls back to the login name: a reply without nick_name gives ""
            // and the login name is shown.
            if (showUserName.equals("")) {
                showUserName = username;
            }

            // The id goes into all three id fields. JobPushService reads sNewUid and sUserName
            // from here when it polls.
            AkSDKConfig.sUid = user.getUserId();
            AkSDKConfig.sAccount = user.getUserId();
            AkSDKConfig.sNewUid = user.getUserId();
            AkSDKConfig.sToken = user.getToken();
            AkSDKConfig.sUserName = user.getUserName();

            // The stored user_type preference is always "2" here, whatever user_type the reply
            // contained.
            SharePreferencesHelper.getInstance().setCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE,
                    "data", "user_type", "2");

            // Types 3 and 4 are cached as third-party logins with the display name, and any other
            // value is cached as a password login and written to the data file.
            switch (user.getUserType()) {
                case 3:
                case 4:

                    UserDateCacheUtil.saveThirdLoginUser(user.getUserType(), user.getUserId(), user.getUserName(),
                            user.getToken(), user.getSdkToken(), showUserName);

                    break;
                default:
                    UserDateCacheUtil.saveLoginUser(x.app(), username, newPassword, false);
                    AppUtil.saveDatatoFile(user_data);
                    UserDateCacheUtil.setThirdLoginType(false);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
