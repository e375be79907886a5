package cc.sylerel.publicclass.dkm.event;

import cc.sylerel.framework.plugin.EventUtil;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Sends an event to the server's event log (with the player's account and role), through
 * {@link EventUtil#trackEventForParam}.
 */
public class DkmUpdataEventCls {

    /** params may be null. */
    public static void trackEvent(String eventName, Map<String, String> params) {
        // The copy sorts the keys, and the caller's own map is never handed on.
        SortedMap<String, String> eventMap = new TreeMap<String, String>();
        if (params != null) {
            eventMap.putAll(params);
        }
        EventUtil.trackEventForParam(eventName, eventMap);
    }

    public static void trackEventForParam(String eventName, SortedMap<String, String> params) {
        // The caller's map is passed itself, not copied.
        EventUtil.trackEventForParam(eventName, params);
    }

    /** An event with one parameter. */
    public static void trackEventForParam(String eventName, String key, String value) {
        // A null key throws a NullPointerException, because a TreeMap with natural ordering
        // rejects it.
        SortedMap<String, String> eventMap = new TreeMap<String, String>();
        eventMap.put(key, value);
        EventUtil.trackEventForParam(eventName, eventMap);
    }
}
