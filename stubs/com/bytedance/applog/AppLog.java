// Stand-in for the toutiao AppLog attribution SDK's AppLog: keeps the init it was given in static fields.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    public static boolean enableLog;
    public static Context context;
    public static InitConfig initConfig;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context ctx, InitConfig config) {
        context = ctx;
        initConfig = config;
    }
}
