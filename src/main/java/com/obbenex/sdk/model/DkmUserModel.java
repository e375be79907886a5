package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.UserDateCacheUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmSaftbindTips;
import com.obbenex.sdk.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account the player is logged in with, and the logins. Every login ends in
 * {@link #saveTokenSuccessLoginInfo} or {@link #parseSuccessLogin}: the session is kept
 * (AkSDKConfig, this model, DKMPlatform and the saved accounts), the login screens close, the
 * plugins and the game hear of it, and then the real-name check (when init data asks for it and
 * the user has not passed it) or, for a guest without a phone, the bind tips follow.
 */
public class DkmUserModel {

    /** The server's user type of a guest account (1 account, 2 phone). */
    private static final int GUEST = 5;

    private static DkmUserInfo sLoginUserInfo;

    /** Null when nobody is logged in. */
    public static DkmUserInfo getLoginUserInfo() {
        return sLoginUserInfo;
    }

    public static void setLoginUserInfo(DkmUserInfo userInfo) {
        sLoginUserInfo = userInfo;
    }

    /**
     * Logs in with this device's guest account, which the server makes on first use. The screen
     * that asked has closed itself, so a failed login opens the login chooser again.
     */
    public static void SdkGuestlogin(final Activity activity) {
        dkmHttp.SdkGuestLogin(new LoginCallback(activity) {
            // Set in onSuccess, so onComplete reopens the login chooser only when the login did
            // not succeed.
            private boolean mLoggedIn;

            @Override
            public void onSuccess(JSONObject data) {
                mLoggedIn = true;
                parseSuccessLogin(activity, data, data.optString("user_name"), data.optString("password"), true);
            }

            @Override
            public void onComplete() {
                // The wait dialog closes before the chooser opens.
                super.onComplete();
                if (!mLoggedIn) {
                    DkmDialogManager.show(activity, 9);
                }
            }
        });
    }

    /** Logs in with an account name (or a phone number) and its password. */
    public static void login(final Activity activity, final String userName, final String password) {
        dkmHttp.SdkLogin(userName, password, new LoginCallback(activity) {
            @Override
            public void onSuccess(JSONObject data) {
                parseSuccessLogin(activity, data, userName, password, true);
            }
        });
    }

    /** Logs in with a phone number and the SMS code the server sent to it. */
    public static void phoneLogin(final Activity activity, final String mobile, String code) {
        dkmHttp.SdkLoginV4(mobile, code, new LoginCallback(activity) {
            @Override
            public void onSuccess(JSONObject data) {
                saveTokenSuccessLoginInfo(activity, data, mobile, data.optString("sdk_token"), true);
            }
        });
    }

    /** A login without a password (by SMS code): the session rests on the sdk token. */
    public static void saveTokenSuccessLoginInfo(Context context, JSONObject data, String userName, String sdkToken,
                                                 boolean save) {
        // The password is kept as "", so the saved account of an SMS login has an empty password.
        loginSuccess(context, data, userName, "", sdkToken, save);
    }

    /** A login with a password, kept with the saved account when save is true. */
    public static void parseSuccessLogin(Context context, JSONObject data, String userName, String password,
                                         boolean save) {
        loginSuccess(context, data, userName, password, data.optString("sdk_token"), save);
    }

    private static void loginSuccess(Context context, JSONObject data, String userName, String password,
                                     String sdkToken, boolean save) {
        DkmUserInfo user = new DkmUserInfo();
        user.setUserId(data.optString("user_id"));
        user.setUserName(userName);
        user.setNickName(data.optString("nick_name"));
        user.setPassword(password);
        user.setToken(data.optString("token"));
        user.setSdkToken(sdkToken);
        // A missing "user_type" counts as DkmUserInfo.OFFICE, not as a guest.
        user.setUserType(data.optInt("user_type", DkmUserInfo.OFFICE));
        user.setBindPhone(data.optInt("bind_phone"));
        user.setIdCheck(data.optInt("id_check"));
        user.setIsNew(data.optInt("is_new"));
        user.setPhone(data.optString("phone"));
        user.setMobile(user.getUserType() == DkmUserInfo.MOBILE);
        setLoginUserInfo(user);

        // All three uid fields hold the user id. sUserName is the name as given, which after an
        // SMS login is the phone number.
        AkSDKConfig.sUid = user.getUserId();
        AkSDKConfig.sAccount = user.getUserId();
        AkSDKConfig.sNewUid = user.getUserId();
        AkSDKConfig.sToken = user.getToken();
        AkSDKConfig.sUserName = userName;

        SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "data", "user_type",
                String.valueOf(user.getUserType()));
        // The name fills both name places of UserData, and the current time stamps the login.
        UserData userData = new UserData(user.getUserId(), userName, userName, password, user.getToken(), sdkToken,
                String.valueOf(System.currentTimeMillis()), true);
        DKMPlatform.getInstance().setUserData(userData);
        // With save false the session lives only in memory: nothing is written to file or to the
        // saved-account cache.
        if (save) {
            AppUtil.saveDatatoFile(userData);
            UserDateCacheUtil.saveLoginUser(context, userName, password, user.getUserType() == GUEST);
            UserDateCacheUtil.setThirdLoginType(false);
        }

        // Closed before the plugins and the game hear of it and before the real-name or bind
        // screen opens, so closeAll cannot close those.
        DkmDialogManager.closeAll();

        // The plugins get the server's whole data; the game gets only uid, token and user_name.
        JSONObject result = new JSONObject();
        JSONObject game = new JSONObject();
        try {
            result.put("state", 1);
            result.put("data", data);
            game.put("uid", user.getUserId());
            game.put("token", user.getToken());
            game.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For is_new 1 the register reports come before the login reports.
        if (user.getIsNew() == 1) {
            AkPublicPlugin.getInstance().registerSuccess(result);
            AKStatistics.getInstance().setRegisterWithAccountID(user.getUserId());
        }
        AkPublicPlugin.getInstance().loginSuccess(result);
        AKStatistics.getInstance().setLoginSuccessBusiness(user.getUserId());
        AkSDK.getInstance().getResultCallback().onResult(AkSDK.LOGIN_SUCCESS, game);

        // At most one screen follows. The real-name check wins over the bind tips, which are only
        // for a guest with no phone bound.
        if (DKMConfigManager.idno_check && user.getIdCheck() != 1) {
            DkmDialogManager.show(context, 8);
        } else if (user.getUserType() == GUEST && user.getBindPhone() == DkmUserInfo.NOTBIND) {
            DkmSaftbindTips.getInstance(context).setUserInfo(user);
            DkmDialogManager.show(context, 18);
        }
    }

    /** A login request's waiting dialog and its messages; the answer is the caller's. */
    private abstract static class LoginCallback extends dkmHttp.HttpCallback {
        private final Activity mActivity;
        private final ProgressDialog mDialog;

        /**
         * The dialog shows as soon as the callback is made, before the request is sent. It cannot
         * be cancelled, so onComplete is its only close, and a subclass overriding onComplete must
         * call super.
         */
        LoginCallback(Activity activity) {
            mActivity = activity;
            mDialog = ProgressDialog.createDialog(activity);
            mDialog.setMessage("登录中...");
            mDialog.show();
        }

        @Override
        public void onMessage(String msg) {
            ToastUtil.showToast(mActivity, msg);
        }

        @Override
        public void onComplete() {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
