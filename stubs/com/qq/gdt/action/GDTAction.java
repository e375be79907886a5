// Stand-in for the GDT (guangdiantong) user-action SDK's GDTAction: keeps its init and user id in static
// fields and records each logged action, as "logAction(TYPE)" or "logAction(TYPE, json)", in calls.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    public static Context context;
    public static String userActionSetId;
    public static String appSecretKey;
    public static String userUniqueId;

    public static void init(Context ctx, String actionSetId, String secretKey) {
        context = ctx;
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
    }

    public static void setUserUniqueId(String id) {
        userUniqueId = id;
    }

    public static void logAction(String actionType) {
        calls.add("logAction(" + actionType + ")");
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        calls.add("logAction(" + actionType + ", " + actionParam + ")");
    }
}
