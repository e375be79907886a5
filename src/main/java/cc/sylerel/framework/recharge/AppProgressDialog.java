package cc.sylerel.framework.recharge;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The one "please wait" spinner of the SDK, shown while a request runs.
 */
public class AppProgressDialog extends Dialog {

	private static AppProgressDialog sDialog;

	private AppProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}

	/** Shows the spinner (a shown one is closed first). */
	public static void showSecDialog(Context context) {
		closeSecDialog();
		sDialog = new AppProgressDialog(context);
		sDialog.show();
	}

	public static void closeSecDialog() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}
}
