// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: a BroadcastReceiver that hands an ACTION
// intent to the overridable callbacks by its "type" extra: "notification_clicked" -> the
// UPSNotificationMessage in extra "message"; "reg_id" -> the String in extra "reg_id".
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if ("notification_clicked".equals(type)) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra("message"));
        } else if ("reg_id".equals(type)) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
