/*
 * Holds an event name with a millisecond timestamp and converts it to and from a JSON object keyed
 * "name" and "time". getInstance parses the same shape that toJson writes.
 */
package cc.sylerel.framework.bean;

import org.json.JSONObject;

public class EventEntity {

    private String name;   //属性名
    private long time;     //时间戳

    public EventEntity() {
    }

    /**
     * Stamps the event with the current wall-clock time in milliseconds since the epoch.
     */
    public EventEntity(String name) {
        this.name = name;
        this.time = System.currentTimeMillis();
    }

    public EventEntity(String name, long time) {
        this.name = name;
        this.time = time;
    }

    /**
     * Missing keys fall back to optString's empty string and optLong's 0. Malformed JSON is
     * printed and the still-empty entity (null name, time 0) is returned, so the result is never
     * null.
     */
    public static EventEntity getInstance(String json) {
        EventEntity entity = new EventEntity();

        try {
            JSONObject object = new JSONObject(json);
            String name = object.optString("name");
            long time = object.optLong("time");
            entity.setName(name);
            entity.setTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * A null name produces no "name" key, because org.json's put with a null value removes the
     * mapping; getInstance then reads it back as "".
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("time", time);
        }catch (Exception e){
            e.printStackTrace();
        }

        return object.toString();
    }

    @Override
    public String toString() {
        return "EventEntity{" +
                "name='" + name + '\'' +
                ", time=" + time +
                '}';
    }
}
