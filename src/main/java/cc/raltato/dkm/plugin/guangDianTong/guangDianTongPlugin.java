/*
 * Reports game lifecycle, account, role and payment events to the GDTAction SDK and mirrors most
 * of them to the host's own event log through EventUtil. On initialization, a callback is
 * registered with the public plugin; it stores a server-sent on/off flag in the gdtConfig
 * preferences. initGDT then reads that flag once, in the main process only, and sets mToggle,
 * which gates most reporting calls. onResume and onStart share isGotoSetting to run a
 * READ_PHONE_STATE permission flow: START_APP is logged only once that permission is granted, and
 * a user who declines it is sent to the app's system settings page and reminded again on return.
 */
package cc.raltato.dkm.plugin.guangDianTong;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.EventUtil;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.plugin.IStatistics;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.util.PermissionUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class guangDianTongPlugin implements IStatistics {

    /**
     * Set only by initGDT, and only when tracking is enabled; if the platform config has no entry,
     * the value is "0".
     */
    private String mGDT_userActionSetId;
    private String mGDT_appSecretKey;
    /**
     * Starts true, so reporting calls made before initGDT runs, or in a process where initGDT
     * skips its body, still go through; only a stored flag of "0" turns it off.
     */
    private boolean mToggle = true;

    /**
     * Registered with AkPublicPlugin in initWithKeyAndChannelId; its initSuccessData callback is
     * the only writer of the gdtConfig "flag" that initGDT reads.
     */
    private IPublicPlugin publicPlugin = new IPublicPlugin() {

        @Override
        public void initSuccessData(JSONObject data) {
            super.initSuccessData(data);
            AKLogUtil.d("guangDianTong" + ":initSuccessData");

            SharedPreferences sp = null;
            String is_gdt_sdk = "1";
            try {
                sp = x.app().getSharedPreferences("gdtConfig", Context.MODE_PRIVATE);
                // A response without a "data" object, or without "is_gdt_sdk", leaves the flag at
                // "1", so tracking stays enabled unless the server explicitly sends "0".
                JSONObject dataJson = data.has("data") ? data.getJSONObject("data") : new JSONObject();
                is_gdt_sdk = dataJson.has("is_gdt_sdk") ? dataJson.getString("is_gdt_sdk") : "1";
                AKLogUtil.e("guangDianTong" + ":" + data.toString());
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("flag", is_gdt_sdk);
                edit.apply();
            } catch (Exception e) {
                e.printStackTrace();
                // If the preferences were opened but parsing failed, "1" is written so that a bad
                // response re-enables tracking rather than leaving an older "0" in place.
                if (sp != null) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("flag", "1");
                    edit.apply();
                }
            }
            AKLogUtil.e("guangDianTong" + ":is_gdt_sdk的值为：" + is_gdt_sdk);
        }

    };

    /**
     * Scans the running app processes for the given pid and returns that process's name, or ""
     * when no entry matches.
     */
    private String getProcessName(int pid) {
        String processName = "";
        ActivityManager am = (ActivityManager) x.app().getSystemService(Context.ACTIVITY_SERVICE);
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

    private void initGDT(Context context) {
        String processName = getProcessName(android.os.Process.myPid());
        // Runs setup only in the process whose name equals the package name, ignoring case, which
        // is the app's main process; other processes return without touching mToggle, which stays
        // true.
        if (!TextUtils.isEmpty(processName) && processName.equalsIgnoreCase(x.app().getPackageName())) {

            AKLogUtil.d("guangDianTong:initGDT");
            String flag = "1";
            // 是否使用广点通SDK
            try {
                SharedPreferences sp = x.app().getSharedPreferences("gdtConfig", Context.MODE_PRIVATE);
                // The flag is read once here, so a value stored later by initSuccessData takes
                // effect only the next time initGDT runs; a read failure keeps the default "1".
                flag = sp.getString("flag", "1");
            } catch (Exception e) {
            }

            if ("0".equals(flag)) {
                mToggle = false;
                AKLogUtil.d("guangDianTong:initGDT -> flag: 0");
                return;
            }

            mToggle = true;
            mGDT_userActionSetId = PlatformConfig.getInstance().getData("AK_GDTUserActionSetId", "0");
            mGDT_appSecretKey = PlatformConfig.getInstance().getData("AK_GDTAppSecretKey", "0");
            AKLogUtil.i("guangDianTong:initWithKeyAndChannelId" + " -> mGDT_userActionSetId:" + mGDT_userActionSetId + " mGDT_AppSecretKey:***");
            // After this call the SDK has the action set id and the secret key; the event log
            // below records the id but masks the key as "***".
            GDTAction.init(context, mGDT_userActionSetId, mGDT_appSecretKey);
            SortedMap<String,String> params = new TreeMap<>();
            params.put("mGDT_userActionSetId",mGDT_userActionSetId);
            params.put("mGDT_AppSecretKey","***");
            EventUtil.uploadSDKEventLog("GDTAction.init",params);
        }
    }
    /**
     * True while the user has been sent to the settings page to grant READ_PHONE_STATE; set in the
     * denial callback in onResume, and cleared once the permission is seen as granted.
     */
    private boolean isGotoSetting = false;
    @Override
    public void initWithKeyAndChannelId(Context context, String appid, String channelId) {
        AKLogUtil.d("guangDianTong:initWithKeyAndChannelId");
        // The callback is registered before initGDT so that the server flag can be stored for
        // later runs even when this run disables tracking.
        AkPublicPlugin.getInstance().addPlugin(publicPlugin);
        initGDT(context);
    }

    public guangDianTongPlugin(Activity activity) {
    }


    public guangDianTongPlugin() {
    }

    /**
     * Opens the system page with this app's details so the user can grant permissions;
     * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context. API 9 and above use the
     * APPLICATION_DETAILS_SETTINGS action with a package: URI, while older releases address the
     * InstalledAppDetails activity directly.
     */
    public static void toAppSetting(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    @Override
    public void exitSdk() {
        AKLogUtil.d("guangDianTong" + ":exitSdk:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }


    @Override
    public void onStart() {
        // Runs even when mToggle is false, since it only looks at isGotoSetting, which is set only
        // from onResume's tracking branch.
        if (!PermissionUtils.checkPermission(x.app(), "android.permission.READ_PHONE_STATE")) {
            // 从设置页返回后仍未授权，再次引导
            if (isGotoSetting) {
                Activity activity = AkSDK.getInstance().getActivity();
                if (activity != null) {
                    toAppSetting(activity);
                    Toast.makeText(activity, "亲爱的玩家，强烈建议您打开“电话状态”权限！否则会出现无法登陆游戏的问题！", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (isGotoSetting) {
                // Records that the permission was granted after a trip to the settings page,
                // before the flag is cleared.
                EventUtil.uploadSDKEventLog("GDTAction.logAction_ActionType.START_APP_GoSetting", null);
            }
            isGotoSetting = false;
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        AKLogUtil.d("guangDianTong:onResume");
        if (mToggle) {
            final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
            // START_APP is logged only when READ_PHONE_STATE is already granted, with
            // length_of_stay fixed at 1; otherwise it waits for a later onResume in which the
            // check passes.
            if (PermissionUtils.checkPermission(x.app(), READ_PHONE_STATE)) {
                JSONObject actionParam = new JSONObject();
                try {
                    actionParam.put("length_of_stay", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GDTAction.logAction("START_APP", actionParam);
                AKLogUtil.d("guangDianTong:GDTAction.logAction(ActionType.START_APP);");
                isGotoSetting = false;
                EventUtil.uploadSDKEventLog("GDTAction.logAction_ActionType.START_APP", null);
                AKLogUtil.e("GDTAction.logAction_ActionType.START_APP");
            } else {
                AKLogUtil.d("guangDianTong:onResume -> not READ_PHONE_STATE permission;");
                final Activity activity = AkSDK.getInstance().getActivity();
                // The prompt is skipped while isGotoSetting is true, so returning from settings
                // without granting is handled by onStart rather than by prompting again here.
                if (activity != null && !isGotoSetting) {
                    PermissionUtils.checkPermission(activity, READ_PHONE_STATE, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {

                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            toAppSetting(activity);
                            isGotoSetting = true;
                            Toast.makeText(activity, "亲爱的玩家，强烈建议您打开“电话状态”权限！否则会出现无法登陆游戏的问题！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            AKLogUtil.d("guangDianTong:onResume -> not READ_PHONE_STATE permission;");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setPayment(String orderId, String userId, String payMethod, float money) {
        AKLogUtil.d("guangDianTong" + ":setPayment:" + orderId + ":" + userId + ":" + payMethod + ":" + money);
    }

    @Override
    public void setGamePayment(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId, String userId, float money, float rate, String payMethod, int price) {
        AKLogUtil.d("guangDianTong" + ":setPayment:" + time + ":" + orderId + ":" + userId + ":" + money);
        AKLogUtil.d("setGamePayment payParam:-> " + payParam);
        // 价格换算为分
        float priceInFen = 100 * payParam.getPrice();
        if (mToggle) {
            JSONObject actionParam = new JSONObject();
            try {
                actionParam.put("value", "" + Math.round(priceInFen));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // PURCHASE carries only the amount in fen; the order and user ids appear only in the
            // debug log above.
            GDTAction.logAction("PURCHASE", actionParam);
            AKLogUtil.d("guangDianTong:GDTAction.logAction(ActionType.PURCHASE,actionParam);");
            SortedMap<String,String> params = new TreeMap<>();
            params.put("value", "" + Math.round(priceInFen));
            // The rounding applies before the division, so this is integer division back to whole
            // yuan. For example, 600 / 100 = 6 and 650 / 100 = 6.
            params.put("ext1", "" + Math.round(priceInFen) / 100);
            EventUtil.trackEventForParam("GDTAction.logAction_ActionType.PURCHASE",params);
        }
    }

    @Override
    public void setGamePaymentStart(AkRoleParam roleParam, AkPayParam payParam, String time, String orderId, String userId, float money, float rate, String payMethod, int price) {

        if (mToggle) {
            // Reports a checkout of quantity 1 in CNY, with the product that payParam names.
            ActionUtils.onCheckout(payParam.getProductDesc(), payParam.getProductName(), payParam.getProductId(), 1, false, payParam.getProductName(), "CNY", true);
            EventUtil.uploadSDKEventLog("ActionUtils.onCheckout", null);
        }
        AKLogUtil.d("guangDianTong" + ":setGamePaymentStart:" + time + ":" + orderId + ":" + userId + ":" + money);
    }

    @Override
    public void setPaymentStart(String orderId, String userId, String payMethod, float money) {
        AKLogUtil.d("guangDianTong" + ":setPaymentStart:" + orderId + ":" + userId + ":" + payMethod + ":" + money);
    }

    @Override
    public void setRegisterWithAccountID(String accountId) {
        AKLogUtil.d("guangDianTong" + ":setRegisterWithAccountID:" + accountId);
        if (mToggle) {
            // REGISTER is logged with no parameters; the accountId goes only to the host's own
            // event log below.
            GDTAction.logAction("REGISTER");
            AKLogUtil.d("GDTAction.logAction(ActionType.REGISTER);");
            SortedMap<String,String> params = new TreeMap<>();
            params.put("accountId",accountId);
            EventUtil.uploadSDKEventLog("GDTAction.logAction_ActionType.REGISTER",params);
        }
    }

    @Override
    public void setLoginSuccessBusiness(String accountId) {
        if (mToggle) {
            // The unique user id is set before onLogin, so the login event and any later actions
            // are reported after accountId has been passed to the SDK.
            GDTAction.setUserUniqueId(accountId);
            ActionUtils.onLogin("官方sdk", true);
            SortedMap<String,String> params = new TreeMap<>();
            params.put("accountId",accountId);
            EventUtil.uploadSDKEventLog("ActionUtils.onLogin",params);
        }
        AKLogUtil.d("guangDianTong" + ":setLoginSuccessBusiness:" + accountId);
    }

    @Override
    public void onLoginBtn(String accountId) {
    }

    @Override
    public void onRegisterBtn(String accountId) {

    }

    @Override
    public void onRegisterInter(String accountId) {
    }

    @Override
    public void onLoginInter(String accountId) {
    }

    @Override
    public void setGameEvent(AkRoleParam roleInfo, String eventType) {
        AKLogUtil.d("toutiaoPlugin" + ":setGameEvent:" + eventType);
        // Only "createRole" and "roleUpLevel" are reported; any other eventType is only logged.
        if ("createRole".equals(eventType)) {
            ActionUtils.onCreateRole(roleInfo.getRoleName());
            SortedMap<String,String> params = new TreeMap<>();
            params.put("setGameEvent_name",roleInfo.getRoleName());
            EventUtil.uploadSDKEventLog("ActionUtils.onCreateRole",params);
        } else if ("roleUpLevel".equals(eventType)) {
            ActionUtils.onUpdateLevel(roleInfo.getRoleLevel());
            SortedMap<String,String> params = new TreeMap<>();
            // The level is uploaded as a string, for example level 12 becomes "12".
            params.put("setGameEvent_roleLevel",roleInfo.getRoleLevel()+"");
            EventUtil.uploadSDKEventLog("ActionUtils.onUpdateLevel",params);
        }
    }

    @Override
    public void setEvent(String eventCode) {
        AKLogUtil.d("guangDianTong" + ":setEvent");
    }
}
