package cc.sylerel.framework.plugin;

import android.app.Activity;

import cc.sylerel.framework.bean.AkPayParam;

/** The pay implementation that {@link AkPay} hands the game's pay to. */
public interface IPay {
    /**
     * Implementations are made by class name, so they need a public no-argument constructor.
     */
    void pay(Activity activity, AkPayParam payParam);
}
