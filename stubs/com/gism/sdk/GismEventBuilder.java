// Stand-in for the UC Gism attribution SDK's GismEventBuilder: one builder for every event kind, keeping
// the event's name and the values it was told in order.
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEventBuilder {
    private final String mName;
    private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();

    private GismEventBuilder(String name) {
        mName = name;
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("onRegisterEvent");
    }

    public static GismEventBuilder onRoleEVent() {
        return new GismEventBuilder("onRoleEVent");
    }

    public static GismEventBuilder onUpgradeEvent() {
        return new GismEventBuilder("onUpgradeEvent");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("onPayEvent");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return put("isRegisterSuccess", success);
    }

    public GismEventBuilder registerType(String type) {
        return put("registerType", type);
    }

    public GismEventBuilder level(int level) {
        return put("level", level);
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return put("isPaySuccess", success);
    }

    public GismEventBuilder payAmount(float amount) {
        return put("payAmount", amount);
    }

    public GismEventBuilder contentName(String name) {
        return put("contentName", name);
    }

    public GismEventBuilder contentID(long id) {
        return put("contentID", id);
    }

    public GismEventBuilder contentNum(int num) {
        return put("contentNum", num);
    }

    public GismEventBuilder payChannelName(String name) {
        return put("payChannelName", name);
    }

    public GismEventBuilder moneyType(String type) {
        return put("moneyType", type);
    }

    public Event build() {
        return new Event(mName, new LinkedHashMap<String, Object>(mParams));
    }

    private GismEventBuilder put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public static class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }

        /** name{key=value, ...}, e.g. onUpgradeEvent{level=5}. */
        @Override
        public String toString() {
            return name + params;
        }
    }
}
