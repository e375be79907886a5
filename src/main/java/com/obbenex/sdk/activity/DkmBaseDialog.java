package com.obbenex.sdk.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * The SDK's login and account screens are dialogs; their getInstance methods lock on this class.
 */
public class DkmBaseDialog extends Dialog {

    public DkmBaseDialog(Context context) {
        super(context);
    }

    /**
     * The theme is a style resource id; the login screens pass the one named DkmLoginDialog.
     */
    public DkmBaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
