// Stand-in for the RePlugin host library's RePluginConfig: keeps the host's settings and event callbacks.
package com.qihoo360.replugin;

public class RePluginConfig {
    boolean useHostClassIfNotFound;
    boolean verifySign;
    RePluginEventCallbacks eventCallbacks;

    public RePluginConfig setUseHostClassIfNotFound(boolean useHostClassIfNotFound) {
        this.useHostClassIfNotFound = useHostClassIfNotFound;
        return this;
    }

    public RePluginConfig setVerifySign(boolean verifySign) {
        this.verifySign = verifySign;
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
        this.eventCallbacks = eventCallbacks;
        return this;
    }
}
