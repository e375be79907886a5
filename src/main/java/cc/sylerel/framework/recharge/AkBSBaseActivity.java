/*
 * A fullscreen dialog base, not an Activity, that keeps its constructing context in mContext for
 * subclasses.
 */
package cc.sylerel.framework.recharge;

import android.content.Context;
import android.os.Bundle;

import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 基类Activity
 */
public class AkBSBaseActivity extends AkBSBaseDialog {


	public AkBSBaseActivity(Context context) {
		// Resolves the dkmpask_ActDialog style by name and takes the themed path, which gives a
		// no-title, non-cancelable dialog.
		super(context,ResourcesUtil.getStyleId(context,"dkmpask_ActDialog"));
		mContext = context;
	}

	public Context mContext=null;

	public AkBSBaseActivity(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
