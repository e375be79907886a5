/*
 * Receives Xiaomi push callbacks and keeps the most recent topic, alias, user account, time window
 * and registration id in fields of this receiver instance. When a notification is clicked, its
 * content is parsed as JSON and forwarded to PushPlugin. When a notification arrives with a
 * non-zero msgId, its receipt is reported to the server. A successful register result sends the
 * registration id through sdkPushSign, but only when the id saved in preferences is empty or
 * different, which keeps one request per new id.
 */
package com.obbenex.sdk.plugin.push.mi.push;

import android.content.Context;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.aidl.PushPlugin;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmMiPushMessageReceiver extends PushMessageReceiver {
    public static String TAG = "DkmMPushiMessageReceiver";
    /**
     * Each cached value holds the last one seen by a callback on this instance, and a later
     * callback overwrites it.
     */
    private String mMessage;
    private String mCommand;
    private String mReason;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mUserAccount;
    /**
     * Set only by a successful "register" result, then read by sdkPushSign for its push_id
     * parameter.
     */
    private String mRegId;
    private long mResultCode = -1L;

    /**
     * Sends the cached registration id with type "2" and lets the callbacks only log, then saves
     * the id in preferences so that onReceiveRegisterResult can detect an unchanged id.
     */
    private void sdkPushSign(Context context){

        AKLogUtil.d("xiaomi SdkPushSign in");
        // A TreeMap iterates its keys in ascending order, so parameters come out as push_id, then
        // type.
        SortedMap<String, String> sortedParams = new TreeMap<String, String>();
        sortedParams.put("push_id", mRegId);
        sortedParams.put("type", "2");
        dkmHttp.SdkPushSign(sortedParams, null, null, null,
                new dkmHttp.HttpCallback() {
                    @Override
                    public void onMessage(String msg) {

                        AKLogUtil.d( "xiaomi SdkPushSign onMessage");
                    }

                    @Override
                    public void onSuccess(JSONObject data) {

                        AKLogUtil.d( "xiaomi SdkPushSign onSuccess");
                    }

                    @Override
                    public void onFail(JSONObject data) {

                        AKLogUtil.d( "xiaomi SdkPushSign onFail");
                    }

                    @Override
                    public void onComplete() {

                        AKLogUtil.d( "onComplete");
                    }
                });


        // The id is written straight after the request is started, not in onSuccess, so it is
        // recorded whatever the server answers.
        SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, "pushid", "regId",
                mRegId);
        AKLogUtil.d( "xiaomi SdkPushSign out");

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        AKLogUtil.d( TAG,"onReceivePassThroughMessage is called. " + message.toString());
        mMessage = message.getContent();
        // Only the first non-empty value among topic, alias and user account is stored. For
        // example, a message with both a topic and an alias updates mTopic only. The pass-through
        // content is kept but not forwarded.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }


        AKLogUtil.d( TAG,  "onReceivePassThroughMessage getContent = "+mMessage);

    }


    /**
     * The content must be a JSON object. Parsing and re-serialising it means only valid JSON
     * reaches PushPlugin.sdkXioamiPushData. Content such as hello throws here and is only logged,
     * so nothing is forwarded.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

        AKLogUtil.d( TAG,"onNotificationMessageClicked is called. " + message.toString());
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        AKLogUtil.d( TAG,"onNotificationMessageClicked getContent = "+mMessage);
        try {
            JSONObject json = new JSONObject(mMessage);

            PushPlugin.getInstance().sdkXioamiPushData(json.toString());


        } catch (Exception e) {
            e.printStackTrace();
            AKLogUtil.e( TAG,"e = " + e.toString());
        }


    }

    /**
     * Unlike the click handler, this one leaves mMessage unchanged and only reports receipt to the
     * server.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        AKLogUtil.d( TAG,"onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        try {
            // 消息体是服务器下发的透传消息体
            String content = message.getContent();
            JSONObject json = new JSONObject(content);
            // optInt returns 0 when msgId is missing or not numeric, which skips the report. A
            // numeric string is converted, so {"msgId":"15"} gives 15.
            int msgId = json.optInt("msgId", 0);

            if (msgId != 0) {
                // 向服务器发送请求消息
                SortedMap<String, String> sortedParams = new TreeMap<String, String>();
                // The id is sent as a string alongside type "8". For example, msgId 15 becomes
                // msg_id "15".
                sortedParams.put("msg_id", "" + msgId);
                sortedParams.put("type", "8");
                AKLogUtil.d("xiaomi SdkPush");
                // The current uid and user name from AkSDKConfig go with the report. The callbacks
                // discard the result apart from one log on success.
                dkmHttp.SdkPush(sortedParams, AkSDKConfig.sUid, AkSDKConfig.sUserName, null,
                        new dkmHttp.HttpCallback() {
                            @Override
                            public void onMessage(String msg) {

                            }

                            @Override
                            public void onSuccess(JSONObject data) {

                                AKLogUtil.d( "xiaomi SdkPush onSuccess");

                            }

                            @Override
                            public void onFail(JSONObject data) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        } catch (Exception ex) {
            // A parse or request failure is printed and swallowed, so the callback still returns
            // normally.
            ex.printStackTrace();
        }

    }

    /**
     * Updates the cached fields only for commands whose result code is 0, and failed commands
     * leave them unchanged. A register result handled here stores mRegId but does not call
     * sdkPushSign; only onReceiveRegisterResult does that.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        AKLogUtil.d( TAG,"onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments come out null when the list is null or too short. A one-element list, for
        // example, gives cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AKLogUtil.d( TAG,"onCommandResult mRegId ="+mRegId);
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }

        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // accept-time is the only command that uses both arguments, taking them as the
                // start and end of the window.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }


    /**
     * On a successful register result, sdkPushSign runs only if the saved id differs. Saved "abc"
     * with new "abc" sends nothing, while a saved "" or "abd" sends a request.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        AKLogUtil.d( TAG,"onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AKLogUtil.d( TAG,"onReceiveRegisterResult mRegId ="+mRegId);
               String pushidsp =  SharePreferencesHelper.getInstance()
                        .getCommonPreferences(context, Context.MODE_PRIVATE,
                                "pushid", "regId",
                                "");

                if (StringUtil.isEmpty(pushidsp)){
                    sdkPushSign(context);
                }else if (!pushidsp.equals(mRegId)){
                    sdkPushSign(context);
                }

            }

        }
    }
}
