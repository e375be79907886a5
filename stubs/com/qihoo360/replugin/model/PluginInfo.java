// Stand-in for the RePlugin host library's PluginInfo: the name and version of an installed plugin.
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String mName;
    private final int mVersion;

    public PluginInfo(String name, int version) {
        mName = name;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + mName + ", " + mVersion + "}";
    }
}
