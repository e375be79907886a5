package cc.sylerel.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** A dialog of the SDK: no title bar. */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // Must come before any content is set, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
