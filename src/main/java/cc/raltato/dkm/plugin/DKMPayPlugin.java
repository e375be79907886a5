package cc.raltato.dkm.plugin;

import android.app.Activity;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.plugin.IPay;
import cc.sylerel.framework.util.AKLogUtil;

/** The SDK's own pay: its pay centre. */
public class DKMPayPlugin implements IPay {

    @Override
    public void pay(Activity activity, AkPayParam payParam) {
        // The pay centre opens here once the pay screens are in the build.
        AKLogUtil.d("DKMPayPlugin: pay " + payParam.getOrderID());
    }
}
