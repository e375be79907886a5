package cc.sylerel.framework.recharge.wap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.dialog.NativePayDialogController;
import cc.sylerel.framework.recharge.AkBSBaseActivity;
import cc.sylerel.framework.recharge.DkmRoundedWebView;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.checkOrderId;

/**
 * The web pay page: loads the server's pay page for the order, which it records for the order
 * check. A link the page opens that is not http(s) (a pay app) leaves for that app and closes the
 * page; the order is checked when the game comes back ({@code ImplPublicPayPlugin}). Closing the
 * page checks the order at once, except for WeChat, whose order is checked when the game comes back.
 */
public class wapPaymentActivity extends AkBSBaseActivity {
	private Activity mActivity;
	private AkPayParam mAkPayParam;
	private String mWebUrl;

	public wapPaymentActivity(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public void setAkPayParam(AkPayParam akPayParam) {
		mAkPayParam = akPayParam;
	}

	public void setWebUrl(String webUrl) {
		mWebUrl = webUrl;
	}

	/**
	 * setAkPayParam and setWebUrl must be called before this runs, because both values are read
	 * here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mActivity, "dkm_layout_wap_payment"));
		findViewById(ResourcesUtil.getViewID(mActivity, "iv_wap_payment_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				NativePayDialogController.getInstance().checkStateForOther();
			}
		});
		DkmRoundedWebView webView = (DkmRoundedWebView) findViewById(ResourcesUtil.getViewID(mActivity, "wv_wap_payment"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both http and https pages stay in this view. Returning false lets the WebView
				// load them itself.
				if (url.startsWith("http")) {
					return false;
				}
				// Any other scheme goes to the app that handles it. If no app does, the error is
				// only logged and the page stays open.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
					dismiss();
				} catch (Exception e) {
					AKLogUtil.e("wapPaymentActivity: no app for " + url);
				}
				// This returns true for every non-http link, so the WebView never tries to load
				// such a scheme itself.
				return true;
			}
		});
		// The order is recorded before the page loads, so it is known even if the user leaves at
		// once for a pay app.
		checkOrderId.addOrderId(mActivity, mAkPayParam.getOrderID(), mAkPayParam);
		webView.loadUrl(mWebUrl);
	}
}
