package cc.sylerel.framework.util;

import android.os.SystemClock;

public class CheckDoubleClick {

    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * -1 means no click has been accepted yet.
     */
    private static long sLastClickTime = -1;

    /**
     * True when called again less than 500 ms after the last accepted click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected click leaves sLastClickTime unchanged. With clicks at 0, 300 and 600 ms, the
        // one at 300 is rejected and the one at 600 is accepted.
        if (sLastClickTime >= 0 && now >= sLastClickTime && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
