package cc.raltato.dkm;

import cc.sylerel.framework.util.AKLogUtil;

/**
 * The platform's own channel, as {@link cc.sylerel.changedkm.plugin.ProxyChangeDkmPlugin} starts
 * it (by reflection, through its no-argument constructor) when a partner's players move to the
 * platform: its login and pay are this SDK's own screens (DKMUserPlugin, DKMPayPlugin), which the
 * SDK's init already serves, so there is no other SDK to start.
 */
public class DKMSDK {

    private DKMSDK() {
    }

    /**
     * Nothing is started here: the SDK's init already serves this channel's login and pay, so this
     * only logs.
     */
    public void initChannelSDK() {
        AKLogUtil.d("DKMSDK: the platform channel is on");
    }
}
