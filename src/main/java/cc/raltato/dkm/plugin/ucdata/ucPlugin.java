/*
 * Bridges the host SDK's IStatistics callbacks to GismSDK and mirrors most reported steps to
 * EventUtil.uploadSDKEventLog. initWithKeyAndChannelId registers a listener that stores a
 * server-sent flag in the "ucPluginConfig" preferences. It then reads the stored flag and starts
 * GismSDK only when the flag is not "0", this is the main process and the app ID is not "0". The
 * first onCreate or onResume runs getPermissions, which may ask for READ_PHONE_STATE before
 * calling initUcPlugin to report the launch. Role, register and game-payment callbacks become Gism
 * events, and a stored flag of "2" suppresses the pay event.
 */
package cc.raltato.dkm.plugin.ucdata;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionCallback;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.EventUtil;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.util.PermissionUtils;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.callback.onOaidGetCallback;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ucPlugin implements IStatistics {
    /**
     * Set only in initWithKeyAndChannelId after the early exits, and read later by the oaid
     * callback in initUcPlugin.
     */
    private String mAppId;
    private String mChannelId;
    private String name;
    private String uuid;

    /**
     * Registered at the start of initWithKeyAndChannelId; its only job is to save the server's
     * is_uc_sdk value as the "flag" preference that init and setGamePayment read back.
     */
    private IPublicPlugin publicPlugin = new IPublicPlugin() {

        @Override
        public void initSuccessData(JSONObject updateResult) {
            super.initSuccessData(updateResult);

            AKLogUtil.d("ucPlugin:initSuccessData");

            String is_uc_sdk = "1";
            SharedPreferences sp = null;
            try {
                sp = x.app().getSharedPreferences("ucPluginConfig", Context.MODE_PRIVATE);
                // A response without "data" falls back to an empty object, so is_uc_sdk becomes
                // "1". That "1" then overwrites any earlier "0" or "2" in the preferences.
                JSONObject extObj = updateResult.has("data") ? updateResult.getJSONObject("data") : new JSONObject();
                is_uc_sdk = extObj.has("is_uc_sdk") ? extObj.getString("is_uc_sdk") : "1";
                AKLogUtil.e("ucPlugin:" + updateResult.toString());

                // The value is stored, not applied. mFlag was already read in
                // initWithKeyAndChannelId, so a new "0" only stops init on a later start, while
                // setGamePayment rereads the preference on each call.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("flag", is_uc_sdk);
                edit.apply();

            } catch (Exception e) {
                e.printStackTrace();
                // sp stays null if getting the preferences failed, and then nothing is written;
                // the earlier stored flag, or the "1" default on read, stays in force.
                if (sp != null){
                    // Reached when "data" is not an object or "is_uc_sdk" cannot be read. The flag
                    // is reset to "1", so both init and payment reporting stay on.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("flag", "1");
                    edit.apply();
                }
            }
            AKLogUtil.e("ucPlugin:is_uc_sdk的值为：" + is_uc_sdk);
        }
    };

    /**
     * Copy of the stored flag, read once at init; "0" skips GismSDK setup, and the value is sent
     * with the GismSDK.init log.
     */
    private String mFlag = "1";

    /**
     * Set once getPermissions has run, or when init was skipped, so the launch is handled once:
     * later onCreate and onResume calls neither ask again nor report another launch.
     */
    private boolean isInit = false;


    /**
     * Returns the name of the running process with this pid, or "" when the pid is not in the
     * running list.
     */
    private String getProcessName(int pid) {
        String processName = "";
        ActivityManager am = (ActivityManager) x.app().getSystemService(Context.ACTIVITY_SERVICE);
        // The raw list is walked with casts, and the first entry whose pid matches wins.
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == pid) {
                processName = info.processName;
                return processName;
            }
        }
        return processName;
    }

    private void initUcPlugin() {
        // The oaid log is sent only when Gism calls back; onLaunchApp below runs right away
        // without waiting for it. The TreeMap keeps the logged keys in sorted order.
        GismSDK.getOaid(new onOaidGetCallback() {
            @Override
            public void onOaidGet(String oaid) {
                SortedMap<String, String> data = new TreeMap<>();
                data.put("mAppId", mAppId);
                data.put("name", name);
                data.put("mChannelId", mChannelId);
                data.put("flag", mFlag);
                data.put("oaid", oaid);
                EventUtil.uploadSDKEventLog("GismSDK.init", data);
            }
        });
        GismSDK.onLaunchApp();
    }

    public ucPlugin() {
    }

    public ucPlugin(Activity activity) {

    }

    @Override
    public void exitSdk() {
        GismSDK.onExitApp();
        AKLogUtil.d("ucPlugin:exitSdk:");
    }

    @Override
    public void onLoginInter(String identifyID) {

    }

    @Override
    public void onLoginBtn(String identifyID) {

    }

    @Override
    public void onRegisterInter(String identifyID) {

    }

    @Override
    public void onRegisterBtn(String identifyID) {

    }

    public void getPermissions() {
        // When any early return in initWithKeyAndChannelId has set isInit, this returns at once,
        // so initUcPlugin and the launch event never run for that start.
        if (isInit) {
            return;
        }
        isInit = true;
        uuid = DeviceUtil.getImei();
        AKLogUtil.d("imei授权-SdkInitxx= " + uuid);
        final String[] permissions = new String[]{
                "android.permission.READ_PHONE_STATE"};
        // A runtime request needs both API 23+ and a current Activity to host
        // PermissionFragmentActivity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AkSDK.getInstance().getActivity()!=null) {
            // A non-empty result means at least one listed permission is still missing, so the
            // request dialog is shown.
            if (PermissionUtils.checkMorePermissions(AkSDK.getInstance().getActivity(), permissions).size() > 0) {
                PermissionFragmentActivity.request(AkSDK.getInstance().getActivity(), permissions,
                        new PermissionCallback() {
                            String logStr = "";
                            // Granted, denied and never-ask-again all reread the IMEI and go on to
                            // initUcPlugin, so a refusal only changes the log text.
                            @Override
                            public void permissionGranted() {
                                uuid = DeviceUtil.getImeiTongJi();
                                logStr = "授权= " + uuid;
                                AKLogUtil.d("imei授权-" + logStr);
                                initUcPlugin();
                            }

                            @Override
                            public void permissionDenied() {
                                uuid = DeviceUtil.getImeiTongJi();
                                logStr = "拒绝授权= " + uuid;
                                AKLogUtil.d("imei授权-" + logStr);
                                initUcPlugin();
                            }

                            @Override
                            public void permissionNeverAskAgain() {

                                uuid = DeviceUtil.getImeiTongJi();
                                logStr = "不再提示授权= " + uuid;
                                AKLogUtil.d("imei授权-" + logStr);
                                initUcPlugin();
                            }
                        });
            } else {
                uuid = DeviceUtil.getImeiTongJi();
                // The 15-character check only chooses which log line is written; both paths
                // continue the same way.
                if (uuid.length() == 15) {
                    AKLogUtil.d("KuaiShouPlugin:imei授权-" + uuid);
                } else {
                    AKLogUtil.d("KuaiShouPlugin:imei没有授权-" + uuid);
                }
                initUcPlugin();
            }
        }else{
            // 低于 API 23 或没有可用 Activity 时不做运行时授权
            uuid = DeviceUtil.getImeiTongJi();
            AKLogUtil.d("KuaiShouPlugin:imei授权-小于23授权= " + uuid);
            initUcPlugin();
        }
    }

    @Override
    public void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        AkPublicPlugin.getInstance().addPlugin(publicPlugin);
        try {
            SharedPreferences sp = x.app().getSharedPreferences("ucPluginConfig", Context.MODE_PRIVATE);
            // Falls back to "1" when the preference is absent or cannot be read, so init goes
            // ahead by default.
            mFlag = sp.getString("flag", "1");
        } catch (Exception e) {
            mFlag = "1";
        }
        // With flag "0" only a log event is sent, and isInit is set so later lifecycle calls skip
        // permissions and the launch report.
        if ("0".equals(mFlag)) {
            AKLogUtil.d("ucPlugin:init -> flag: 0");
            SortedMap<String, String> data = new TreeMap<>();
            data.put("flag", mFlag);
            EventUtil.uploadSDKEventLog("GismSDK.init", data);
            isInit = true;
            return;
        }
        // 只在主进程初始化
        String processName = getProcessName(Process.myPid());
        // Only a process whose name equals the package name, ignoring case, goes on. An empty name
        // means the pid was not found and is treated like a secondary process.
        if (TextUtils.isEmpty(processName) || !processName.equalsIgnoreCase(x.app().getPackageName())) {
            isInit = true;
            return;
        }
        mAppId = PlatformConfig.getInstance().getData("AK_UC_SDK_ID", "");
        mChannelId = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
        // Only the exact string "0" stops here; an empty ID from the "" default still reaches
        // GismSDK.init.
        if ("0".equals(mAppId)) {
            AKLogUtil.e("ucPlugin:init -> appId的值为0;");
            SortedMap<String, String> data = new TreeMap<>();
            data.put("mAppId", mAppId);
            data.put("mChannelId", mChannelId);
            data.put("flag", "-1");
            EventUtil.uploadSDKEventLog("GismSDK.init", data);
            isInit = true;
            return;
        }
        AKLogUtil.d("ucPlugin:initWithKeyAndChannelId:" + mAppId + ":" + mChannelId);
        // The configured game name is lowercased before it is passed to GismConfig as the app
        // name.
        name = PlatformConfig.getInstance().getData("AK_GAMENAME", "");
        name = name.toLowerCase();
        AKLogUtil.e("从配置文件获取到的name：" + name + ",获取的appID：" + mAppId + "渠道号：" + mChannelId);
        String debug = PlatformConfig.getInstance().getData("AK_DEBUG", "");
        // Debug mode is turned on only for the exact, case-sensitive value "true".
        if (debug != null && debug.equals("true")) {
            GismSDK.debug();
        }

        // 通过反射把 com.gism.tool.b 的静态字段 a 设为 true
        try {
            // Sets the static field through reflection before init. Any failure, such as a missing
            // class or field, is printed and init still goes on.
            Class<?> bClz = Class.forName("com.gism.tool.b");
            Field f = bClz.getDeclaredField("a");
            f.setAccessible(true);
            f.set(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GismSDK.init(GismConfig.newBuilder(x.app()).appID(mAppId).appName(name).appChannel(mChannelId).build()
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getPermissions runs on both onCreate and onResume, but only its first call goes on, and
        // every path from there ends in initUcPlugin, so GismSDK.onLaunchApp fires once per launch.
        getPermissions();
        AKLogUtil.d("ucPlugin:onCreate:");
    }

    @Override
    public void onResume() {
        getPermissions();
        AKLogUtil.d("ucPlugin:onResume:");
    }

    /**
     * This and the remaining lifecycle callbacks only log; launch and exit reporting happen in
     * getPermissions and exitSdk.
     */
    @Override
    public void onPause() {
        AKLogUtil.d("ucPlugin:onPause:");
    }

    @Override
    public void onStop() {
        AKLogUtil.d("ucPlugin:onStop:");
    }

    @Override
    public void onDestroy() {
        AKLogUtil.d("ucPlugin:onDestroy:");
    }

    @Override
    public void onRestart() {
        AKLogUtil.d("ucPlugin:onRestart:");
    }

    @Override
    public void onStart() {
        AKLogUtil.d("ucPlugin:onStart:");
    }

    @Override
    public void setEvent(String eventName) {
        AKLogUtil.d("ucPlugin:setEvent");
    }

    @Override
    public void setGameEvent(AkRoleParam roleParam, String eventName) {
        AKLogUtil.d("ucPlugin:setGameEvent:" + eventName);
        // Only "createRole" and "roleUpLevel" produce Gism events; every other event name is just
        // logged.
        if ("createRole".equals(eventName)) {

            GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
            // The create-role log is uploaded with no data map.
            EventUtil.uploadSDKEventLog("GismSDK.createRole", null);

        } else if ("roleUpLevel".equals(eventName)) {

            // The level goes to Gism as a number and to the SDK log as a string; roleParam must
            // be non-null for this branch.
            GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(roleParam.getRoleLevel()).build());

            SortedMap<String, String> data = new TreeMap<>();
            data.put("level", "" + roleParam.getRoleLevel());
            EventUtil.uploadSDKEventLog("GismSDK.roleUpLevel", data);
        }
    }

    @Override
    public void setRegisterWithAccountID(String uid) {

        // Each call reports a successful registration with a fixed register type, whatever the
        // uid.
        GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true).registerType("官方sdk").build());

        SortedMap<String, String> data = new TreeMap<>();
        data.put("accountId", uid);
        EventUtil.uploadSDKEventLog("GismSDK.onRegisterEvent", data);

        AKLogUtil.d("ucPlugin:setRegisterWithAccountID:" + uid);
    }

    @Override
    public void setLoginSuccessBusiness(String uid) {
        AKLogUtil.d("ucPlugin:setLoginSuccessBusiness:" + uid);
    }

    /**
     * These payment callbacks only log; Gism pay events come from setGamePayment alone.
     */
    @Override
    public void setPaymentStart(String orderId, String userId, String payMethod, float money) {
        AKLogUtil.d("ucPlugin:setPaymentStart:" + orderId + ":" + userId + ":" + payMethod + ":" + money);
    }

    @Override
    public void setPayment(String orderId, String userId, String payMethod, float money) {
        AKLogUtil.d("ucPlugin:setPayment:" + orderId + ":" + userId + ":" + payMethod + ":" + money);
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId,
                                    String userId, float money, float rate, String payMethod, int price) {
        AKLogUtil.d("ucPlugin:setGamePaymentStart:" + time + ":" + orderId + ":" + userId + ":" + money);
    }

    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId,
                               String userId, float money, float rate, String payMethod, int price) {

        String flag = "1";
        try {
            // Unlike init, which uses mFlag, this rereads the preference on each call, so a flag
            // saved by initSuccessData during this run applies at once.
            SharedPreferences sp = x.app().getSharedPreferences("ucPluginConfig", Context.MODE_PRIVATE);
            flag = sp.getString("flag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With flag "2" the Gism pay event is skipped, but an SDK log entry is still sent with the
        // flag so the skip is recorded.
        if ("2".equals(flag)) {
            AKLogUtil.d("ucPlugin:setPayment -> flag: 2  不开启充值上报。");
            SortedMap<String, String> data = new TreeMap<>();
            data.put("payAmount", "6");
            data.put("flag", flag);
            EventUtil.uploadSDKEventLog("GismSDK.onPayEvent", data);
            return;
        }
        long productID = 0;
        try {
            // A product ID that is null or not a whole number leaves productID at 0; for example,
            // "gem_60" is sent as 0. payParam itself must be non-null.
            productID = Long.parseLong(payParam.getProductId());
        } catch (Exception e) {

        }
        // The amount sent is the constant 6 and the count is 1, independent of money and price.
        // The userId argument is passed as the money type.
        GismSDK.onEvent(GismEventBuilder.onPayEvent()
                .isPaySuccess(true)
                .payAmount(6f)
                .contentName(payParam.getProductName())
                .contentID(productID)
                .contentNum(1)
                .payChannelName("官方sdk")
                .moneyType(userId)
                .build());

        SortedMap<String, String> data = new TreeMap<>();
        data.put("payAmount", "6");
        data.put("flag", flag);
        EventUtil.uploadSDKEventLog("GismSDK.onPayEvent", data);

        AKLogUtil.d("ucPlugin:setPayment:" + time + ":" + orderId + ":" + userId + ":" + money);
    }
}
