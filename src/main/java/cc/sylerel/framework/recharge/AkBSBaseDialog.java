/*
 * A dialog that keeps the system bars hidden. onCreate posts mHideRunnable once, then posts it
 * again on every system UI visibility change, so bars the user reveals are hidden again.
 */
package cc.sylerel.framework.recharge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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
			// Navigation hiding applies on every version. On KitKat and later, the sticky
			// immersive flags also hide the status bar and let the bars reappear only briefly.
			int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// immersive full screen, hides status bar and nav bar
				uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
		}
	};
	private Handler mHandler;

	public AkBSBaseDialog(Context context) {
		super(context);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	public AkBSBaseDialog(Context context, int themeResId) {		
		super(context, themeResId);
		// Window features are requested here because they must precede setContentView. This
		// constructor also blocks dismissal by back press and by touches outside the dialog.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mHandler.post(mHideRunnable);
		View decorView = getWindow().getDecorView();
		// The listener API exists only from Honeycomb onward, so older devices hide the bars just
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					mHandler.post(mHideRunnable);
				}
			});
		}
	}
}
