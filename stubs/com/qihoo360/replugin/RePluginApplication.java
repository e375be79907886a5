// Stand-in for the RePlugin host library's RePluginApplication: the host Application that hands its
// config and callbacks (createConfig/createCallbacks, asked in onCreate) to the RePlugin stand-in.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;

public class RePluginApplication extends Application {

    /**
     * RePlugin starts its framework here; this stub only calls super.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RePlugin.config = createConfig();
        RePlugin.callbacks = createCallbacks();
    }

    protected RePluginCallbacks createCallbacks() {
        return null;
    }

    protected RePluginConfig createConfig() {
        return null;
    }
}
