/*
 * Shows an exit confirmation dialog with a title and two buttons routed to an
 * OnDialogOperateListener. It also shows a WebView that loads a page whose URL dkmHttp.SdkOpenUrl
 * builds from the stored uid and token. When that URL is empty or the page fails to load, the
 * WebView is hidden and a default image is shown instead. Page scripts reach a JavaScript object
 * named webplugin, whose forward() opens links, launches installed apps or starts downloads.
 * forward() acts only while the current page shares the loaded URL's host. A loading image is
 * shown from page start to page finish.
 */
package cc.sylerel.framework.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

/**
 * 自定义弹出框(分享、警告、退出等)
 */
public class DkmExitDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Neither button dismisses the dialog by itself; the listener receives the dialog and decides.
	 */
	public interface OnDialogOperateListener {
		void onPositiveButtonClick(Dialog dialog);

		void onNegativeButtonClick(Dialog dialog);
	}

	private OnDialogOperateListener mListener;

	private TextView mDialogPositiveButton, mDialogNegativeButton;
	private String mPositiveButtonText;
	private String mNegativeButtonText;

	private String mTitleText;
	private TextView mTitleTextView;
	private  DkmImageViewRoundOval mImageView;
	private Activity mAct = null;
	private  DkmRoundedWebView mWebView;
	private PackageManager pm;
	private  String loadUrl="";
	/**
	 * Written by onPageStarted on the UI thread and read by forward(), which the WebView invokes
	 * on its own JavaScript thread; volatile makes the latest URL visible there.
	 */
	private volatile String mPageUrl;
	private ImageView iv;
	

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at runtime, so they are compared in an if-chain rather than a
		// switch. With no listener set, clicks do nothing.
		if (v.getId() == ResourcesUtil.getViewID(mAct,"btn_dialog_positive")) {
			if (mListener != null) {
				mListener.onPositiveButtonClick(DkmExitDialog.this);
			}
		} else if (v.getId() == ResourcesUtil.getViewID(mAct,"btn_dialog_negative")) {
			if (mListener != null) {
				mListener.onNegativeButtonClick(DkmExitDialog.this);
			}
		}
	}

	public DkmExitDialog(Context context, String titleText,String positiveButtonText, String negativeButtonText,
						  OnDialogOperateListener listener) {
		super(context, ResourcesUtil.getStyleId(context,"dkmpask_exit_ActDialog"));
		 // Built once from the uid and token held at construction time; later changes to them do
		 // not reach this dialog.
		 loadUrl = dkmHttp.SdkOpenUrl(AkSDKConfig.sUid, AkSDKConfig.sToken,"leave");
		mListener = listener;
		this.mPositiveButtonText = positiveButtonText;
		this.mNegativeButtonText = negativeButtonText;
		this.mTitleText=titleText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are resolved against AkSDK's current activity, not the
		// constructor's context, so that activity must exist when the dialog is shown.
		mAct = AkSDK.getInstance().getActivity();
		setContentView(ResourcesUtil.getLayoutId(mAct,"dkmsdk_exit_dialog_frame"));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		pm = mAct.getPackageManager();

		// Must run before the settings and setText calls below, which use the fields it assigns.
		findViews();
		setCancelable(true);

		WebSettings websetting = mWebView.getSettings();
		websetting.setSupportMultipleWindows(true);
		websetting.setJavaScriptEnabled(true);
		websetting.setJavaScriptCanOpenWindowsAutomatically(true);
		websetting.setAllowFileAccess(true);
		websetting.setAppCacheEnabled(false);
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setDomStorageEnabled(true);
		websetting.setDatabaseEnabled(true);
		websetting.setUseWideViewPort(false);
		websetting.setLoadWithOverviewMode(false);
		websetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		/**
		 * 根据屏幕密度设置网页默认缩放
		 */
		int density = mAct.getResources().getDisplayMetrics().densityDpi;
		// Every case reassigns this default: 120 dpi gives CLOSE, 160 gives MEDIUM, and 240 or any
		// unlisted density, such as 480, gives FAR.
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
		default:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}

		websetting.setDefaultZoom(zoomDensity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			websetting.setAllowContentAccess(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 4.1:
			websetting.setAllowFileAccessFromFileURLs(false);
		}

		websetting.setAppCacheEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			websetting.setLoadsImagesAutomatically(true);
		} else {
			websetting.setLoadsImagesAutomatically(false);
		}

		mWebView.setWebViewClient(new WebViewClientImpl());
		mWebView.addJavascriptInterface(new DkmSdkExitJsplugin() {
			@Override
			@JavascriptInterface
			public void forward(final String url, final int type, String packageName) {
				// Calls are dropped when the URL is empty or when the current page's host differs
				// from loadUrl's host, compared case-insensitively.
				if(StringUtil.isEmpty(url) || !isPageFromLoadUrl(loadUrl, mPageUrl))
					return;
				switch (type) {
				case 1:
					try {
						// The class is looked up by name at runtime; if it is absent, the
						// exception is caught and nothing opens.
						Class<?> loadClass = Class.forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
						Intent intent = new Intent();
						intent.setClass(mAct, loadClass);
						intent.putExtra("url", url);
						mAct.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mAct.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					try {
						if(!StringUtil.isEmpty(packageName)){ //如果跳转的应用已安装则开启应用
							// An installed app with a launch intent is started, and the break
							// leaves the switch. Otherwise, including when the package name is
							// empty, the URL is downloaded.
							if(ComUtil.isAppInstalled(mAct, packageName) && pm.getLaunchIntentForPackage(packageName) != null){
								Intent intent = pm.getLaunchIntentForPackage(packageName);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
										| Intent.FLAG_ACTIVITY_NEW_TASK);				
								mAct.startActivity(intent);
								break;
							}
						}
						ToastUtil.showToast(AkSDK.getInstance().getActivity(), "开始下载.....");
						DownloadManagerProxy.startDownload(url,true,DownloadEntity.TYPE_ALL, 0, "", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mAct.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}, DkmSdkExitJsplugin.ANDROIDJSPLUG);
		
		// With no URL there is no page to load, so the same fallback as a load error is shown.
		if(!StringUtil.isEmpty(loadUrl)){
			mWebView.loadUrl(loadUrl);
		}else{
			mWebView.setVisibility(View.GONE);					
            mImageView.setVisibility(View.VISIBLE);	
		}

		
		
		mDialogPositiveButton.setText(mPositiveButtonText);
		mDialogNegativeButton.setText(mNegativeButtonText);
		mTitleTextView.setText(mTitleText);
	}
	
	/**
	 * Brackets each load with the loading image and records the started URL for the host check in
	 * forward().
	 */
	final class WebViewClientImpl extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			closeLoadingDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mPageUrl = url;
			super.onPageStarted(view, url, favicon);
			showLoadingDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showErrorPage();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			AKLogUtil.d("shouldOverrideUrlLoading : "+url);
			// Non-http schemes, such as tel:, are handed to the system; returning true keeps the
			// WebView from loading them.
			if (!url.startsWith("http") && !url.startsWith("https")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handled = true ;
			} else if (url.endsWith(".apk")) {
				// APK links go to the system viewer and are not loaded in the WebView, so the
				// loading image is hidden here.
				closeLoadingDialog();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(intent);
				handled = true ;
			}else
				handled = super.shouldOverrideUrlLoading(view, url);

			return handled;

		}
	}

	private void findViews() {
		mTitleTextView = (TextView) findViewById(ResourcesUtil.getViewID(mAct,"exit_title_tv"));
		mTitleTextView.getPaint().setFakeBoldText(true);
		
		mImageView =(DkmImageViewRoundOval) findViewById(ResourcesUtil.getViewID(mAct,"sylerel_exit_default_iv")); 
		mWebView = (DkmRoundedWebView) findViewById(ResourcesUtil.getViewID(mAct,"sylerel_exit_webview"));
		mDialogPositiveButton = (TextView) findViewById(ResourcesUtil.getViewID(mAct,"btn_dialog_positive"));
		mDialogNegativeButton = (TextView) findViewById(ResourcesUtil.getViewID(mAct,"btn_dialog_negative"));

		mDialogPositiveButton.setOnClickListener(this);
		mDialogNegativeButton.setOnClickListener(this);
		 iv= (ImageView) findViewById(ResourcesUtil.getViewID(mAct,"raltato_exit_loading"));
		try{
			// The drawable is found by name in the host app's package; a failure is only printed
			// and leaves the image as it was.
			iv.setImageResource(mAct.getResources().getIdentifier("dkm_menu_web_ani_list_loading","drawable", mAct.getPackageName()));
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/** Whether the page is on the host of the URL that was loaded. */
	public static boolean isPageFromLoadUrl(String loadUrl, String page) {
		// Also returns false when loadUrl has no host, or when the page has none, since
		// equalsIgnoreCase(null) is false.
		if (StringUtil.isEmpty(page) || StringUtil.isEmpty(loadUrl)) {
			return false;
		}
		String host = Uri.parse(loadUrl).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(page).getHost());
	}

	/**
	 * 网页加载失败后回调
	 */
	protected void showErrorPage() {
		try{
			mWebView.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void closeLoadingDialog() {
	 if (iv != null) {
		 iv.setVisibility(View.GONE);
       }
	}

	private void showLoadingDialog() {
	 if (iv != null) {
		 iv.setVisibility(View.VISIBLE);
     }  
	}
	
	class DkmSdkExitJsplugin {		
        /**
	     * javascript Android plug id 
	     */
	    public static final String ANDROIDJSPLUG = "webplugin";
	
		@JavascriptInterface
		public void forward(String url, int type, String packageName) {}

	}
	 

}
