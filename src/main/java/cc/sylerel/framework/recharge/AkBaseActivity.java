package cc.sylerel.framework.recharge;

import android.content.Context;

/**
 * The base dialog of the tip and real-name dialogs: {@link AkBSBaseActivity} under the name
 * those callers use.
 */
public class AkBaseActivity extends AkBSBaseActivity {

	public AkBaseActivity(Context context) {
		super(context);
	}

	public AkBaseActivity(Context context, int themeResId) {
		super(context, themeResId);
	}
}
