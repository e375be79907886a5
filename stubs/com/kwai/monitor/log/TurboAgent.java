// Stand-in for the KuaiShou attribution SDK's TurboAgent: keeps its init in a static field and records
// each other call, as "method(arg)", in the static list calls (an Activity by its class name).
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TurboAgent {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    public static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
    }

    public static void onAppActive() {
        calls.add("onAppActive()");
    }

    public static void onPageResume(Activity activity) {
        calls.add("onPageResume(" + (activity == null ? null : activity.getClass().getName()) + ")");
    }

    public static void onPagePause(Activity activity) {
        calls.add("onPagePause(" + (activity == null ? null : activity.getClass().getName()) + ")");
    }

    public static void onPay(float money) {
        calls.add("onPay(" + money + ")");
    }

    public static void onRegister() {
        calls.add("onRegister()");
    }
}
