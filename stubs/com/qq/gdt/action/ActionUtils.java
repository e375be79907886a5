// Stand-in for the GDT (guangdiantong) user-action SDK's ActionUtils: records each call, as
// "method(arg, arg, ...)", in the static list calls.
package com.qq.gdt.action;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionUtils {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static void onLogin(String method, boolean isSuccess) {
        calls.add("onLogin(" + method + ", " + isSuccess + ")");
    }

    public static void onCreateRole(String role) {
        calls.add("onCreateRole(" + role + ")");
    }

    public static void onUpdateLevel(int level) {
        calls.add("onUpdateLevel(" + level + ")");
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtual,
                                  String virtualName, String currency, boolean isSuccess) {
        calls.add("onCheckout(" + type + ", " + name + ", " + id + ", " + num + ", " + isVirtual + ", "
                + virtualName + ", " + currency + ", " + isSuccess + ")");
    }
}
