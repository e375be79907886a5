package cc.sylerel.publicclass.dkm.crash;

import android.app.Application;
import android.util.Log;

import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Catches a crash of the game: starts sending it to the server's event log ("app_crash": the stack trace,
 * and whether the login screen had opened), then hands it to the handler that was there before.
 */
public class CatchExceptionManager {
    private static CatchExceptionManager sInstance;

    public static synchronized CatchExceptionManager getInstance() {
        if (sInstance == null) {
            sInstance = new CatchExceptionManager();
        }
        return sInstance;
    }

    public void startCatchException(Application application) {
        // The earlier handler is captured before it is replaced, so a crash still reaches it. Each
        // call wraps the handler set by the call before it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                SortedMap<String, String> params = new TreeMap<String, String>();
                params.put("ext1", Log.getStackTraceString(e));
                // This is sent as "true" or "false".
                params.put("ext2", String.valueOf(DkmBuriedPointConstant.DKM_OPEN_REGISTER_UI));
                DkmUpdataEventCls.trackEventForParam("app_crash", params);
                // With no earlier handler, the exception goes no further than the event.
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
