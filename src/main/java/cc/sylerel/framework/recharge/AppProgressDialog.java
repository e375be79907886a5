package cc.sylerel.framework.recharge;

import android.content.Context;

import com.obbenex.sdk.view.ProgressDialog;

/**
 * The one "loading" dialog shown while a web page or a pay request is under way.
 */
public class AppProgressDialog {

	private static ProgressDialog sDialog;

	public static void showSecDialog(Context context) {
		// Closing first keeps at most one dialog; a second show replaces the first one.
		closeSecDialog();
		sDialog = ProgressDialog.createDialog(context);
		sDialog.setMessage("加载中...");
		sDialog.show();
	}

	public static void closeSecDialog() {
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
			sDialog = null;
		}
	}
}
