/*
 * setMessage does the showing itself, so a caller only builds the dialog and calls it once; the
 * close is posted to the main looper.
 */
package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * A short tip: setMessage shows the text, and the tip closes itself after two seconds.
 */
public class DkmTipDailog extends Dialog {

    /**
     * Two seconds, in milliseconds.
     */
    private static final long SHOW_MILLIS = 2000;

    public DkmTipDailog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "DkmProgressDialog"));
        setContentView(ResourcesUtil.getLayoutId(context, "dkm_tip_dialog"));
    }

    public void setMessage(String message) {
        ((TextView) findViewById(ResourcesUtil.getViewID(getContext(), "dkm_tip_message"))).setText(message);
        show();
        // Each call posts its own timer. A second message 1.5 s after the first is closed by the
        // first call's timer, 0.5 s after it appears.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss when the tip was already closed before the timer fired.
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_MILLIS);
    }
}
