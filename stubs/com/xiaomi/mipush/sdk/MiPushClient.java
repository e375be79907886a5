// Stand-in for the Xiaomi push SDK's MiPushClient: records the requests and answers them to the app's own
// PushMessageReceiver by broadcast: registerPush -> "register_result" with reg id
// "mi-" + appId + "-" + package name; setAlias -> "command_result" "set-alias" with the alias.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {
    public static String appId;
    public static String appKey;
    /** The reg id of the last registerPush, or null before one. */
    public static String regId;
    public static String alias;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
        regId = "mi-" + id + "-" + context.getPackageName();
        send(context, "register_result", new MiPushCommandMessage("register", 0L, Collections.singletonList(regId)));
    }

    public static void setAlias(Context context, String newAlias, String category) {
        alias = newAlias;
        send(context, "command_result", new MiPushCommandMessage("set-alias", 0L, Collections.singletonList(newAlias)));
    }

    private static void send(Context context, String type, MiPushCommandMessage message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
