package cc.sylerel.framework.util;

import java.util.LinkedHashMap;

/**
 * A record of named values, kept by the saved-accounts store.
 */
public class BaseData {

    /**
     * Package-private so the store can write every value. Keys keep the order in which they were
     * first put.
     */
    final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

    public Object get(String key) {
        return mValues.get(key);
    }

    void put(String key, Object value) {
        mValues.put(key, value);
    }

    String getString(String key) {
        Object value = mValues.get(key);
        // A missing or null value reads as "". Anything else goes through String.valueOf, so a
        // Boolean reads as "true" or "false".
        return value == null ? "" : String.valueOf(value);
    }
}
