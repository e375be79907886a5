// Stand-in for the toutiao AppLog attribution SDK's GameReportHelper: records each event call, as
// "method(arg, arg, ...)", in the static list calls.
package com.bytedance.applog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each event call only appends its text to calls; the AppLog library's GameReportHelper reports
 * the event through AppLog instead.
 */
public class GameReportHelper {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void onEventRegister(String method, boolean isSuccess) {
        calls.add("onEventRegister(" + method + ", " + isSuccess + ")");
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        calls.add("onEventLogin(" + method + ", " + isSuccess + ")");
    }

    public static void onEventCreateGameRole(String roleId) {
        calls.add("onEventCreateGameRole(" + roleId + ")");
    }

    public static void onEventUpdateLevel(int level) {
        calls.add("onEventUpdateLevel(" + level + ")");
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        calls.add("onEventPurchase(" + type + ", " + name + ", " + id + ", " + num + ", " + channel + ", "
                + currency + ", " + isSuccess + ", " + amount + ")");
    }
}
