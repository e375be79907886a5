// Stand-in for the RePlugin host library's RePluginEventCallbacks: install and start events told to the host.
package com.qihoo360.replugin;

import android.content.Context;

import com.qihoo360.replugin.model.PluginInfo;

public class RePluginEventCallbacks {
    protected final Context mContext;

    public RePluginEventCallbacks(Context context) {
        mContext = context;
    }

    public void onInstallPluginFailed(String path, InstallResult code) {
    }

    public void onInstallPluginSucceed(PluginInfo info) {
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
    }

    public enum InstallResult {
        /** The file is missing, unreadable, or names no plugin name and integer version. */
        READ_PKG_INFO_FAIL
    }
}
