package com.obbenex.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * A small "loading" dialog with a spinner and a message, shown while a request is under way.
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "DkmProgressDialog"));
        setContentView(ResourcesUtil.getLayoutId(context, "dkm_progress_dialog"));
        // Back key and taps outside do not close it; only dismiss() does, so each shown dialog
        // needs a matching dismiss.
        setCancelable(false);
    }

    public static ProgressDialog createDialog(Context context) {
        return new ProgressDialog(context);
    }

    /**
     * Only sets the text; show() is a separate call.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(ResourcesUtil.getViewID(getContext(), "dkm_progress_message"))).setText(message);
    }
}
