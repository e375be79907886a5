package cc.sylerel.framework.recharge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the pay-success, exit and web pay pages. */
public class DkmRoundedWebView extends WebView {

	public DkmRoundedWebView(Context context) {
		super(context);
	}

	/**
	 * The two-argument constructor lets this view be inflated from a layout file.
	 */
	public DkmRoundedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
