package com.obbenex.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.activity.DkmDialogManager;
import com.obbenex.sdk.activity.DkmMobileSaftbind;

import org.json.JSONObject;

/**
 * What several account screens share: the SMS code request with its countdown, and the way to
 * the phone bind.
 */
public class DkmCommonModel {

    /** Seconds before another code may be asked for. */
    private static final int WAIT_SECONDS = 60;

    /** The send button waits: disabled, counting the seconds down, then back as it was. */
    public static void beginTimeTask(Activity activity, final Button button) {
        // The label is kept before the ticks overwrite it, so onFinish restores whatever the
        // button said.
        final CharSequence text = button.getText();
        button.setEnabled(false);
        new CountDownTimer(WAIT_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59 400 ms left shows "60s" and 400 ms shows "1s", so a tick with time
                // left never shows "0s".
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    /** Asks the server to send a code of this type to the phone; the button then waits. */
    public static void getVerCode(final Activity activity, final Button button, String phone, String type,
                                  String source) {
        // The wait starts only on success, so a refused request can be repeated at once.
        dkmHttp.SdkSmsCode(phone, type, source, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                beginTimeTask(activity, button);
            }

            @Override
            public void onMessage(String msg) {
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    /** Opens the phone bind (id 6) for this user; userType 5 is a guest. */
    public static void getBindtip(Context context, String userName, String userId, int userType) {
        // The old instance is dropped first, so the bind screen is built for this user and keeps
        // nothing of an earlier one.
        DkmMobileSaftbind.DestoryInstance();
        DkmMobileSaftbind bind = DkmMobileSaftbind.getInstance(context);
        bind.setuName(userName);
        bind.setuId(userId);
        bind.setUserType(userType);
        DkmDialogManager.show(context, 6);
    }
}
