package cc.sylerel.framework.utils;

import android.app.Application;

/**
 * Holds the game's Application, set by AkSDK.attachBaseContext.
 */
public class x {

    /**
     * Null until setApp runs, so app() returns null before attachBaseContext.
     */
    private static Application sApp;

    public static void setApp(Application app) {
        sApp = app;
    }

    public static Application app() {
        return sApp;
    }
}
