package cc.sylerel.framework.event;

import cc.sylerel.framework.util.CheckEventUtils;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The pay screens' events: each goes to the server's event log and to the local check log
 * ({@link CheckEventUtils}).
 */
public class PayEvent {

    public static void upload(String eventName) {
        upload(eventName, null);
    }

    /** params may be null; their values are sent as text. */
    public static void upload(String eventName, Map<String, Object> params) {
        Map<String, String> eventMap = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text null rather than dropping the
                // key.
                eventMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The check log gets only the name; the parameters go to the server alone.
        CheckEventUtils.addEvent(eventName);
        DkmUpdataEventCls.trackEvent(eventName, eventMap);
    }

    /** An event without parameters. */
    public static void uploadForParam(String eventName) {
        CheckEventUtils.addEvent(eventName);
        // Always an empty map: this path never sends parameters.
        DkmUpdataEventCls.trackEventForParam(eventName, new TreeMap<String, String>());
    }
}
