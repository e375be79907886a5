package cc.sylerel.framework.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

/**
 * 全屏dialog
 */
public class AkBSBaseDialog extends Dialog {
	
	/**
	 * 隐藏系统ui
	 */
	Runnable mHideRunnable = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			int mUIFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				// immersive full screen, hides status bar and nav bar
				mUIFlag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(mUIFlag);
		}
	};
	private Handler sHandler;

	public AkBSBaseDialog(Context context) {
		super(context);
		getWindow().setLayout(-1, -1);
	}

	public AkBSBaseDialog(Context context, int themeResId) {		
		super(context, themeResId);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sHandler = new Handler();
		sHandler.post(mHideRunnable);
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= 11) {
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					sHandler.post(mHideRunnable);
				}
			});
		}
	}
}
