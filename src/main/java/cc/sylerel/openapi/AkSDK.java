package cc.sylerel.openapi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import cc.sylerel.changedkm.plugin.ProxyChangeDkmPlugin;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionCallback;
import cc.sylerel.framework.permissions.PermissionDialog;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.AkUser;
import cc.sylerel.framework.recharge.DkmExitDialog;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import com.obbenex.sdk.DKMConfigManager;
import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.aidl.AidlManager;
import com.obbenex.sdk.aidl.AidlPluginImp;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to the SDK: the game's Activity calls it, and results go back through the
 * game's {@link ResultCallback}.
 */
public class AkSDK {

    /** Result codes of {@link ResultCallback#onResult}. */
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;
    public static final int LOGIN_SUCCESS = 3;
    public static final int LOGOUT = 4;
    /** The pay-success page closed after a paid order. */
    public static final int PAY_SUCCESS = 9;

    /** Asked for at init: the device id (IMEI) needs it. */
    private static final String[] INIT_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    /** How the SDK answers the game. */
    public interface ResultCallback {
        void onResult(int code, JSONObject data);
    }

    /**
     * There is one instance, so the constructor's plugins are registered exactly once.
     */
    private static AkSDK sInstance;
    private Activity mActivity;
    private ResultCallback mResultCallback;

    /**
     * The plugin APKs' binders hear every hook the SDK's plugins hear; the partner switch hears
     * the init data and the logins.
     */
    private AkSDK() {
        AkPublicPlugin.getInstance().addPlugin(AidlPluginImp.getInstance());
        AkPublicPlugin.getInstance().addPlugin(new ProxyChangeDkmPlugin());
    }

    public static synchronized AkSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AkSDK();
        }
        return sInstance;
    }

    public void attachBaseContext(Context base, Application application) {
        // Must run first: dkmInit and DKMPlatform read the Application through x.app().
        x.setApp(application);
    }

    /** Creates the statistics plugins that the settings name. */
    public void applicationOnCreate(Context context, Application application) {
        PlatformConfig config = PlatformConfig.getInstance();
        AKStatistics.getInstance().initWithKeyAndChannelId(context, config.getData("AK_PARTNERID", ""),
                config.getData("AK_CHANNEL_ID", "_default_"));
    }

    /**
     * The game's init call: keeps its Activity and result callback, binds the plugin APKs'
     * binders (and hands them the Activity and the init time), asks for the missing permissions,
     * then asks the server ({@link #dkmInit}). A permission refused for good first shows the way
     * to the settings.
     */
    public void init(Activity activity, ResultCallback callback) {
        // Both stay null until init runs. login, logout, pay, exit and the init result all use
        // them.
        mActivity = activity;
        mResultCallback = callback;
        AidlManager aidlManager = AidlManager.getInstance();
        aidlManager.initReYun();
        aidlManager.init();
        // The time is taken before the permission request, so it marks the game's call, not the
        // user's answer.
        aidlManager.setmInitTime(System.currentTimeMillis());
        aidlManager.setActivity(activity);
        AkPublicPlugin.getInstance().initstart();
        // Every branch ends in dkmInit, so a refusal never blocks init. When a permission is
        // refused for good, init waits only for the dialog's button, not for a return from the
        // settings.
        PermissionFragmentActivity.request(activity, INIT_PERMISSIONS, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                dkmInit();
            }

            @Override
            public void permissionDenied() {
                dkmInit();
            }

            @Override
            public void permissionNeverAskAgain() {
                PermissionDialog dialog = new PermissionDialog(mActivity);
                dialog.setMessage(ResourcesUtil.getStringFormResouse(mActivity, "dkm_permission_setting_tips"));
                dialog.setDialogListener(new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onclick() {
                        mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null)));
                        dkmInit();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Asks the server for the init data. On success it is kept, every plugin gets it, and the
     * game hears INIT_SUCCESS with the whole answer; else the game hears INIT_FAIL with the
     * failing answer or {"msg": the network error}.
     */
    public void dkmInit() {
        AkPublicPlugin.getInstance().initChannel();
        dkmHttp.SdkInit(new dkmHttp.HttpCallback() {
            // Only onSuccess moves the code off INIT_FAIL, so anything short of it is reported as
            // a failure. onMessage adds "msg" to whatever mResult holds at that moment.
            private int mCode = INIT_FAIL;
            private JSONObject mResult = new JSONObject();

            @Override
            public void onSuccess(JSONObject data) {
                // The raw answer is kept. The plugins and the game get it wrapped as
                // {"state":1,"data":answer}.
                AkSDKConfig.AK_INITDATA = data;
                // Reset on every init. Only the exact string "1" turns the check on; an absent or
                // different value turns it off.
                DKMConfigManager.idno_check = "1".equals(data.optString("idno_check"));
                try {
                    mResult.put("state", 1);
                    mResult.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The install has had its init: absent before the first one, "0" after (the toutiao plugin tells a new install by it).
                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "SyleRelSdkData", "SyleRelSdkInstall", "0");
                // The plugins get the wrapped object, not the raw answer.
                AkPublicPlugin.getInstance().initSuccessData(mResult);
                mCode = INIT_SUCCESS;
            }

            @Override
            public void onFail(JSONObject data) {
                mResult = data;
            }

            @Override
            public void onMessage(String msg) {
                try {
                    mResult.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                // This is the game's only view of the init result. It throws a
                // NullPointerException if init never set the callback.
                mResultCallback.onResult(mCode, mResult);
            }
        });
    }

    /** Opens the login of the user implementation in use. */
    public void login() {
        AkPublicPlugin.getInstance().login();
        AkUser.getInstance().login(mActivity);
    }

    /** Ends the session, tells the plugins and the game (LOGOUT), and opens the login again. */
    public void logout() {
        // The ids are cleared to empty strings, not null.
        AkSDKConfig.sUid = "";
        AkSDKConfig.sAccount = "";
        AkSDKConfig.sNewUid = "";
        AkSDKConfig.sToken = "";
        AkSDKConfig.sUserName = "";
        DkmUserModel.setLoginUserInfo(null);
        // DKMPlatform documents that the next successful login consumes and clears this flag.
        DKMPlatform.sdkLogoutFlag = true;
        AkPublicPlugin.getInstance().logout();
        // The game hears LOGOUT, with an empty object, before the login opens again.
        mResultCallback.onResult(LOGOUT, new JSONObject());
        login();
    }

    /** Opens the pay of the pay implementation in use. */
    public void pay(AkPayParam payParam) {
        // payParam must not be null. The time is in seconds: 1234567890123 ms becomes
        // "1234567890". The last argument drops any fraction of the price, so 6.99 becomes 6.
        AKStatistics.getInstance().setGamePaymentStart(AkSDKConfig.onEnterRoleInfo, payParam,
                String.valueOf(System.currentTimeMillis() / 1000), payParam.getOrderID(), AkSDKConfig.sUid,
                payParam.getPrice(), 1, "", (int) payParam.getPrice());
        AkPay.getInstance().pay(mActivity, payParam);
    }

    /** The game's exit: opens the exit page, whose buttons go to the game's listener (positive: leave). */
    public void exit(DkmExitDialog.OnDialogOperateListener listener) {
        AKStatistics.getInstance().exitSdk();
        new DkmExitDialog(mActivity, ResourcesUtil.getStringFormResouse(mActivity, "dkm_exit_title"),
                ResourcesUtil.getStringFormResouse(mActivity, "dkm_exit_positive"),
                ResourcesUtil.getStringFormResouse(mActivity, "dkm_exit_negative"), listener).show();
    }

    /** The role the player entered the game with; kept for the SDK's events. */
    public void enterGame(AkRoleParam roleParam) {
        // enterGame and roleUpLevel replace the kept role; createRole leaves it alone.
        AkSDKConfig.onEnterRoleInfo = roleParam;
        AkPublicPlugin.getInstance().enterGame(toJson(roleParam));
        AKStatistics.getInstance().setGameEvent(roleParam, "enterGame");
    }

    public void createRole(AkRoleParam roleParam) {
        AkPublicPlugin.getInstance().createRole(toJson(roleParam));
        AKStatistics.getInstance().setGameEvent(roleParam, "createRole");
    }

    /** The role's new level; the kept role follows it. */
    public void roleUpLevel(AkRoleParam roleParam) {
        AkSDKConfig.onEnterRoleInfo = roleParam;
        AkPublicPlugin.getInstance().roleUpLevel(toJson(roleParam));
        AKStatistics.getInstance().setGameEvent(roleParam, "roleUpLevel");
    }

    /**
     * roleParam must not be null. A failing put leaves only the keys that were put before it.
     */
    private static JSONObject toJson(AkRoleParam roleParam) {
        JSONObject json = new JSONObject();
        try {
            json.put("role_id", roleParam.getRoleId());
            json.put("role_name", roleParam.getRoleName());
            json.put("role_level", roleParam.getRoleLevel());
            json.put("server_name", roleParam.getServerName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // The game's Activity lifecycle, handed to every plugin and statistics plugin.

    public void onCreate(Bundle savedInstanceState) {
        // In every lifecycle hook the plugins hear first, then the statistics.
        AkPublicPlugin.getInstance().onCreate(savedInstanceState);
        AKStatistics.getInstance().onCreate(savedInstanceState);
    }

    public void onStart() {
        AkPublicPlugin.getInstance().onStart();
        AKStatistics.getInstance().onStart();
    }

    public void onRestart() {
        AkPublicPlugin.getInstance().onRestart();
        AKStatistics.getInstance().onRestart();
    }

    public void onResume() {
        AkPublicPlugin.getInstance().onResume();
        AKStatistics.getInstance().onResume();
    }

    public void onPause() {
        AkPublicPlugin.getInstance().onPause();
        AKStatistics.getInstance().onPause();
    }

    public void onStop() {
        AkPublicPlugin.getInstance().onStop();
        AKStatistics.getInstance().onStop();
    }

    public void onDestroy() {
        AkPublicPlugin.getInstance().onDestroy();
        AKStatistics.getInstance().onDestroy();
    }

    /**
     * Only the plugins hear this; the statistics do not.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AkPublicPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ResultCallback getResultCallback() {
        return mResultCallback;
    }
}
