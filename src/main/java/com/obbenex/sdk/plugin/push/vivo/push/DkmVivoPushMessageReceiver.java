/*
 * Handles vivo push callbacks in two ways. The skip content of a clicked notification is forwarded
 * as JSON to PushPlugin.sdkVivoPushData. Each received registration id is reported through
 * dkmHttp.SdkPushSign with type "21".
 */
package com.obbenex.sdk.plugin.push.vivo.push;

import android.content.Context;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.aidl.PushPlugin;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DkmVivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = DkmVivoPushMessageReceiver.class.getSimpleName();
    /**
     * The skip content must parse as a JSON object; otherwise the exception is logged and nothing
     * is forwarded.
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContentString = msg.getSkipContent();
        String notifyString = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContentString;
        AKLogUtil.d( TAG,notifyString);

        try {
            JSONObject json = new JSONObject(customContentString);
            PushPlugin.getInstance().sdkVivoPushData(json.toString());


        } catch (Exception e) {
            e.printStackTrace();
            AKLogUtil.e( TAG,"e = " + e.toString());
        }

    }

    /**
     * No saved id is compared here, unlike the Xiaomi receiver, so every call sends a request, and
     * its callbacks only log.
     */
    @Override
    public void onReceiveRegId(Context context, final String regId) {

        String content = "onReceiveRegId regId = " + regId;
        AKLogUtil.d( TAG,content);

        SortedMap<String, String> sortedParams = new TreeMap<String, String>();
        sortedParams.put("push_id", regId);
        sortedParams.put("type", "21");

        dkmHttp.SdkPushSign(sortedParams, null, null, null,
                new dkmHttp.HttpCallback() {
                    @Override
                    public void onMessage(String msg) {

                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        AKLogUtil.d( "vivo SdkPushSign onSuccess");

                    }

                    @Override
                    public void onFail(JSONObject data) {
                        AKLogUtil.d( "vivo SdkPushSign onFail");

                    }

                    @Override
                    public void onComplete() {
                        AKLogUtil.d( "vivo SdkPushSign onComplete");

                    }
                });


    }

}
