/*
 * Starts a payment from the SDK's public entry point. The static initializer registers a pay
 * plugin when the class is first loaded. pay sets the tips dialog show flag, then takes one of two
 * routes. If PayTipsDialogController.sCurrPayType holds a remembered pay type, it pays with that
 * type directly. Otherwise it opens the native payment chooser.
 */
package cc.sylerel.framework.export;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.dialog.PayTipsDialogController;
import cc.sylerel.framework.event.PayEvent;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

import org.json.JSONArray;

public class DkmPay {
    static {
        // Runs once, on first use of the class, and hands the plugin whatever activity the SDK
        // reports at that moment.
        AkPublicPlugin.getInstance().addPlugin(new ImplPublicPayPlugin(AkSDK.getInstance().getActivity()));
    }

    public static void pay(Activity activity, AkPayParam param, JSONArray serverPayArr, String isShow)  {
        AKLogUtil.i("payUnFinishedTipsDialogFlag:" + isShow);
        // Only the exact string "1" turns the flag on; null, "0" or any other value sets 0.
        if ("1".equals(isShow)) {
            PayTipsDialogController.getInstance().setShowFlag(1);
        } else {
            PayTipsDialogController.getInstance().setShowFlag(0);
        }

        final NativePayDialogController dialogController = NativePayDialogController.getInstance();

        // A non-empty remembered type skips the chooser, so the passed activity and serverPayArr
        // are not used on this route.
        if (!TextUtils.isEmpty(PayTipsDialogController.sCurrPayType)) {
            dialogController.setPayParam(param);
            PayEvent.uploadForParam("pay_continue_pay");//继续支付
            dialogController.uploadPayEvent(PayTipsDialogController.getInstance().getPayName());
            dialogController.startPay(PayTipsDialogController.sCurrPayType, param);

            // Clearing the type makes the next call show the chooser again instead of repeating
            // this direct payment.
            PayTipsDialogController.sCurrPayType = "";
        } else {
            // Only the chooser route falls back to the SDK's activity when the caller passes none.
            if (activity == null) {
                activity = AkSDK.getInstance().getActivity();
            }

            try {
                dialogController.initDialoger(activity, param, serverPayArr);
                dialogController.show();

                PayEvent.upload("pay_method_choose");//选择支付方式
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                dialogController.dismiss();
            }
        }
    }
}
