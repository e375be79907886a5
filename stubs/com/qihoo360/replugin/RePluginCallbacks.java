// Stand-in for the RePlugin host library's RePluginCallbacks: the host's answers to plugin-framework questions.
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

public class RePluginCallbacks {
    protected final Context mContext;

    public RePluginCallbacks(Context context) {
        mContext = context;
    }

    /** Asked when an Activity of a plugin that is not installed is to start; false: it does not start. */
    public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
        return false;
    }
}
