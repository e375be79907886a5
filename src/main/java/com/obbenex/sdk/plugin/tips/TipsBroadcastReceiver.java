/*
 * Starts a once-per-second countdown when it receives the "dkmsdk.action.ON_TIPS_START" broadcast.
 * When the countdown drops below zero and the app is in the foreground with the screen unlocked,
 * it posts an online-tips request. That request carries partner_out from preferences, the entered
 * role and the current user. A successful response is passed to PushPlugin.sdkTipsonline and the
 * countdown restarts at 300. While the app stays in the background, the counter stays negative, so
 * the check repeats every tick.
 */
package com.obbenex.sdk.plugin.tips;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;

import com.obbenex.sdk.aidl.PushPlugin;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

public class TipsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TipsBroadcastReceiver";

    /**
     * The countdown is kept in timer ticks of one second each, and 300 is both its start value and
     * the value it resets to.
     */
    private long timeValue = 300;
    /**
     * Refreshed from AkSDKConfig just before each request.
     */
    private String user_id = "";
    private String user_name = "";

    /**
     * Looks for this package's own process and counts it as background unless its importance is
     * FOREGROUND or VISIBLE. It returns false when the process list is null, when the package is
     * not found, or when an exception is thrown, so in those cases the caller goes ahead with the
     * request.
     */
    public static boolean isBackground(Context context){
        try {
            boolean isAppBackground = false;
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if(appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (TextUtils.equals(appProcess.processName, context.getPackageName())) {
                        boolean notForeground = appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                        /** 锁屏时显示的应用页面没办法 回传服务器 只能代码触发请求 **/
                        isAppBackground = notForeground || km.inKeyguardRestrictedInputMode();
                        break;
                    }
                }
            }
            return isAppBackground;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private AkRoleParam roleparam = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        // Any other action is ignored.
        if (intent.getAction().equals("dkmsdk.action.ON_TIPS_START")) {
            Log.d(TAG,"new 触发tips");

            // A new Timer is made for each matching broadcast. Two broadcasts to the same instance
            // would run two tasks that decrement the shared timeValue, so it would reach zero
            // about twice as fast.
            Timer timer = new Timer();
            // The first run comes after 1000 ms and then one follows every 1000 ms. Starting at
            // 300, tick 300 leaves 0, which is not below zero, and tick 301 leaves -1, so the
            // first request fires about 301 seconds after the broadcast.
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {

                            timeValue = timeValue - 1;
                            if (timeValue<0){
                                AKLogUtil.d( TAG,""+System.currentTimeMillis());

                                try {
                                    user_id = AkSDKConfig.sNewUid;
                                    user_name = AkSDKConfig.sUserName;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                roleparam = AkSDKConfig.onEnterRoleInfo;
                                // An empty AkRoleParam is sent when no role has been entered yet.
                                if(AkSDKConfig.onEnterRoleInfo == null){
                                    roleparam = new AkRoleParam();
                                }
                                // partner_out is read from the "data" preferences and defaults to
                                // an empty string.
                                String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(),
                                        Context.MODE_PRIVATE, "data", "partner_out",
                                        "");
                                SortedMap<String, String> sortedParams = new TreeMap<String, String>();
                                sortedParams.put("partner_out", partner_out);

                                // In the background there is no request and no reset, so timeValue
                                // keeps falling (-2, -3, ...) and this check runs again each
                                // second until the app is in the foreground.
                                if(!isBackground(x.app())){
                                    dkmHttp.SdkTipsonline(sortedParams,roleparam,"auto",user_id,user_name,
                                            new dkmHttp.HttpCallback() {

                                                @Override
                                                public void onSuccess(JSONObject data) {
                                                    AKLogUtil.d( "SdkTipsonline paramJSONObject = "+data);
                                                    // The whole response object is forwarded as a
                                                    // string.
                                                    PushPlugin.getInstance().sdkTipsonline(data.toString());

                                                }

                                                @Override
                                                public void onFail(JSONObject data) {

                                                    AKLogUtil.d( "SdkTipsonline onFail = " + data);
                                                }

                                                @Override
                                                public void onComplete() {

                                                    AKLogUtil.d( "SdkTipsonline onComplete");
                                                }

                                                @Override
                                                public void onMessage(String msg) {

                                                }
                                            });
                                    // The countdown restarts as soon as the request is issued,
                                    // without waiting for its outcome.
                                    timeValue = 300;
                                }

                            }


                        }
                    },
                    1000, 1000);

        }

    }


}
