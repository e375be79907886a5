// Stand-in for the UC Gism attribution SDK's GismSDK: keeps its init in static fields and records each
// other call, as "method(arg)", in the static list calls. getOaid answers with the static field oaid.
package com.gism.sdk;

import com.gism.sdk.callback.onOaidGetCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GismSDK {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    public static GismConfig config;
    public static boolean debug;
    /** The OAID that getOaid answers; this stand-in device has none unless a test sets one. */
    public static String oaid = "";

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
    }

    public static void debug() {
        debug = true;
    }

    public static void getOaid(onOaidGetCallback callback) {
        calls.add("getOaid()");
        callback.onOaidGet(oaid);
    }

    public static void onLaunchApp() {
        calls.add("onLaunchApp()");
    }

    public static void onExitApp() {
        calls.add("onExitApp()");
    }

    public static void onEvent(GismEventBuilder.Event event) {
        calls.add("onEvent(" + event + ")");
    }
}
