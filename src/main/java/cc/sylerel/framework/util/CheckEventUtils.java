/*
 * Keeps a plain-text event log with one JSON line per event. addEvent serializes an EventEntity
 * with a name and a timestamp and appends it to checkEvent.log. getAllEvents reads the file back
 * line by line into entities, and clearEvents deletes it. The static initializer fixes the file
 * location once: shared external storage when write permission is granted, an app-private
 * directory otherwise.
 */
package cc.sylerel.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import cc.sylerel.framework.bean.EventEntity;
import cc.sylerel.framework.utils.x;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class CheckEventUtils {
    /**
     * Directory that holds the log file; assigned once by checkInit and never changed afterwards.
     */
    private static File BASE_PATH;
    private static File CHECK_EVENT_FILE;

    static {
        BASE_PATH = null;
        CHECK_EVENT_FILE = null;
        // Runs at class load, so the storage permission must already be granted when the class is
        // first used for the external location to be chosen; granting it later does not move the
        // file.
        checkInit();
    }

    public static void addEvent(String name) {
        addEvent(name, System.currentTimeMillis());
    }

    public static void addEvent(String name, long time) {
        EventEntity eventEntity = new EventEntity();
        eventEntity.setName(name);
        eventEntity.setTime(time);
        BufferedWriter bufferedWriter = null;
        try {
            // The true flag opens in append mode so earlier events are kept; each call opens and
            // closes its own writer, so every event is on disk once the call returns.
            bufferedWriter = new BufferedWriter(new FileWriter(CHECK_EVENT_FILE, true));
            bufferedWriter.write(eventEntity.toJson());
            // The line break is the record separator that getAllEvents relies on: one JSON object
            // per line.
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (Exception e) {
            // A failed write is only printed, so the event is dropped without the caller knowing.
            e.printStackTrace();
        } finally {
            closeStream(bufferedWriter);
        }
    }

    private static void checkInit() {
        if (ContextCompat.checkSelfPermission(x.app(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            BASE_PATH = new File(Environment.getExternalStorageDirectory(), "/raltato");
        } else {
            BASE_PATH = x.app().getDir("raltato", Context.MODE_PRIVATE);
        }
        BASE_PATH.mkdirs();
        CHECK_EVENT_FILE = new File(BASE_PATH, "checkEvent.log");
    }

    public static void clearEvents() {
        // After deletion, getAllEvents returns an empty list and the next addEvent creates the
        // file again.
        CHECK_EVENT_FILE.delete();
    }

    /**
     * Accepts null because the stream stays null when its constructor throws before assignment.
     */
    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList<EventEntity> getAllEvents() {
        ArrayList<EventEntity> arrayList = new ArrayList<>();
        // A missing file yields an empty list rather than an error.
        if (CHECK_EVENT_FILE.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(CHECK_EVENT_FILE));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Each line is parsed on its own; after addEvent("a") and addEvent("b") the
                    // list holds two entities in write order.
                    arrayList.add(EventEntity.getInstance(readLine));
                }
            } catch (Exception e) {
                // Entities parsed before a failing line stay in the list and are still returned.
                e.printStackTrace();
            } finally {
                closeStream(bufferedReader);
            }
        }
        return arrayList;
    }
}
