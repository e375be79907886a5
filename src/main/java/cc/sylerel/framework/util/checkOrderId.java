package cc.sylerel.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.DkmPaySuccessDialog;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.plugin.AkPublicPlugin;
import cc.sylerel.framework.plugin.ImplPublicPayPlugin;
import cc.sylerel.openapi.AkSDK;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The orders the player went to pay and whose result is not known yet, and the check of them
 * with the server.
 */
public class checkOrderId {
    /**
     * Keyed by order id and kept in the order added. Adding an id again replaces its param but
     * keeps its place.
     */
    private static final Map<String, AkPayParam> sOrders = new LinkedHashMap<String, AkPayParam>();

    public static void addOrderId(Context context, String orderId, AkPayParam payParam) {
        sOrders.put(orderId, payParam);
    }

    /**
     * Asks the server about the pending orders. A paid one leaves the list and shows the
     * pay-success page (which tells the game); if none is paid, the flags of
     * {@link ImplPublicPayPlugin} decide: another way to pay asked for opens the pay centre again,
     * a payment the player called finished shows nothing, a payment just checked shows the tips.
     */
    public static void checkState() {
        // No request is sent when nothing is pending.
        if (sOrders.isEmpty()) {
            return;
        }
        // Ids are sent joined by commas, for example "A1,B2".
        dkmHttp.SdkOrderState(TextUtils.join(",", sOrders.keySet()), new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject paid = null;
                JSONArray states = data.optJSONArray("orders");
                // A missing "orders" array skips the loop and counts as nothing paid.
                for (int i = 0; states != null && i < states.length(); i++) {
                    JSONObject state = states.optJSONObject(i);
                    if (state.optInt("state") == 1) {
                        // Each paid order leaves the list, so the next check does not ask about it
                        // again.
                        paidEvents(state, sOrders.remove(state.optString("order_id")));
                        // Only the first paid order shows the success page. The others only raise
                        // events.
                        if (paid == null) {
                            paid = state;
                        }
                    }
                }
                if (paid != null) {
                    // Cleared so a later check with nothing paid does not open the pay centre
                    // again.
                    ImplPublicPayPlugin.sTipsNextPayNow = 0;
                    NativePayDialogController.getInstance().setCurrentWeiXinOrderId("");
                    showSuccess(paid);
                } else if (ImplPublicPayPlugin.sTipsNextPayNow == 1) {
                    ImplPublicPayPlugin.sTipsNextPayNow = 0;
                    // Pays again with the pay param the controller holds.
                    AkSDK.getInstance().pay(NativePayDialogController.getInstance().getPayParam());
                } else if (ImplPublicPayPlugin.sTipsPayNow == 0 && ImplPublicPayPlugin.sPayNow == 1) {
                    NativePayDialogController.getInstance().showTipsDialog();
                }
            }

            @Override
            public void onMessage(String msg) {
                // A failed check is only logged; the orders stay pending for the next call.
                AKLogUtil.e("checkOrderId: " + msg);
            }
        });
    }

    /** The plugins and the statistics plugins hear of a paid order. */
    private static void paidEvents(JSONObject order, AkPayParam payParam) {
        AkPublicPlugin.getInstance().PaySuccess(order);
        // The time is sent as whole seconds since the epoch. The last argument casts the price to
        // int, which drops any fraction, so 6.5 becomes 6.
        AKStatistics.getInstance().setGamePayment(AkSDKConfig.onEnterRoleInfo, payParam,
                String.valueOf(System.currentTimeMillis() / 1000), order.optString("order_id"), AkSDKConfig.sUid,
                payParam.getPrice(), 1, "", (int) payParam.getPrice());
    }

    /** The page with the server's ad when the init data's pay_success_ad is "1", else the default image. */
    private static void showSuccess(JSONObject order) {
        Activity activity = AkSDK.getInstance().getActivity();
        // A missing init object or field counts as no ad.
        boolean hasAd = AkSDKConfig.AK_INITDATA != null && "1".equals(AkSDKConfig.AK_INITDATA.optString("pay_success_ad"));
        DkmPaySuccessDialog dialog = new DkmPaySuccessDialog(activity,
                ResourcesUtil.getStringFormResouse(activity, "dkm_pay_success_back"), "",
                ResourcesUtil.getStringFormResouse(activity, "dkm_pay_success_title"), hasAd,
                new DkmPaySuccessDialog.OnDialogOperateListener() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.setSuccessJsonObj(order);
        dialog.show();
    }
}
