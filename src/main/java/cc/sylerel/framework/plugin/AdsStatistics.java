/*
 * Routes game lifecycle and business events (start, register, login, role creation and level-up,
 * checkout, purchase) to one ad-attribution SDK, chosen by the platform key in `type`. Every
 * public method branches on that key ("GDT", "uc", "kuaishou" or "toutiao"), calls the matching
 * SDK, and mirrors most reports into `EventUtil` log entries stored in sorted maps. `initAD` must
 * run first: it stores the context and starts the "GDT" and "uc" SDKs. `onCreate` then calls
 * `getPermissions`, and every permission outcome starts the "uc", "kuaishou" or "toutiao"
 * integration, which fills fields such as `mAid` that later report methods check. `onResume` and
 * `onStart` share the `isGotoSetting` flag to send a "GDT" user to the app's settings page until
 * the phone-state permission is granted.
 */
package cc.sylerel.framework.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.permissions.PermissionCallback;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.DeviceUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.obbenex.sdk.util.PermissionUtils;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.callback.onOaidGetCallback;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.Calendar;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接第三方SDK数据上报统计
 *
 */

public class AdsStatistics {
    /**
     * Monitor object for `getInstance`'s double-checked creation; it guards nothing else.
     */
    private static byte[] lock = new byte[]{};
    /**
     * Copied once from `AkSDKConfig.AK_AD_TYPE` in the constructor. Any value other than the four
     * keys the methods test makes the calls do little beyond their trailing debug log.
     */
    String type = "";
    /**
     * Stored by `initAD` and passed to `TurboAgent` and `AppLog` initialization from
     * `getPermissions`. It stays null unless `initAD` ran before `onCreate`.
     */
    Context myContext;

    /**
     * Set only by the "uc" branch of `initAD`, together with `mChannelId` and `name`.
     * `initUcPlugin`'s OAID callback copies all three into its log entry.
     */
    private String mAppId;

    private String mChannelId;

    private String name;

    /**
     * Set when `onResume` has sent the user to app settings after a phone-state refusal. While it
     * is true, `onResume` stops asking again and `onStart` keeps reopening settings. The first
     * `onStart` or `onResume` that finds the permission granted clears it.
     */
    private boolean isGotoSetting = false;

    private final String OPEN = "1";

    /**
     * Device identifier refreshed on each `getPermissions` outcome; it is only written to the
     * debug log.
     */
    private String uuid;
    private String mKuaiShouAppId;  //快手后台获取的APPID
    private String mKuaiShouAppName; //快手后台获取的APPName

    private String mAppChannel; //取包名作为渠道号

    /**
     * Constant "1" copied into the "flag" key of the "uc" log entries.
     */
    private String mFlag = "1";  //uc上报使用的标记

    /**
     * Filled by `initTouTiao` from AK_TouTiaoID with default "0". Every "toutiao" report checks
     * that it is non-empty and parses (through `Integer.valueOf`) to a non-zero number before
     * sending or logging. The value therefore has to be a decimal integer string.
     */
    private String mAid;//头条
    private String mChannel;//头条

    /**
     * Read in `initAD` from PlatformConfig with default "0" and handed straight to
     * `GDTAction.init`.
     */
    private String mGDT_userActionSetId;
    private String mGDT_appSecretKey;

    private String mOAID;

    String initChannelFirstInstall = "";
    String initSuccessFirstInstall = "";

    private static AdsStatistics instance;

    /**
     * Creates the shared instance lazily. The second null check inside the lock keeps two threads
     * that both saw null from building two instances.
     */
    public static AdsStatistics getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdsStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * The platform key is read here only, so a later change to `AkSDKConfig.AK_AD_TYPE` does not
     * reach an instance that already exists.
     */
    public AdsStatistics() {
        type = AkSDKConfig.AK_AD_TYPE;
    }

    /**
     * For "GDT" and "uc", reads the SDK ids from PlatformConfig and initializes that SDK
     * immediately. For "kuaishou" and "toutiao", it only stores the context, since
     * `getPermissions` starts those SDKs later.
     */
    public void initAD(Context context, String userActionSetId, String appSecretKey) {
        myContext = context;
        if ("GDT".equals(type)) {
            mGDT_userActionSetId = PlatformConfig.getInstance().getData("AK_GDTUserActionSetId", "0");
            mGDT_appSecretKey = PlatformConfig.getInstance().getData("AK_GDTAppSecretKey", "0");
            AKLogUtil.i("guangDianTong:initWithKeyAndChannelId -> mGDT_userActionSetId:" + mGDT_userActionSetId);
            GDTAction.init(myContext, mGDT_userActionSetId, mGDT_appSecretKey);
            // A TreeMap keeps the log entry's keys in sorted order. The same pattern is used for
            // every `EventUtil` upload in this class.
            SortedMap<String, String> data = new TreeMap<String, String>();
            data.put("mGDT_userActionSetId", mGDT_userActionSetId);
            data.put("mGDT_AppSecretKey", mGDT_appSecretKey);
            EventUtil.uploadSDKEventLog("GDTAction.init", data);
            AKLogUtil.d("guangDianTong:initGDT");
        } else if ("uc".equals(type)) {
            mAppId = PlatformConfig.getInstance().getData("AK_UC_SDK_ID", "");
            mChannelId = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");
            name = PlatformConfig.getInstance().getData("AK_GAMENAME", "");
            // The game name is lowercased before it goes to `GismConfig`, so "MyGame" and "mygame"
            // are reported alike.
            name = name.toLowerCase();

            // The SDK gets the application context from `x.app()` rather than the context passed
            // to `initAD`.
            GismSDK.init(GismConfig.newBuilder(x.app())
                    .appID(mAppId)
                    .appName(name)
                    .appChannel(mChannelId)
                    .build());
        }
    }

    public void exitSdk() {
        if ("GDT".equals(type)) {
            AKLogUtil.d("guangDianTong:exitSdk:");
        } else if ("uc".equals(type)) {
            // Only the "uc" integration notifies its SDK on exit; the other keys just log.
            GismSDK.onExitApp();
            EventUtil.uploadSDKEventLog("GismSDK.onExitApp", new TreeMap<String, String>());
            AKLogUtil.d("GismSDK.onExitApp");
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
            AKLogUtil.d("toutiaoPlugin:exitSdk:");
        }
        AKLogUtil.d("ADStatistics:exitSdk");
    }

    /**
     * Every known key requests permissions through `getPermissions`. For "uc", "kuaishou" and
     * "toutiao", that request is what finally initializes their SDK. For "GDT", the permission
     * outcome starts nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
        //进入游戏activity
        if ("GDT".equals(type)) {
            //申请权限
            getPermissions();
            AKLogUtil.d("ADStatistics onCreate", "Guangdiantong");
        } else if ("uc".equals(type)) {
            getPermissions();
            AKLogUtil.d("ucPlugin:onCreate:");
        } else if ("kuaishou".equals(type)) {
            getPermissions();
            AKLogUtil.d("ADStatistics onCreate", "KuaiShouPlugin:onCreate -> initKuaiShou");
        } else if ("toutiao".equals(type)) {
            getPermissions();
            AKLogUtil.d("toutiaoPlugin:onCreate -> initTouTiao");
        }
        AKLogUtil.d("ADStatistics:onCreate");
    }

    public void onRestart() {
        if ("GDT".equals(type)) {
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
        AKLogUtil.d("ADStatistics:onRestart");
    }

    public void onStart() {
        if ("GDT".equals(type)) {
            // When returning to the foreground without phone-state permission after an earlier
            // settings visit, settings are opened again with a toast. If `AkSDK` has no activity,
            // the method returns before its trailing log.
            if (!PermissionUtils.checkPermission(x.app(), Manifest.permission.READ_PHONE_STATE)) {
                if (isGotoSetting) {
                    final Activity activity = AkSDK.getInstance().getActivity();
                    if (activity == null) {
                        return;
                    }
                    toAppSetting(activity);
                    Toast.makeText(activity, "亲爱的玩家，强烈建议您打开“电话状态”权限！否则会出现无法登陆游戏的问题！", Toast.LENGTH_LONG).show();
                }
            } else {
                // Permission now granted: if the user came back from settings, that return is
                // logged once, and clearing the flag keeps it from being logged again.
                if (isGotoSetting) {
                    EventUtil.uploadSDKEventLog("GDTAction.logAction_ActionType.START_APP_GoSetting", null);
                }
                isGotoSetting = false;
            }
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
        AKLogUtil.d("ADStatistics:onStart");
    }

    public void onResume() {
        if ("GDT".equals(type)) {
            // With phone-state permission, every resume reports `START_APP` with `length_of_stay`
            // 1 and clears the settings flag.
            if (PermissionUtils.checkPermission(x.app(), Manifest.permission.READ_PHONE_STATE)) {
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
                // Without permission, the dialog is skipped when there is no activity or a
                // settings visit is already pending, so the user is not asked twice.
                final Activity activity = AkSDK.getInstance().getActivity();
                if (activity == null || isGotoSetting) {
                    return;
                }
                // Of the three callbacks, only an earlier plain refusal leads to the settings page
                // and sets `isGotoSetting`; "don't ask again" only logs.
                PermissionUtils.checkPermission(activity, Manifest.permission.READ_PHONE_STATE, new PermissionUtils.PermissionCheckCallBack() {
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
        } else if ("uc".equals(type)) {
            AKLogUtil.d("ucPlugin:onResume:");
        } else if ("kuaishou".equals(type)) {
            AKLogUtil.d("ADStatistics", "KuaiShouPlugin:onResume -> initKuaiShou");
            // `TurboAgent` receives the current `AkSDK` activity on resume, paired with
            // `onPagePause` in `onPause`.
            TurboAgent.onPageResume(AkSDK.getInstance().getActivity());
            EventUtil.uploadSDKEventLog("TurboAgent.onPageResume", new TreeMap<String, String>());
            AKLogUtil.d("onResume -> TurboAgent.onPageResume");
        } else if ("toutiao".equals(type)) {
            AKLogUtil.d("toutiaoPlugin:onResume -> initTouTiao");
        }
        AKLogUtil.d("ADStatistics:onResume");
    }

    public void onPause() {
        if ("GDT".equals(type)) {
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
            // Mirror of the `onPageResume` call in `onResume`, so each foreground period is
            // bracketed for the "kuaishou" SDK.
            TurboAgent.onPagePause(AkSDK.getInstance().getActivity());
            EventUtil.uploadSDKEventLog("TurboAgent.onPagePause", new TreeMap<String, String>());
            AKLogUtil.d("onPagePause -> TurboAgent.onPagePause");
        } else if ("toutiao".equals(type)) {
            AKLogUtil.d("toutiaoPlugin:onPause -> initTouTiao");
        }
        AKLogUtil.d("ADStatistics:onPause");
    }

    public void onStop() {
        if ("GDT".equals(type)) {
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
        AKLogUtil.d("ADStatistics:onStop");
    }

    public void onDestroy() {
        if ("GDT".equals(type)) {
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
        AKLogUtil.d("ADStatistics:onDestroy");
    }

    /**
     * Reports a successful registration to the active SDK. `type_str` only picks the log event
     * suffix. For example, "phone" under "GDT" logs
     * "GDTAction.logAction_ActionType.REGISTER.phone", and any value other than "visitors" or
     * "phone" logs the bare name.
     */
    public void setRegisterWithAccountID(String userId, String type_str) {
        if ("GDT".equals(type)) {
            GDTAction.logAction("REGISTER");
            SortedMap<String, String> data_ = new TreeMap<String, String>();
            data_.put("accountId", userId);
            if ("visitors".equals(type_str)) {
                EventUtil.uploadSDKEventLog("GDTAction.logAction_ActionType.REGISTER.visitors", data_);
            } else if ("phone".equals(type_str)) {
                EventUtil.uploadSDKEventLog("GDTAction.logAction_ActionType.REGISTER.phone", data_);
            } else {
                EventUtil.uploadSDKEventLog("GDTAction.logAction_ActionType.REGISTER", data_);
            }
            AKLogUtil.d("GDTAction.logAction(ActionType.REGISTER);");
        } else if ("uc".equals(type)) {
            //GismEventBuilder.onEvent 统计事件
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent().isRegisterSuccess(true)
                    // 注册成功
                    .registerType("官方sdk")  // 注册类型
                    .build());

            // The account id goes only into the local log entry; the `GismSDK` event above carries
            // just success and a fixed register type.
            SortedMap<String, String> data_ = new TreeMap<String, String>();
            data_.put("accountId", userId);
            if ("visitors".equals(type_str)) {
                EventUtil.uploadSDKEventLog("GismSDK.onRegisterEvent.visitors", data_);
            } else if ("phone".equals(type_str)) {
                EventUtil.uploadSDKEventLog("GismSDK.onRegisterEvent.phone", data_);
            } else {
                EventUtil.uploadSDKEventLog("GismSDK.onRegisterEvent", data_);
            }
            AKLogUtil.d("GismSDK.onEvent");
        } else if ("kuaishou".equals(type)) {
            //快手注册事件
            TurboAgent.onRegister();

            // The "kuaishou" log entry is left empty; `userId` appears only in the debug line
            // below.
            TreeMap<String, String> data_kuai = new TreeMap<String, String>();
            if ("visitors".equals(type_str)) {
                EventUtil.uploadSDKEventLog("TurboAgent.onRegister.visitors", data_kuai);
            } else if ("phone".equals(type_str)) {
                EventUtil.uploadSDKEventLog("TurboAgent.onRegister.phone", data_kuai);
            } else {
                EventUtil.uploadSDKEventLog("TurboAgent.onRegister", data_kuai);
            }
            AKLogUtil.d("ADStatistics", "TurboAgent.onRegister,accountId:" + userId);
        } else if ("toutiao".equals(type)) {
            // Both the SDK call and its log entry depend on `mAid`. If it is "0", only the
            // trailing debug line runs.
            if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
                //参1:注册账号类型
                //参2:是否注册成功
                GameReportHelper.onEventRegister("官方sdk", true);

                TreeMap<String, String> data_toutiao = new TreeMap<String, String>();
                data_toutiao.put("accountId", userId);
                if ("visitors".equals(type_str)) {
                    EventUtil.uploadSDKEventLog("GameReportHelper.onEventRegister.visitors", data_toutiao);
                } else if ("phone".equals(type_str)) {
                    EventUtil.uploadSDKEventLog("GameReportHelper.onEventRegister.phone", data_toutiao);
                } else {
                    EventUtil.uploadSDKEventLog("GameReportHelper.onEventRegister", data_toutiao);
                }
                AKLogUtil.d("GameReportHelper.onEventRegister");
            }
            AKLogUtil.d("toutiaoPlugin:setRegisterWithAccountID:" + userId);
        }
    }

    /**
     * Sends login to the active SDK. "GDT" also binds `userId` as the unique user id before
     * reporting login, and "toutiao" reports only when `mAid` is set and non-zero.
     */
    public void setLoginSuccessBusiness(String userId) {
        if ("GDT".equals(type)) {
            // 用户uuid
            GDTAction.setUserUniqueId(userId);
            ActionUtils.onLogin("官方sdk", true);

            SortedMap<String, String> data_ = new TreeMap<String, String>();
            data_.put("accountId", userId);
            EventUtil.uploadSDKEventLog("ActionUtils.onLogin", data_);
            AKLogUtil.d("GDTAction.setUserUniqueId");
            AKLogUtil.d("guangDianTong:setLoginSuccessBusiness:" + userId);
        } else if ("uc".equals(type)) {
            AKLogUtil.d("ucPlugin:setLoginSuccessBusiness:" + userId);
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
            // The same `mAid` gate as registration applies, so a "toutiao" build without
            // AK_TouTiaoID reports no login.
            if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
                //参1:登录账号类型
                //参2:是否登录成功
                GameReportHelper.onEventLogin("官方sdk", true);

                TreeMap<String, String> data_toutiao = new TreeMap<String, String>();
                data_toutiao.put("accountId", userId);
                EventUtil.uploadSDKEventLog("GameReportHelper.onEventLogin", data_toutiao);
            }
            AKLogUtil.d("toutiaoPlugin:setLoginSuccessBusiness:" + userId);
        }
    }

    /**
     * Nothing is sent to any SDK here; the arguments only appear in debug logs. Payment start is
     * reported through `setGamePaymentStart` instead.
     */
    public void setPaymentStart(String type_str1, String type_str2, String key1, float key2) {
        if ("GDT".equals(type)) {
            AKLogUtil.d("guangDianTong:setPaymentStart:" + type_str1 + ":" + type_str2 + ":" + key1 + ":" + key2);
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
        AKLogUtil.d("ADStatistics:setPaymentStart:" + type_str1 + ":" + type_str2 + ":" + key1 + ":" + key2);
    }

    /**
     * Like `setPaymentStart`, this only logs. Purchases reach the SDKs through `setGamePayment`.
     */
    public void setPayment(String type_str1, String type_str2, String key1, float key2) {
        if ("GDT".equals(type)) {
            AKLogUtil.d("guangDianTong:setPayment:" + type_str1 + ":" + type_str2 + ":" + key1 + ":" + key2);
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
        AKLogUtil.d("ADStatistics:setPayment:" + type_str1 + ":" + type_str2 + ":" + key1 + ":" + key2);
    }

    /**
     * Logs the event name only; no SDK receives it.
     */
    public void setEvent(String name) {
        if ("GDT".equals(type)) {
            AKLogUtil.d("guangDianTong:setEvent");
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
        AKLogUtil.d("ADStatistics:setEvent:" + name);
    }

    /**
     * Handles only the names "createRole" and "roleUpLevel". Any other name sends nothing, and the
     * "GDT" branch still writes its trailing debug line.
     */
    public void setGameEvent(AkRoleParam roleParams, String name) {
        if ("GDT".equals(type)) {
            if ("createRole".equals(name)) {
                //createRole 角色行为落地
                ActionUtils.onCreateRole(roleParams.getRoleName());
                SortedMap<String, String> data_ = new TreeMap<String, String>();
                data_.put("setGameEvent_name", roleParams.getRoleName());
                EventUtil.uploadSDKEventLog("ActionUtils.onCreateRole", data_);
                AKLogUtil.e("ActionUtils.onCreateRole");
            } else if ("roleUpLevel".equals(name)) {
                //roleUpLevel 角色升级
                ActionUtils.onUpdateLevel(roleParams.getRoleLevel());

                SortedMap<String, String> data_ = new TreeMap<String, String>();
                data_.put("setGameEvent_roleLevel", roleParams.getRoleLevel() + "");
                EventUtil.uploadSDKEventLog("ActionUtils.onUpdateLevel", data_);
                AKLogUtil.e("ActionUtils.onCreateRole");
            }
            AKLogUtil.d("ActionUtils.onUpdateLevel");
        } else if ("uc".equals(type)) {
            // "uc" role creation sends an event without role details, while level-up passes the
            // role level to the builder.
            if ("createRole".equals(name)) {
                GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());

                EventUtil.uploadSDKEventLog("GismSDK.createRole", null);
                AKLogUtil.e("GismEventBuilder.onRoleEVent");
            } else if ("roleUpLevel".equals(name)) {
                GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(roleParams.getRoleLevel()).build());
                SortedMap<String, String> data_ = new TreeMap<String, String>();
                data_.put("level", roleParams.getRoleLevel() + "");
                EventUtil.uploadSDKEventLog("GismSDK.roleUpLevel", data_);
                AKLogUtil.e("GismEventBuilder.onUpgradeEvent");
            }

        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
            AKLogUtil.d("toutiaoPlugin:setGameEvent:" + name);
            //createRole 角色行为落地
            if ("createRole".equals(name)) {
                JSONObject getdata = new JSONObject();
                try {
                    getdata.put("gamerole_id", roleParams.getRoleId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The role id goes to `GameReportHelper` only when `mAid` is set and non-zero; the
                // JSON object built above is filled whatever `mAid` holds.
                if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
                    TreeMap<String, String> data = new TreeMap<String, String>();
                    data.put("roleId()", roleParams.getRoleId());
                    data.put("eventName", name);

                    //创建角色--埋点，值为角色ID
                    GameReportHelper.onEventCreateGameRole(roleParams.getRoleId());

                    EventUtil.uploadSDKEventLog("GameReportHelper.onEventCreateGameRole", data);
                    AKLogUtil.e("GameReportHelper.onEventCreateGameRole");
                }

            } else if ("roleUpLevel".equals(name)) {
                // Same `mAid` gate as role creation. The level is sent as the role's level value
                // and logged as its string form.
                if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
                    TreeMap<String, String> data = new TreeMap<String, String>();
                    data.put("updateLevel", roleParams.getRoleLevel() + "");
                    data.put("eventName", name);

                    //升级角色--埋点，值为角色等级
                    GameReportHelper.onEventUpdateLevel(roleParams.getRoleLevel());

                    EventUtil.uploadSDKEventLog("GameReportHelper.onEventUpdateLevel", data);
                    AKLogUtil.e(" GameReportHelper.onEventUpdateLevel");
                }
            }
        }
    }

    /**
     * Reports a completed purchase to the active SDK. Of the extra parameters, "uc" uses only
     * `key1` as currency, and the `price` argument matters only for "toutiao", where it is
     * overwritten.
     */
    public void setGamePayment(AkRoleParam roleParams, AkPayParam payParams, String type_str1, String type_str2, String key1, float key2, float key3, String key4, int price) {
        if ("GDT".equals(type)) {
            // Price is converted to cents. For example, 6.5 gives 650, sent as "650"; `ext1`
            // divides the truncated int by 100 with integer division, giving "6".
            float totalAmountCENTS = payParams.getPrice() * 100;
            JSONObject actionParam = new JSONObject();
            try {
                actionParam.put("value", (int) totalAmountCENTS + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GDTAction.logAction("PURCHASE", actionParam);
            SortedMap<String, String> data_ = new TreeMap<String, String>();
            data_.put("value", (int) totalAmountCENTS + "");
            data_.put("ext1", (int) totalAmountCENTS / 100 + "");
            EventUtil.trackEventForParam("GDTAction.logAction_ActionType.PURCHASE", data_);
            AKLogUtil.d("guangDianTong:GDTAction.logAction(ActionType.PURCHASE,actionParam);");
        } else if ("uc".equals(type)) {
            long payId = 0;
            // A product id that is not a plain long leaves `payId` at 0 instead of failing the
            // report.
            try {
                payId = Long.parseLong(payParams.getProductId());
            } catch (Exception e) {

            }
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .isPaySuccess(true) // true表示支付成功，false表示支付失败
                    .payAmount(6) //支付金额，不能为负数
                    .contentName(payParams.getProductName())   //支付的商品名称
                    .contentID(payId)  //支付的商品id
                    .contentNum(1) // 购买的商品数量
                    .payChannelName("官方sdk") //支付渠道
                    .moneyType(key1)  // 货币币种
                    .build());
            SortedMap<String, String> data_ = new TreeMap<String, String>();
            data_.put("payAmount", "6");
            data_.put("flag", mFlag);
            EventUtil.uploadSDKEventLog("GismSDK.onPayEvent", data_);
            AKLogUtil.e("GismSDK.onPayEvent");
            AKLogUtil.d("ucPlugin:setPayment:" + type_str1 + ":" + type_str2 + ":" + key1 + ":" + key2);
        } else if ("kuaishou".equals(type)) {
            //付款金额，回传参数为单次付款金额
            TurboAgent.onPay(payParams.getPrice());
            // "kuaishou" is sent the single payment's price as given, without unit conversion.
            AKLogUtil.d("adsStatistics", "TurboAgent.onPay,price:" + payParams.getPrice());
            SortedMap<String, String> data_kuai = new TreeMap<String, String>();
            data_kuai.put("ext1", payParams.getPrice() + "");
            EventUtil.trackEventForParam("TurboAgent.onPay", data_kuai);
            AKLogUtil.e("TurboAgent.onPay");
        } else if ("toutiao".equals(type)) {
            // "toutiao" reporting is steered by the private "toutiaoConfig" preferences. Any
            // failure to read them, including a missing activity, falls back to report "1",
            // realAmount "0", day2NotUpload "0" and threshold "10".
            Activity currentActivity = AkSDK.getInstance().getActivity();
            String toutiaoIsReport = "1";// 0否，1是
            String realAmount = "0";// 0否，1是
            String toutiaoDay2NotUpload = "0";// 0否，1是
            String toutiaoDay2Money = "10";// 单位元
            try {
                SharedPreferences sharedPreferences = currentActivity.getSharedPreferences("toutiaoConfig", Context.MODE_PRIVATE);
                toutiaoIsReport = sharedPreferences.getString("flag", "1");
                realAmount = sharedPreferences.getString("realAmount", "0");
                toutiaoDay2NotUpload = sharedPreferences.getString("day2NotUpload", "0");
                toutiaoDay2Money = sharedPreferences.getString("toutiaoDay2Money", "10");

            } catch (Exception e) {
                e.printStackTrace();
                toutiaoIsReport = "1";
                realAmount = "0";
                toutiaoDay2NotUpload = "0";
                toutiaoDay2Money = "10";
            }

            // With realAmount "1", the reported price is the real price truncated to an int (6.9
            // becomes 6); otherwise every purchase is reported as 6.
            if ("1".equals(realAmount)) {
                price = (int) payParams.getPrice();
            } else {
                price = 6;
            }

            // With day2NotUpload "1", a purchase is reported only if it exceeds the threshold and
            // the app's recorded first-launch time falls on today. Otherwise nothing is sent.
            if ("1".equals(toutiaoDay2NotUpload)) {
                // This branch always reports the real truncated price, even when realAmount is
                // "0".
                int priceI = (int) payParams.getPrice();

                //首次安装时间
                long initTimeMillisL = 0;
                // A missing or unparsable `initTimeMillis` leaves 0, which the check below treats
                // as "not installed today", so the purchase is skipped.
                String initTimeMillisStr = SharePreferencesHelper.getInstance()
                        .getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "initTimeMillis", "");
                if (!StringUtil.isEmpty(initTimeMillisStr)) {
                    try {
                        initTimeMillisL = Long.parseLong(initTimeMillisStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A non-numeric `toutiaoDay2Money` keeps the default threshold of 10 yuan.
                int toutiaoDay2MoneyI = 10;
                try {
                    toutiaoDay2MoneyI = Integer.parseInt(toutiaoDay2Money);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long toDayZero = 0;// 今天凌晨时间
                long tomorrowZero = 0;// 明天凌晨时间
                boolean toDayInitFlag = false;
                {
                    Calendar calendarNow = Calendar.getInstance();
                    long diffTimeMillis = calendarNow.getTimeInMillis();
                    // Today's midnight is found by flooring the local time (epoch time plus the
                    // zone's current offset) to a whole day and then subtracting the offset again.
                    // Example: at UTC+8 (offset 28800000 ms), a moment at 01:00 local is 17:00 UTC
                    // of the day before; adding 8 h gives 01:00, which floors to 00:00 local of the
                    // same local day.
                    toDayZero = (diffTimeMillis + TimeZone.getDefault().getOffset(diffTimeMillis)) / 86400000L * 86400000L - TimeZone.getDefault().getOffset(diffTimeMillis);
                    // Tomorrow's local midnight is today's midnight plus exactly 86400000 ms.
                    tomorrowZero = (diffTimeMillis + TimeZone.getDefault().getOffset(diffTimeMillis)) / 86400000L * 86400000L - TimeZone.getDefault().getOffset(diffTimeMillis) + 86400000L;
                    // Both bounds are strict. With today's midnight at T, a first launch at
                    // T+3600000 counts as today, but one at exactly T does not.
                    if (initTimeMillisL != 0 && initTimeMillisL > toDayZero && initTimeMillisL < tomorrowZero) {
                        toDayInitFlag = true;
                    }
                    AKLogUtil.d("toutiaoPlugin:setPayment -> initTimeMillisL:" + initTimeMillisL);
                    AKLogUtil.d("toutiaoPlugin:setPayment -> toDayZero:" + toDayZero);
                    AKLogUtil.d("toutiaoPlugin:setPayment -> tomorrowZero:" + tomorrowZero);
                    AKLogUtil.d("toutiaoPlugin:setPayment -> toDayInitFlag:" + toDayInitFlag);
                    AKLogUtil.d("toutiaoPlugin:setPayment -> toutiaoDay2MoneyI:" + toutiaoDay2MoneyI);
                }
                // With threshold 10: a 30-yuan purchase on install day is reported; 10 yuan, or
                // any amount on a later day, is not.
                if (priceI > toutiaoDay2MoneyI && toDayInitFlag) {
                    AKLogUtil.d("toutiaoPlugin:setPayment  return -> price >=:" + toutiaoDay2MoneyI);

                    //头条付款埋点
                    AKLogUtil.d("toutiaoPlugin:toutiaoSetPurchase");
                    toutiaoSetPurchase(payParams, type_str1, type_str2, key1, key2, toutiaoIsReport, realAmount, toutiaoDay2NotUpload, priceI);
                } else {
                    AKLogUtil.d("toutiaoPlugin:toutiaoSetPurchase return");
                }

            } else {
                // Without the day-two rule, every purchase is reported, using the price chosen by
                // realAmount.
                AKLogUtil.d("toutiaoPlugin:toutiaoSetPurchase");
                //头条付款埋点
                toutiaoSetPurchase(payParams, type_str1, type_str2, key1, key2, toutiaoIsReport, realAmount, toutiaoDay2NotUpload, price);
            }
        }
    }


    /**
     * Only "GDT" reports checkout, with quantity 1, currency "CNY" and the product name and
     * description from `payParams`.
     */
    public void setGamePaymentStart(AkRoleParam roleParams, AkPayParam payParams, String type_str1, String type_str2, String key1, float key2, float key3, String key4, int price) {
        if ("GDT".equals(type)) {
            //付款事件-下单接口
            ActionUtils.onCheckout(payParams.getProductDesc(), payParams.getProductName(), payParams.getProductId(), 1, false, payParams.getProductName(), "CNY", true);
            EventUtil.uploadSDKEventLog("ActionUtils.onCheckout", null);
            AKLogUtil.e("guangDianTong:setGamePaymentStart:" + type_str1 + ":" + type_str2 + ":" + key1 + ":" + key2);
        } else if ("uc".equals(type)) {
        } else if ("kuaishou".equals(type)) {
        } else if ("toutiao".equals(type)) {
        }
    }

    /**
     * 申请权限
     */
    public void getPermissions() {
        // Reads the device id, then makes sure the phone-state and storage permissions are
        // requested where needed. Whatever the outcome, it starts the "uc", "kuaishou" or
        // "toutiao" SDK, so each of those starts only after the permission question is settled.
        uuid = DeviceUtil.getImei();
        AKLogUtil.d("imei授权-SdkInitxx= " + uuid);

        String[] permission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permissions exist from API 23 (M); below that, initialization proceeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A non-empty list means at least one of the three permissions is missing, so the
            // request screen is shown.
            if (PermissionUtils.checkMorePermissions(AkSDK.getInstance().getActivity(), permission).size() > 0) {

                // The granted, denied and never-ask-again callbacks all re-read the device id and
                // run the same init for the active key. They differ only in their log text.
                PermissionFragmentActivity.request(AkSDK.getInstance().getActivity(), permission, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        String logStr = "";
                        uuid = DeviceUtil.getImeiTongJi();
                        logStr = "授权= " + uuid;
                        AKLogUtil.d("imei授权-" + logStr);

                        if ("GDT".equals(type)) {
                        } else if ("uc".equals(type)) {
                            initUcPlugin();
                            AKLogUtil.e("uc permissionGranted");
                        } else if ("kuaishou".equals(type)) {
                            initKuaiShou();
                            AKLogUtil.e("kuaishou permissionGranted");
                        } else if ("toutiao".equals(type)) {
                            initTouTiao();
                            AKLogUtil.e("toutiao permissionGranted");
                        }
                        AKLogUtil.d("ADStatistics:permissionGranted");
                    }

                    @Override
                    public void permissionDenied() {
                        String logStr = "";
                        uuid = DeviceUtil.getImeiTongJi();
                        logStr = "拒绝授权= " + uuid;
                        AKLogUtil.d("imei授权-" + logStr);

                        if ("GDT".equals(type)) {

                        } else if ("uc".equals(type)) {
                            initUcPlugin();
                            AKLogUtil.e("uc permissionDenied");
                        } else if ("kuaishou".equals(type)) {
                            initKuaiShou();
                            AKLogUtil.e("kuaishou permissionDenied");
                        } else if ("toutiao".equals(type)) {
                            initTouTiao();
                            AKLogUtil.e("toutiao permissionDenied");
                        }
                        AKLogUtil.d("ADStatistics:permissionDenied");
                    }

                    @Override
                    public void permissionNeverAskAgain() {
                        String logStr = "";
                        uuid = DeviceUtil.getImeiTongJi();
                        logStr = "不再提示授权= " + uuid;
                        AKLogUtil.d("imei授权-" + logStr);

                        if ("GDT".equals(type)) {

                        } else if ("uc".equals(type)) {
                            initUcPlugin();
                            AKLogUtil.e("uc permissionNeverAskAgain");
                        } else if ("kuaishou".equals(type)) {
                            initKuaiShou();
                            AKLogUtil.e("kuaishou permissionNeverAskAgain");
                        } else if ("toutiao".equals(type)) {
                            initTouTiao();
                            AKLogUtil.e("toutiao permissionNeverAskAgain");
                        }
                        AKLogUtil.d("ADStatistics:permissionNeverAskAgain");
                    }
                });

            } else {
                //认证权限

                uuid = DeviceUtil.getImeiTongJi();
                // The 15-character length check only changes the log message; initialization below
                // runs either way.
                if (uuid.length() == 15) {
                    //不是首次进入游戏，认证权限
                    AKLogUtil.d("KuaiShouPlugin:imei授权-" + uuid);
                } else {
                    AKLogUtil.d("KuaiShouPlugin:imei没有授权-" + uuid);
                }

                if ("GDT".equals(type)) {
                } else if ("uc".equals(type)) {
                    initUcPlugin();
                    AKLogUtil.e("uc 非首次进入没有授权");
                } else if ("kuaishou".equals(type)) {
                    initKuaiShou();
                    AKLogUtil.e("kuaishou 非首次进入没有授权");
                } else if ("toutiao".equals(type)) {
                    initTouTiao();
                    AKLogUtil.e("toutiao 非首次进入没有授权");
                }
                AKLogUtil.e("非首次进入没有授权初始化");
            }
        } else {
            // Before API 23, permissions are granted at install, so the SDK for the active key
            // starts directly.
            uuid = DeviceUtil.getImeiTongJi();
            AKLogUtil.d("KuaiShouPlugin:imei授权-小于23授权= " + uuid);

            if ("GDT".equals(type)) {

            } else if ("uc".equals(type)) {
                initUcPlugin();
                AKLogUtil.e("uc SDK_INT < 23");
            } else if ("kuaishou".equals(type)) {
                initKuaiShou();
                AKLogUtil.e("kuaishou SDK_INT < 23");
            } else if ("toutiao".equals(type)) {
                initTouTiao();
                AKLogUtil.e("toutiao SDK_INT < 23");
            }
            AKLogUtil.e("SDK_INT < 23初始化");
        }
    }

    /**
     * 初始化快手
     */
    private void initKuaiShou() {
        // Reads the app id, app name, debug flag and package-derived channel from PlatformConfig,
        // and starts `TurboAgent` with `myContext`. It then logs the config and reports app
        // activation. Debug mode is on only when KuaiShou_DEBUG is exactly "true".
        AKLogUtil.d("", "TurboAgent.init");

        //快手后台获取的APPID
        mKuaiShouAppId = PlatformConfig.getInstance().getData("AK_KuaiShouAppID", "");
        //快手后台获取的APPName
        mKuaiShouAppName = PlatformConfig.getInstance().getData("AK_KuaiShouAppName", "");
        //快手调试模式
        String kuaiShouDebugAk = PlatformConfig.getInstance().getData("KuaiShou_DEBUG", "false");
        boolean kuaiShouDebug = "true".equals(kuaiShouDebugAk) ? true : false;

        //取包名渠道号
        mAppChannel = PlatformConfig.getInstance().getData("AK_GAME_PKG", "");

        //初始化TurboAgent
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(myContext)
                .setAppId(mKuaiShouAppId)
                .setAppName(mKuaiShouAppName)
                .setAppChannel(mAppChannel)
                .setEnableDebug(kuaiShouDebug)  // 开启Debug模式
                .setOAIDProxy(new OAIDProxy() {// 设置OAID代理
                    @Override
                    public String getOAID() {
                        return "oaid";
                    }
                })
                .build());

        AKLogUtil.d("ADStatistics", "TurboAgent.success");

        TreeMap<String, String> data_kuai = new TreeMap<String, String>();
        data_kuai.put("mKuaiShouAppId", mKuaiShouAppId);
        data_kuai.put("mKuaiShouAppName", mKuaiShouAppName);
        data_kuai.put("mAppChannel", mAppChannel);
        data_kuai.put("kuaiShouDebug", PlatformConfig.getInstance().getData("KuaiShou_DEBUG", "false"));
        data_kuai.put("flag", "1");
        EventUtil.uploadSDKEventLog("TurboAgent.init", data_kuai);
        //激活事件
        TurboAgent.onAppActive();
        // Activation is reported right after init, once per call of this method, and each
        // `getPermissions` run calls it again.
        AKLogUtil.d("ADStatistics", "TurboAgent.onAppActive");
        EventUtil.uploadSDKEventLog("TurboAgent.onAppActive", null);
    }

    /**
     * 初始化uc：获取OAID并上报启动
     */
    private void initUcPlugin() {

        //获取OAID
        GismSDK.getOaid(new onOaidGetCallback() {
            // The "GismSDK.init" log entry is written inside the OAID callback, so it carries the
            // OAID delivered there along with the fields set by `initAD`.
            @Override
            public void onOaidGet(String oaId) {
                SortedMap<String, String> data = new TreeMap<String, String>();
                data.put("mAppId", mAppId);
                data.put("name", name);
                data.put("mChannelId", mChannelId);
                data.put("flag", mFlag);
                data.put("oaid", oaId);
                EventUtil.uploadSDKEventLog("GismSDK.init", data);
            }
        });
        AKLogUtil.e("GismSDK.init");
        AKLogUtil.e("GismSDK.getOaid");

        //应用程序启动
        GismSDK.onLaunchApp();
        // App launch is reported right after requesting the OAID, without waiting for its
        // callback.
        EventUtil.uploadSDKEventLog("GismSDK.onLaunchApp", new TreeMap<String, String>());
    }

    /**
     * 初始化头条
     */
    private void initTouTiao() {
        //只是初始化设置头条配置
        AKLogUtil.d("toutiaoPlugin:initTouTiao");

        // Sets `mAid`, which gates every later "toutiao" report, and starts `AppLog` with it.
        // Logging is enabled only when TouTiao_DEBUG is exactly "true".
        mAid = PlatformConfig.getInstance().getData("AK_TouTiaoID", "0");  //默认0，string
        mChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");  //string
        AKLogUtil.d("toutiaoPlugin:initWithKeyAndChannelId:" + mAid + ":" + mChannel);

        String name = PlatformConfig.getInstance().getData("AK_GAME_PKG", "").toLowerCase();
        String touTiaoDebugAk = PlatformConfig.getInstance().getData("TouTiao_DEBUG", "");
        boolean touTiaoDebug = "true".equals(touTiaoDebugAk) ? true : false;

        // `AppLog` is initialized even when `mAid` is "0"; only the log entry below depends on a
        // non-zero id.
        InitConfig config = new InitConfig(mAid, mChannel);
        config.setUriConfig(0);
        AppLog.setEnableLog(touTiaoDebug);
        config.setEnablePlay(true);
        AppLog.init(myContext, config);

        if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
            TreeMap<String, String> data_toutiao = new TreeMap<String, String>();
            data_toutiao.put("aid", mAid);
            data_toutiao.put("mChannel", mChannel);
            data_toutiao.put("name", name);
            data_toutiao.put("touTiaoDebug", touTiaoDebug + "");

            EventUtil.uploadSDKEventLog("TeaAgent.init", data_toutiao);
            AKLogUtil.e("1TeaAgent.init");
        }
        AKLogUtil.e("2TeaAgent.init");
    }

    private void toutiaoSetPurchase(AkPayParam payParams, String type_str1, String type_str2,
                                    String key1, float key2, String toutiaoIsReport, String realAmount, String toutiaoDay2NotUpload, int price) {
        // The purchase reaches `GameReportHelper` unconditionally, with quantity 1 and `key1` as
        // currency. The `price` here is the value already picked by `setGamePayment`.
        GameReportHelper.onEventPurchase(payParams.getProductDesc(), payParams.getProductName(), payParams.getProductId(), 1, "官方sdk", key1, true, price);
        // Only the local log entry, which records price and the three config flags, depends on a
        // non-zero `mAid`.
        if (!StringUtil.isEmpty(mAid) && Integer.valueOf(mAid) != 0) {
            SortedMap<String, String> data_toutiao = new TreeMap<String, String>();

            data_toutiao.put("price", price + "");
            data_toutiao.put("flag", toutiaoIsReport);
            data_toutiao.put("realAmount", realAmount);
            data_toutiao.put("day2NotUpload", toutiaoDay2NotUpload);
            EventUtil.uploadSDKEventLog("toutiao_setGamePayment", data_toutiao);

            AKLogUtil.d("GameReportHelper.onEventPurchase");
        }
        AKLogUtil.d("toutiaoPlugin:setPayment:" + type_str1 + ":" + type_str2 + ":" + key1 + ":" + key2);
    }


    /**
     * 跳转应用权限Activity
     *
     * @param context
     */
    public static void toAppSetting(Context context) {
        // Opens this app's details page in system settings from any context.
        // `FLAG_ACTIVITY_NEW_TASK` allows starting it from a non-activity context.
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 (GINGERBREAD) the public details action is used. Older versions instead
        // target the settings app's InstalledAppDetails screen with the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        context.startActivity(intent);
    }
}
