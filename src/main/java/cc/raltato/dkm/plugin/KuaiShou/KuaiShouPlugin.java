/*
 * Connects the Kuaishou TurboAgent SDK to the host framework's plugin lifecycle and statistics
 * callbacks. initSuccessData saves the server's is_kuaishou_sdk flag in the "kuaishouConfig"
 * preferences. The first onCreate or onResume runs getPermissions, which may request
 * READ_PHONE_STATE and then calls initKuaiShou in every branch. initKuaiShou reloads that saved
 * flag and, unless it is "0", builds a TurboConfig from PlatformConfig values, initialises
 * TurboAgent and reports activation. Pause, resume, pay and register callbacks call TurboAgent
 * directly, while the shared mFlag decides whether matching events are also logged through
 * EventUtil.
 */
package cc.raltato.dkm.plugin.KuaiShou;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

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
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.util.PermissionUtils;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class KuaiShouPlugin extends IPublicPlugin implements IStatistics {

  private final String TAG = KuaiShouPlugin.class.getSimpleName();

  private String mAppId;

  private String mChannelId;

  private String mKuaiShouAppId;

  private String mKuaiShouAppName;

  private String mAppChannel;

  /**
   * Returned by the OAIDProxy handed to TurboConfig, so TurboAgent sees whatever value this field
   * holds when it asks.
   */
  private String mOAID;

  /**
   * Filled from DeviceUtil in getPermissions and its callbacks, and written only to log lines.
   */
  private String uuid;

  /**
   * Only CLOSE ("0") skips TurboAgent initialisation; a value other than "0" or "1" still
   * initialises, but the OPEN checks then suppress the EventUtil mirror logs.
   */
  private final String OPEN = "1";
  private final String CLOSE = "0";

  /**
   * Starts as OPEN, so mirror logging is on until a saved or server flag replaces it.
   */
  private String mFlag = OPEN;

  @Override
  public void initWithKeyAndChannelId(Context context, String appId, String channelId) {
    AkPublicPlugin.getInstance().addPlugin(this);
    this.mAppId = appId;
    this.mChannelId = channelId;
    AKLogUtil.d(TAG, "KuaiShouPlugin:initWithKeyAndChannelId");
  }

  /**
   * 渠道初始化
   */
  @Override
  public void initChannel() {
    super.initChannel();
  }

  private void initKuaiShou() {
    AKLogUtil.d(TAG, "TurboAgent.init");
    // Also set here so that onCreate and onResume never start the permission flow once
    // initialisation has run.
    isInit = true;
    Activity activity = AkSDK.getInstance().getActivity();

    try {
      // Reads the flag saved by initSaveFlag, defaulting to OPEN. If the activity is null or the
      // read throws, mFlag keeps its current value.
      SharedPreferences sp = activity.getSharedPreferences("kuaishouConfig", Context.MODE_PRIVATE);
      mFlag = sp.getString("flag", OPEN);

    } catch (Exception e) {
      e.printStackTrace();
    }

    // With the flag at "0", only a log event carrying the flag is sent and TurboAgent.init is
    // never called.
    if (CLOSE.equals(mFlag)) {
      TreeMap<String, String> params = new TreeMap<>();
      params.put("flag", mFlag);
      EventUtil.uploadSDKEventLog("TurboAgent.init", params);
      AKLogUtil.d(TAG, "KuaiShouPlugin:initKuaiShou -> flag: 0");

    } else {
      // Missing config keys give an empty Kuaishou app id and name, and the channel falls back to
      // "_default_".
      mKuaiShouAppId = PlatformConfig.getInstance().getData("AK_KuaiShouAppID", "");
      mKuaiShouAppName = PlatformConfig.getInstance().getData("AK_KuaiShouAppName", "");
      String kuaiShouDebug = PlatformConfig.getInstance().getData("KuaiShou_DEBUG", "false");
      // Only the exact lowercase text "true" turns debug on; "TRUE" or "1" leave it off.
      boolean kuaiShouDebugBoolean = "true".equals(kuaiShouDebug);
      mAppChannel = PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "_default_");

      TurboConfig turboConfig = TurboConfig.TurboConfigBuilder.create(activity)
      .setAppId(mKuaiShouAppId) // 快手AppID
      .setAppName(mKuaiShouAppName) // 填写游戏的名称
      .setAppChannel(mAppChannel) // 填写游戏的渠道号
      .setEnableDebug(kuaiShouDebugBoolean)
      .setOAIDProxy(new OAIDProxy() {
        @Override
        public String getOAID() {
          return mOAID;
        }
      })
      .build();
      TurboAgent.init(turboConfig);
      AKLogUtil.d(TAG, "TurboAgent.success");

      TreeMap<String, String> params = new TreeMap<>();
      params.put("mKuaiShouAppId", mKuaiShouAppId);
      params.put("mKuaiShouAppName", mKuaiShouAppName);
      params.put("mAppChannel", mAppChannel);
      // The raw config text is logged, not the parsed boolean.
      params.put("kuaiShouDebug", PlatformConfig.getInstance().getData("KuaiShou_DEBUG", "false"));
      params.put("flag", mFlag);
      EventUtil.uploadSDKEventLog("TurboAgent.init", params);

      // Activation is reported right after init, so each initKuaiShou call that takes this branch
      // counts one activation.
      TurboAgent.onAppActive();
      AKLogUtil.d(TAG, "TurboAgent.onAppActive");
      // Inside this branch the flag is known not to be "0", but this still skips the log for
      // values other than "1".
      if (mFlag.equals(OPEN)) {
        EventUtil.uploadSDKEventLog("TurboAgent.onAppActive", null);
      }
    }
  }


  @Override
  public void initSuccessData(JSONObject json) {
    super.initSuccessData(json);
    // Runs after the superclass has handled the response, so the flag is saved before any later
    // initKuaiShou reads it.
    initSaveFlag(json);
  }

  private void initSaveFlag(JSONObject json) {
    SharedPreferences sp =null;

    try {
      JSONObject jsonObject;
      // Without a "data" object, the empty object leads to mFlag becoming OPEN.
      if (json.has("data")) {
        jsonObject = json.getJSONObject("data");
      } else {
        jsonObject = new JSONObject();
      }

      if (jsonObject.has("is_kuaishou_sdk")) {
        mFlag = jsonObject.getString("is_kuaishou_sdk");
      } else {
        mFlag = OPEN;
      }
      // The preferences are fetched only after parsing. If parsing or a null activity throws
      // earlier, sp stays null and the catch block writes nothing.
      sp = AkSDK.getInstance().getActivity().getSharedPreferences("kuaishouConfig", Context.MODE_PRIVATE);

      AKLogUtil.e("KuaiShouPlugin:" +json.toString());
      SharedPreferences.Editor editor = sp.edit();

      editor.putString("flag", mFlag);
      editor.apply();

    } catch (Exception e) {
      e.printStackTrace();
      // The fallback writes OPEN to storage only. If mFlag was already parsed, it keeps the parsed
      // value in memory.
      if (sp != null) {
        SharedPreferences.Editor edit = sp.edit();

        edit.putString("flag", OPEN);
        edit.apply();
      }

    }
    Log.e(TAG,"is_kuaishou_sdk的值为："+ mFlag);

  }
  /**
   * Opens this app's system details screen in a new task. From API 9 it uses the
   * application-details settings action with a package URI, and on API 8 and below it uses the
   * InstalledAppDetails activity with the package name as an extra.
   */
  private void toAppSetting(Context context ) {

    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", context.getPackageName(), null));

    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      intent.setAction(Intent.ACTION_VIEW);
      intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());

    }
    context.startActivity(intent);

  }

  private boolean isGotoSetting = false;
  /**
   * Set by getPermissions and initKuaiShou, and checked by onCreate, onResume and onPause.
   */
  private boolean isInit = false;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // onCreate and onResume both start the permission flow while isInit is false. getPermissions
    // sets isInit, so the flow starts once, even before its callback arrives.
    if (!isInit) {
      AKLogUtil.d(TAG, "KuaiShouPlugin:onCreate -> initKuaiShou");
      getPermissions();
    }
  }

  @Override
  public void onPause() {
    // Only the log depends on isInit; onPagePause is called on every pause, whether or not
    // TurboAgent was initialised.
    if (!isInit) {
      AKLogUtil.d(TAG, "KuaiShouPlugin:onPause -> initKuaiShou");
    }

    TurboAgent.onPagePause(AkSDK.getInstance().getActivity());
    AKLogUtil.d("onPagePause -> TurboAgent.onPagePause");
  }

  /**
   * 获取权限
   */
  public void getPermissions() {
    isInit = true;
    // The id read before any permission result is only logged; every branch below reads it again
    // with getImeiTongJi.
    uuid = DeviceUtil.getImei();

    AKLogUtil.d("imei授权-SdkInitxx= " + uuid);

    String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE };
    // The runtime request happens only on API 23+ with a live activity; otherwise the id is read
    // and init runs at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AkSDK.getInstance().getActivity() != null) {
      List<String> permissionList = PermissionUtils.checkMorePermissions(AkSDK.getInstance().getActivity(), permissions);
      // A non-empty list leads to the permission activity. Initialisation then waits for its
      // callback, so a resume in between reaches onPageResume first.
      if (permissionList.size() > 0) {
        PermissionFragmentActivity.request(AkSDK.getInstance().getActivity(), permissions, new PermissionCallback() {
          String logStr = "";

          @Override
          public void permissionGranted() {
            // Granted, denied and never-ask-again all proceed to initKuaiShou, so TurboAgent
            // starts whatever the user chooses.
            uuid = DeviceUtil.getImeiTongJi();
            logStr = "授权= " + uuid;
            AKLogUtil.d("imei授权-" +logStr);
            initKuaiShou();
          }

          @Override
          public void permissionDenied() {
            uuid = DeviceUtil.getImeiTongJi();
            logStr = "拒绝授权= " + uuid;
            AKLogUtil.d("imei授权-" +logStr);
            initKuaiShou();
          }

          @Override
          public void permissionNeverAskAgain() {
            uuid = DeviceUtil.getImeiTongJi();
            logStr = "不再提示授权= " + uuid;
            AKLogUtil.d("imei授权-" +logStr);
            initKuaiShou();
          }
        });
      } else {
        uuid = DeviceUtil.getImeiTongJi();

        // A 15-character id, the length of an IMEI, is logged as authorised; any other length is
        // logged as unauthorised. Both paths continue to init.
        if (uuid.length() == 15) {
          AKLogUtil.d("KuaiShouPlugin:imei授权-" + uuid);
        } else {
          AKLogUtil.d("KuaiShouPlugin:imei没有授权-" + uuid);
        }
        initKuaiShou();
      }

    } else {
      uuid = DeviceUtil.getImeiTongJi();

      AKLogUtil.d("KuaiShouPlugin:imei授权-" + "小于23" + "授权= " + uuid);
      initKuaiShou();
    }
  }

  @Override
  public void onResume() {

    if (!isInit) {
      AKLogUtil.d(TAG, "KuaiShouPlugin:onResume -> initKuaiShou");
      getPermissions();
    }

    // Called on every resume, including the first, where getPermissions may still be waiting on
    // the permission activity.
    TurboAgent.onPageResume(AkSDK.getInstance().getActivity());
    AKLogUtil.d("onResume -> TurboAgent.onPageResume");
  }

  @Override
  public void setEvent(String eventName) {
  }

  @Override
  public void setGamePayment(AkRoleParam roleParam,AkPayParam payParam, String time,
  String orderId, String userId, float money, float rate, String payMethod,
  int price) {
    // The amount sent comes from payParam.getPrice(), not from the money or price arguments.
    TurboAgent.onPay(payParam.getPrice());
    AKLogUtil.d(TAG, "TurboAgent.onPay,price:" + payParam.getPrice());
    if (mFlag.equals(OPEN)) {
      SortedMap<String, String> params = new TreeMap<>();
      // The same price goes in as text under "ext1", and only while the flag is OPEN.
      params.put("ext1", payParam.getPrice() +"");
      EventUtil.trackEventForParam("TurboAgent.onPay", params);
    }
  }

  @Override
  public void setGamePaymentStart(AkRoleParam roleParam,AkPayParam payParam, String time, String orderId,
  String userId, float money, float rate, String payMethod, int price) {
  }

  @Override
  public void onLoginBtn(String accountId) {
  }

  @Override
  public void onRegisterBtn(String accountId) {
  }

  @Override
  public void setRegisterWithAccountID(String accountID) {
    // onRegister is always sent to TurboAgent; only the EventUtil log depends on the flag.
    TurboAgent.onRegister();
    AKLogUtil.d(TAG, "TurboAgent.onRegister,accountId:" +accountID);
    if (mFlag.equals(OPEN)) {
      EventUtil.uploadSDKEventLog("TurboAgent.onRegister", null);
    }
  }

  @Override
  public void setLoginSuccessBusiness(String userID) {
  }

  @Override
  public void onLoginInter(String accountId) {
  }

  @Override
  public void onRegisterInter(String accountId) {
  }

  @Override
  public void setGameEvent(AkRoleParam roleParam,String eventName){

  }

  @Override
  public void setPaymentStart(String orderId, String userId, String payMethod, float money) {
  }

  @Override
  public void setPayment(String orderId, String userId, String payMethod, float money) {
  }


  @Override
  public void exitSdk() {
  }
}
