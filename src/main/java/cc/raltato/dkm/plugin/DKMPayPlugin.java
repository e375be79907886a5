package cc.raltato.dkm.plugin;

import android.app.Activity;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.export.DkmPay;
import cc.sylerel.framework.plugin.IPay;

import org.json.JSONObject;

/**
 * The SDK's own pay: its pay centre, with the channels of the server's init data (pay_list) and
 * its switch for the unpaid-order tips (pay_tips, "1" shows them).
 */
public class DKMPayPlugin implements IPay {

    @Override
    public void pay(Activity activity, AkPayParam payParam) {
        // Before the init answer arrives an empty object is used, so pay_list comes out null and
        // pay_tips empty, and the pay centre still opens.
        JSONObject initData = AkSDKConfig.AK_INITDATA == null ? new JSONObject() : AkSDKConfig.AK_INITDATA;
        DkmPay.pay(activity, payParam, initData.optJSONArray("pay_list"), initData.optString("pay_tips"));
    }
}
