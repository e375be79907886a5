/*
 * Shows a shared dialog holding a WebView that loads the page set by setUrl, with a progress
 * dialog while it loads. The form value, set through setForm, picks which dialog id
 * DkmDialogManager shows when this one closes. Both the close image and the back key show that
 * dialog, dismiss id 17, destroy the WebView and drop the shared instance, so the next getInstance
 * builds a fresh dialog with a new WebView. setUrl and setForm must be called before the dialog is
 * first shown, because onCreate reads the url only once.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cc.sylerel.framework.recharge.AppProgressDialog;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;

public class DkmRegisterService extends DkmBaseDialogAct {
    private static DkmRegisterService sDialog = null;
    private WebView sylerel_register_service_webview;
    private ImageView iv_callback;
    /**
     * Page address read only in initView during onCreate; setting it afterwards does not reload
     * the page.
     */
    private String url;
    /**
     * Chooses the return target on close: 1 shows id 6, 2 shows id 16 and 3 shows id 2. Any other
     * value, including the default 0, shows nothing before id 17 is dismissed.
     */
    private int form;

    public DkmRegisterService(Context context) {
        super(context);
    }

    /**
     * Dismisses and forgets the instance. The close paths call this after destroying the WebView,
     * since a destroyed WebView must not be used again.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }

    }

    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    public static DkmRegisterService getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmRegisterService(context);
                }
            }
        }
        return sDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_register_service"));
        initView();
    }

    private void initView() {
        iv_callback = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        sylerel_register_service_webview = (WebView) findViewById(ResourcesUtil.getViewID(mContext, "sylerel_register_service_webview"));
        sylerel_register_service_webview.getSettings().setJavaScriptEnabled(true);
        sylerel_register_service_webview = (WebView) findViewById(ResourcesUtil.getViewID(mContext, "sylerel_register_service_webview"));

        WebSettings settings = sylerel_register_service_webview.getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File access and file-URL access are turned off, while JavaScript, DOM storage and
        // databases are on. Pages come from the cache when present and from the network otherwise.
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setAppCacheEnabled(true);
        // Images load automatically only on KitKat and later; on older versions they are not
        // loaded automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        sylerel_register_service_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both a finished page and a load error close the progress dialog opened in
                // initView; an error also shows the network error toast.
                AppProgressDialog.closeSecDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppProgressDialog.closeSecDialog();
                ToastUtil.showToast(mContext, ResourcesUtil.getStringFormResouse(mContext, "dkm_neterror"));
            }
        });
        // With no url set, nothing loads and no progress dialog opens, which leaves the WebView
        // empty.
        if (!StringUtil.isEmpty(url)) {
            sylerel_register_service_webview.loadUrl(url);
            AppProgressDialog.showSecDialog(mContext);
        }

        setListener();
    }

    protected void setListener() {
        iv_callback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (1 == getForm()) {
                        DkmDialogManager.show(mContext, 6);
                    } else if (2 == getForm()) {
                        DkmDialogManager.show(mContext, 16);
                    } else if (3 == getForm()) {
                        DkmDialogManager.show(mContext, 2);
                    }
                    DkmDialogManager.dismiss(17);

                    // The WebView is emptied and destroyed before the instance is dropped, so a
                    // reopened dialog gets a new WebView.
                    sylerel_register_service_webview.removeAllViews();
                    sylerel_register_service_webview.destroy();
                    DestoryInstance();
                }

            }
        });
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and runs the same close steps as the close image, but without the fast
        // double click check. Other keys go to the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (1 == getForm()) {
                DkmDialogManager.show(mContext, 6);
            } else if (2 == getForm()) {
                DkmDialogManager.show(mContext, 16);
            } else if (3 == getForm()) {
                DkmDialogManager.show(mContext, 2);
            }
            DkmDialogManager.dismiss(17);

            sylerel_register_service_webview.removeAllViews();
            sylerel_register_service_webview.destroy();
            DestoryInstance();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
