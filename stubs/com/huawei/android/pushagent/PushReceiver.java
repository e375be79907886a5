// Stand-in for the Huawei push SDK's PushReceiver: a BroadcastReceiver that hands an ACTION intent to
// the overridable callbacks by its "type" extra:
//   "token" -> onToken(ctx, extra "token", extras); "msg" -> onPushMsg(ctx, extra "msg" (byte[]), extras);
//   "event" -> onEvent(ctx, Event.valueOf(extra "event"), extras). extras is the intent's whole Bundle.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TYPE = "type";

    public enum Event {
        NOTIFICATION_OPENED,
        PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String type = intent.getStringExtra(EXTRA_TYPE);
        if ("token".equals(type)) {
            onToken(context, intent.getStringExtra("token"), extras);
        } else if ("msg".equals(type)) {
            onPushMsg(context, intent.getByteArrayExtra("msg"), extras);
        } else if ("event".equals(type)) {
            onEvent(context, Event.valueOf(intent.getStringExtra("event")), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
