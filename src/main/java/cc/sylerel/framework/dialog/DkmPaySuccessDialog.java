/*
 * Shows the post-payment dialog in one of two modes chosen by the constructor flag: a web page
 * from the SDK's "paysuccess" URL with two listener-driven buttons, or a static image with a
 * single OK button. Views exist only after onCreate, which takes the current activity from AkSDK,
 * binds views, configures the WebView, installs a client that toggles a loading spinner and falls
 * back to the image on errors, and registers a JavaScript bridge whose forward call opens links,
 * apps or downloads. Each show reports PAY_SUCCESS with the JSON from setSuccessJsonObj to the SDK
 * result callback, and each dismiss clears NativePayDialogController.sNowPayName.
 */
package cc.sylerel.framework.dialog;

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
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.recharge.DkmExitDialog;
import cc.sylerel.framework.recharge.DkmRoundedWebView;
import cc.sylerel.framework.updateplugin.entity.DownloadEntity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.ComUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.download.DownloadManagerProxy;

import org.json.JSONObject;

/**
 * 功能 : 支付成功界面
 */
public class DkmPaySuccessDialog extends Dialog implements View.OnClickListener {

    /**
     * Package manager of the SDK activity, set in onCreate and used by the bridge to find launch
     * intents for installed apps.
     */
    private PackageManager pm;
    private DkmRoundedWebView mWebView;
    private ImageView mImageView;
    private TextView mDialogPositiveButton;
    private TextView mDialogNegativeButton;
    private TextView mDialogOkButton;
    private TextView mPaysuccessTitle;
    /**
     * Activity taken from AkSDK in onCreate rather than the constructor's context; every view-ID
     * and resource lookup goes through it, so findViews and onClick only work after onCreate.
     */
    private Activity mAct = null;
    private OnDialogOperateListener mListener;
    /**
     * Loading spinner bound in findViews; the show and close helpers null-check it because WebView
     * callbacks drive them.
     */
    private ImageView iv;
    /**
     * Built once in the constructor from the uid and token current at that moment; an empty value
     * makes onCreate show the image instead of loading a page.
     */
    private String loadUrl = "";
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private String mTitleButtonText;
    /**
     * true selects the two-button web layout, false the one-button image layout.
     */
    private boolean hasGamePaySuccessAd = false;
    private LinearLayout layout_one_btn, layout_two_btn;
    /**
     * Payload sent to the result callback in show; stays null unless setSuccessJsonObj is called
     * before showing.
     */
    private JSONObject mJsonObj = null;
    /**
     * URL of the page the WebView last started loading, written by the client in onPageStarted and
     * read by the bridge's forward, which WebView calls on a separate background thread, hence
     * volatile.
     */
    private volatile String mPageUrl;

    public DkmPaySuccessDialog(Context context, String pPositiveButtonText, String pNegativeButtonText,
                               String pTitleButtonText, boolean pHasGamePaySuccessAd,
                               OnDialogOperateListener listener) {
        super(context,
                ResourcesUtil.getStyleId(context, "dkmpask_pay_success_ActDialog"));
        // Because the URL is computed here, a token that changes after construction does not reach
        // the loaded page.
        loadUrl = dkmHttp.SdkOpenUrl(AkSDKConfig.sUid, AkSDKConfig.sToken,
                "paysuccess");

        mListener = listener;
        mPositiveButtonText = pPositiveButtonText;
        mNegativeButtonText = pNegativeButtonText;
        mTitleButtonText = pTitleButtonText;
        hasGamePaySuccessAd = pHasGamePaySuccessAd;
    }

    private void closeLoadingDialog() {
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, since every lookup searches the dialog's content. The OK
     * button is wired here too even though only the one-button layout shows it.
     */
    private void findViews() {
        mImageView = (ImageView) findViewById(ResourcesUtil.getViewID(mAct,
                "sylerel_pay_success_default_iv"));
        mWebView = (DkmRoundedWebView) findViewById(ResourcesUtil.getViewID(
                mAct, "sylerel_pay_success_webview"));
        mDialogPositiveButton = (TextView) findViewById(ResourcesUtil
                .getViewID(mAct, "btn_dialog_positive"));
        mDialogNegativeButton = (TextView) findViewById(ResourcesUtil
                .getViewID(mAct, "btn_dialog_negative"));
        mDialogOkButton = (TextView) findViewById(ResourcesUtil.getViewID(mAct,
                "btn_dialog_ok"));
        mPaysuccessTitle = (TextView) findViewById(ResourcesUtil.getViewID(
                mAct, "paysuccess_title_tv"));

        layout_one_btn = (LinearLayout) findViewById(ResourcesUtil.getViewID(
                mAct, "layout_one_btn"));

        layout_two_btn = (LinearLayout) findViewById(ResourcesUtil.getViewID(
                mAct, "layout_two_btn"));

        // Fake bold draws the title heavier without needing a bold typeface in the layout.
        mPaysuccessTitle.getPaint().setFakeBoldText(true);
        mDialogPositiveButton.setOnClickListener(this);
        mDialogNegativeButton.setOnClickListener(this);
        mDialogOkButton.setOnClickListener(this);

        iv = (ImageView) findViewById(ResourcesUtil.getViewID(mAct,
                "raltato_pay_success_loading"));
        try {

            // The spinner drawable is resolved by name at run time; any exception is printed and
            // the spinner keeps whatever image the layout gave it.
            int drawableid = mAct.getResources().getIdentifier(
                    "dkm_menu_web_ani_list_loading", "drawable",
                    mAct.getPackageName());
            iv.setImageResource(drawableid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: true shows layout_two_btn and the WebView; false shows layout_one_btn and the
        // default image. onCreate can still override this by hiding the WebView when loadUrl is
        // empty.
        if (hasGamePaySuccessAd) {
            layout_two_btn.setVisibility(View.VISIBLE);
            layout_one_btn.setVisibility(View.GONE);

            mWebView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        } else {

            layout_two_btn.setVisibility(View.GONE);
            layout_one_btn.setVisibility(View.VISIBLE);

            mWebView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
        }

    }

    private void showLoadingDialog() {
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs for the OK button, the listener's own dismiss calls and the back key, since the
        // dialog is cancelable and cancel ends in dismiss.
        NativePayDialogController.sNowPayName = "";
    }

    @Override
    public void onClick(View v) {
        // Button IDs are re-resolved by name on each click; positive and negative are passed to
        // the listener, which decides whether to close, while OK closes directly.
        if (v.getId() == ResourcesUtil.getViewID(mAct, "btn_dialog_positive")) {
            if (mListener != null) {
                mListener.onPositiveButtonClick(DkmPaySuccessDialog.this);
            }
        } else if (v.getId() == ResourcesUtil.getViewID(mAct,
                "btn_dialog_negative")) {
            if (mListener != null) {
                mListener.onNegativeButtonClick(DkmPaySuccessDialog.this);
            }
        } else if (v.getId() == ResourcesUtil.getViewID(mAct, "btn_dialog_ok")) {
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All later lookups, the package manager and the bridge's intents use this activity, not
        // the context given to the constructor.
        mAct = AkSDK.getInstance().getActivity();
        setContentView(ResourcesUtil.getLayoutId(mAct, "dkmsdk_pay_success_dialog_frame"));

        // Asks for full-screen width and height on the window's layout parameters.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        pm = mAct.getPackageManager();

        findViews();
        // Back key closes the dialog through dismiss, so sNowPayName is cleared on that path too.
        this.setCancelable(true);

        // Caching is off, so each opening fetches the page fresh from loadUrl.
        final WebSettings ws = mWebView.getSettings();
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(false);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Example: densityDpi 120 gives CLOSE, 160 gives MEDIUM, and any other value such as 240
        // or 480 gives FAR; the MEDIUM initial value is always overwritten by the switch.
        DisplayMetrics displayMetrics = mAct.getResources()
                .getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM; // 默认为中等，随分辨率变化
        switch (density) {
            case DisplayMetrics.DENSITY_LOW: // 120
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // 160
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            default:
                zoomDensity = ZoomDensity.FAR;
                break;
        }

        ws.setDefaultZoom(zoomDensity);

        // These setters exist only from the API levels checked, so older devices skip them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ws.setAllowContentAccess(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ws.setAllowFileAccessFromFileURLs(true);
        }

        ws.setAppCacheEnabled(false);
        // Images load automatically from KITKAT upward; below that, automatic image loading is
        // turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        // The client drives the spinner, records mPageUrl for the bridge check, and swaps in the
        // image on load errors.
        mWebView.setWebViewClient(new WebViewClientImpl());
        // The anonymous subclass supplies the real forward; the override keeps
        // @JavascriptInterface because on newer Android only annotated methods are reachable from
        // page JavaScript, exposed under the ANDROIDJSPLUG name.
        mWebView.addJavascriptInterface(new DkmSdkPaySuccessJsplugin() {
            /**
             * 网页上调用来实现跳转到app游戏
             *
             * @param pType {1:内置链接，2:外部链接，3:外部下载链接}
             */
            @JavascriptInterface
            @Override
            public void forward(String pUrl, int pType, String pPackageName) {

                // Ignores empty URLs and any call where DkmExitDialog.isPageFromLoadUrl rejects
                // the current page URL against loadUrl, using the page recorded in onPageStarted.
                if (StringUtil.isEmpty(pUrl) || !DkmExitDialog.isPageFromLoadUrl(loadUrl, mPageUrl)) {
                    return;
                }
                switch (pType) {
                    // type {1:内置链接，2:外部链接，3:外部下载链接}
                    case 1:
                        // Type 1 opens an activity class looked up by name, passing the URL as
                        // extra "url"; if the class is not present, the exception is printed and
                        // nothing opens.
                        try {
                            Class<?> classObj = Class
                                    .forName("com.obbenex.sdk.activity.DkmGoWebsiteActivity");
                            Intent intent = new Intent();
                            intent.setClass(mAct, classObj);
                            intent.putExtra("url", pUrl);
                            mAct.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Type 2 hands the URL to any app that can view it, in a new task.
                    case 2:
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse(pUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mAct.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Example: empty package name shows a toast and downloads pUrl; package "a.b"
                    // installed with a launcher entry is launched; installed without a launch
                    // intent or not installed, pUrl is downloaded.
                    case 3:
                        try {

                            // 应用已安装则打开游戏，否则下载该游戏
                            if (StringUtil.isEmpty(pPackageName)) {
                                ToastUtil
                                        .showToast(
                                                AkSDK.getInstance().getActivity(),
                                                "开始下载.....");
                                DownloadManagerProxy.startDownload(pUrl, true,
                                        DownloadEntity.TYPE_ALL, 0, "", "");
                            } else {
                                // Both checks are needed because an installed app can lack a
                                // launcher activity, in which case getLaunchIntentForPackage
                                // returns null.
                                if (ComUtil.isAppInstalled(mAct, pPackageName) && pm.getLaunchIntentForPackage(pPackageName) != null) {
                                    Intent intent = pm
                                            .getLaunchIntentForPackage(pPackageName);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mAct.startActivity(intent);
                                } else {
                                    ToastUtil
                                            .showToast(
                                                    AkSDK.getInstance()
                                                            .getActivity(),
                                                    "开始下载.....");
                                    DownloadManagerProxy.startDownload(pUrl,
                                            true, DownloadEntity.TYPE_ALL, 0, "", "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Any other type, such as 0 or 4, behaves like type 2.
                    default:
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse(pUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mAct.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }

        }, DkmSdkPaySuccessJsplugin.ANDROIDJSPLUG);

        // An empty URL forces the image even when the ad flag chose the web layout.
        if (!StringUtil.isEmpty(loadUrl)) {
            mWebView.loadUrl(loadUrl);
        } else {
            mWebView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
        }

        mDialogPositiveButton.setText(mPositiveButtonText);
        mDialogNegativeButton.setText(mNegativeButtonText);
        mPaysuccessTitle.setText(mTitleButtonText);

        // A null or empty label hides its button; the title is set without such a check.
        if (mPositiveButtonText==null || "".equals(mPositiveButtonText)){
            mDialogPositiveButton.setVisibility(View.GONE);
        }

        if (mNegativeButtonText==null || "".equals(mNegativeButtonText)){
            mDialogNegativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before show, because show sends this value to the result callback.
     */
    public void setSuccessJsonObj(JSONObject pJsonObj) {
        mJsonObj = pJsonObj;
    }

    @Override
    public void show() {
        super.show();
        // The result is reported after the window appears, once per show call, so showing the same
        // dialog twice reports PAY_SUCCESS twice.
        AkSDK.getInstance().getResultCallback().onResult(AkSDK.PAY_SUCCESS, mJsonObj);
    }

    /**
     * Called from the client's error callback; replaces the web content with the default image
     * without touching the buttons.
     */
    protected void showErrorPage() {
        try {
            mWebView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDialogOperateListener {
        void onPositiveButtonClick(Dialog dialog);

        void onNegativeButtonClick(Dialog dialog);
    }

    /**
     * Base type that fixes the bridge name and declares an empty forward; only the anonymous
     * subclass in onCreate gives it behaviour.
     */
    class DkmSdkPaySuccessJsplugin {
        public static final String ANDROIDJSPLUG = "webpaysuccessplugin";

        @JavascriptInterface
        public void forward(String pUrl, int pType, String pPackageName) {

        }
    }

    /**
     * Inner class so its callbacks can update the spinner, mPageUrl and the views of the enclosing
     * dialog.
     */
    final class WebViewClientImpl extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) { // 页面加载完
            super.onPageFinished(view, url);
            closeLoadingDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) { // 页面开始时调用
            // Recorded before anything else so a forward call from the new page is checked against
            // that page's URL.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);

            showLoadingDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) { // 当网络加载错误时调用
            showErrorPage();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // 处理点击链接
            // Check if need run other activity
            boolean shouldOver = true;
            AKLogUtil.d("shouldOverrideUrlLoading : " + url);

            // Non-http schemes, such as "tel:123", go to an external activity and the method
            // returns true so the WebView does not try to load them; failures to find a handler
            // are printed.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.endsWith(".apk")) {
                closeLoadingDialog();
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(url));
                view.getContext().startActivity(intent);
            } else {
                // Other http and https links use the default result, letting the WebView load them
                // itself.
                shouldOver = super.shouldOverrideUrlLoading(view, url);
            }

            return shouldOver;
        }
    }

}
