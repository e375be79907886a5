// Stand-in for the Huawei push SDK's PushManager: requestToken records the token it hands out,
// "hw-" + the package name, and sends it to the app's own PushReceiver (ACTION, type "token").
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;

public class PushManager {
    /** The token of the last requestToken, or null before one. */
    public static String token;

    public static void requestToken(Context context) {
        token = "hw-" + context.getPackageName();
        Intent intent = new Intent(PushReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_TYPE, "token");
        intent.putExtra("token", token);
        context.sendBroadcast(intent);
    }
}
