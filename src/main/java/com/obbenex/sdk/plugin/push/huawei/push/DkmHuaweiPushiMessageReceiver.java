/*
 * Handles push-agent callbacks. It registers the device token with the server when the token is
 * new or has changed, forwards the data of opened notifications to the push plugin, and reports
 * the id of each pass-through message back to the server. Tokens are compared against the one
 * stored under "token" in the "pushid" preferences, which sdkPushSign updates. JSON errors in
 * these callbacks are printed and swallowed rather than thrown.
 */
package com.obbenex.sdk.plugin.push.huawei.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.aidl.PushPlugin;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收透传消息,点击通知消息，扩展属性参数等信息的broadcast receiver
 * 下面的onToken,onEvent,onPushMsg方法，都运行在这个类的主线程中，
 * 不要在方法中写特别耗时的动作（特别是onPushMsg()方法），否则因为超时未返回，会强制关闭这个广播接收类
 * 导致后续的业务逻辑失败。
 *
 */
public class DkmHuaweiPushiMessageReceiver extends PushEventReceiver {

    /**
     * 获取token和belongId，token变化时向服务器登记
     *
     * @param context context
     * @param token token
     * @param extras Bundle格式 附加参数通过bundle获取
     */

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is only logged; registration uses the token alone.
        String belongId = extras.getString("belongId");
        AKLogUtil.d("获取token和belongId成功，token = " + token + "," + "belongId = " + belongId);

        String huawei_token = SharePreferencesHelper.getInstance()
                .getCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "token", "");


        // Registers when no token is stored or the stored one differs. An unchanged token sends
        // nothing, so repeated onToken calls with the same value cost no request.
        if (StringUtil.isEmpty(huawei_token)) {
            sdkPushSign(context, token);
        } else {
            if (!huawei_token.equals(token)) {
                sdkPushSign(context, token);
            }
        }

    }

    /**
     * Sends the token as push_id with type "3" and no role or user data; every callback only logs.
     */
    private void sdkPushSign(Context context, String token) {
        AKLogUtil.d("huawei SdkPushSign in");
        SortedMap<String, String> dataMap = new TreeMap<String, String>();
        dataMap.put("push_id", token);
        dataMap.put("type", "3");

        dkmHttp.SdkPushSign(dataMap, null, null, null, new dkmHttp.HttpCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("huawei SdkPushSign onSuccess");
            }

            @Override
            public void onFail(JSONObject data) {
                AKLogUtil.d("huawei SdkPushSign onFail");
            }

            @Override
            public void onComplete() {
                AKLogUtil.d("huawei SdkPushSign onComplete");
            }

            @Override
            public void onMessage(String message) {

            }
        });
        // The token is stored right after the request is issued, not in onSuccess. It therefore
        // counts as registered whatever the server answers, and the same token is not sent again.
        SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "token", token);
        AKLogUtil.d("huawei SdkPushSign out");
    }

    /**
     * 本方法获取点击“通知消息”的消息内容
     *
     * @param context context
     * @param event NOTIFICATION_OPENED点击通知消息 PLUGINRSP插件上报结果
     * @param extras Bundle格式 附加参数通过bundle获取
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            // 0 is the default when pushNotifyId is absent, so only a real id cancels the shown
            // notification.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);// 取消通知
            }
            String content = extras.getString("pushMsg");
            AKLogUtil.d("收到通知附加消息： " + content);

            try {
                // pushMsg is parsed as a JSON array, and the loop keeps only the last object,
                // which is the one forwarded: [{"a":1},{"b":2}] sends {"b":2}. An empty array
                // leaves json null and nothing is sent, and text that is not an array ends in the
                // catch.
                JSONArray array = new JSONArray(extras.getString("pushMsg"));
                JSONObject json = null;
                for (int i = 0; i < array.length(); i++) {
                    json = array.getJSONObject(i);
                }
                if (json != null) {
                    PushPlugin.getInstance().sdkHuaweiPushData(json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {

            // A reportType of 1 is labelled LBS and 2 is labelled TAG. Any other value, including
            // the -1 default, logs the result with an empty label.
            final int TAG_PUSH = 2;
            final int TAG_LBS = 1;

            // 判断上报类型及上报结果
            int reportType = extras.getInt("reportType", -1);
            boolean isReportSuccess = extras.getBoolean("isReportSuccess", false);
            String reportTypeStr = "";
            if (TAG_LBS == reportType) {
                reportTypeStr = "LBS report result :";
            } else if (TAG_PUSH == reportType) {
                reportTypeStr = "TAG report result :";
            }
            AKLogUtil.d(reportTypeStr + isReportSuccess);
        }

        // The superclass handler runs for every event, after the branches above.
        super.onEvent(context, event, extras);
    }

    /**
     * 透传消息到达事件回调接口
     *
     * @param context context
     * @param msg 透传消息
     * @param bundle 透传消息的附加参数
     * @return true/false
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Decodes the payload as UTF-8; an empty message returns false without sending any
        // request.
        try {
            String content = new String(msg, "UTF-8");
            AKLogUtil.d(content);
            if (StringUtil.isEmpty(content)) {
                return false;
            }
            JSONObject jsonData = new JSONObject(content);

            if (jsonData != null) {
                // optInt gives 0 when "content" is missing or not numeric, and 0 means no message
                // id, so nothing is reported. For example, {"content":"42"} reports msg_id "42".
                int msg_id = jsonData.optInt("content", 0);

                if (msg_id != 0) {
                    SortedMap<String, String> dataMap = new TreeMap<String, String>();
                    dataMap.put("msg_id", msg_id + "");
                    dataMap.put("type", "9");

                    // Reports receipt with type "9" plus the current uid and user name. The
                    // callbacks are empty, so the outcome is never checked.
                    dkmHttp.SdkPush(dataMap, AkSDKConfig.sUid, AkSDKConfig.sUserName, null, new dkmHttp.HttpCallback() {

                        @Override
                        public void onSuccess(JSONObject data) {
                        }

                        @Override
                        public void onFail(JSONObject data) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onMessage(String message) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any decoding, parsing or request error is printed and swallowed, so the method still
            // ends by returning false.
            e.printStackTrace();
        }

        // Returns false on every path.
        return false;
    }

}
