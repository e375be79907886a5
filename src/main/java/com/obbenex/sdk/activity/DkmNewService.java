/*
 * Shows one shared dialog with two tabs, the user agreement and the privacy policy, whose texts
 * are fetched from the server as HTML when the dialog is created. The static fromFlag, set by
 * other code before showing, decides where the user goes next. The continue button and the back
 * key run the same switch: it asks DkmDialogManager to show one dialog id and dismiss id 22, and
 * for most flags it also opens a screen on the login or register singleton. getInstance builds the
 * shared instance lazily, and DestoryInstance drops it so the next call builds a new one.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;

import org.json.JSONObject;

/**
 * @描述: 同意用户协议和隐私协议的接口
 */

public class DkmNewService extends DkmBaseDialogAct {
    /**
     * Read by the continue button and the back key. It stays at -1 until set, and any value
     * outside 1 to 5 makes both do nothing.
     */
    public static int fromFlag = -1;
    private static DkmNewService sDialog = null;
    private ImageView iv_logo;
    private LinearLayout layout_user_agreement_module; // 用户协议模块
    private LinearLayout layout_privacy_policy_module;
    private ImageView privacy_policy_top_btn; // 隐私协议模块的头部按钮
    private ImageView user_agreement_top_btn;
    private ImageView mCallbackAllow; // 用户同意并继续
    private TextView user_agreement_tv; // 用户协议tv
    private TextView privacy_policy_tv;

    public DkmNewService(Context context) {
        super(context);
    }

    public DkmNewService(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Dismisses and also forgets the instance, so the next getInstance creates a new dialog,
     * possibly with a different context.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Only dismisses; the next getInstance reuses the same instance, with its bound views and
     * loaded text.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * The given context is used only when no instance exists yet. With no instance and a null
     * context the method returns null.
     */
    public static DkmNewService getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmNewService(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * 拉取服务器的隐私协议
     */
    private void getSdkAgreement() {
        // The texts arrive asynchronously after onCreate, so the tabs first show what the layout
        // holds and are replaced on success.
        dkmHttp.SdkGetSdkAgreement(new dkmHttp.HttpCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onFail(JSONObject infos) {
                if (infos != null) {
                    AKLogUtil.d("SdkGetSdkAgreement onFail = " + infos.toString());
                }
            }

            @Override
            public void onMessage(String info) {
                ToastUtil.showToast(mContext, info);
            }

            @Override
            public void onSuccess(JSONObject infos) {
                // Missing keys default to empty strings, so these reads do not throw on an
                // incomplete response.
                String agreement = infos.optString("agreement", "");
                String privacyAgreement = infos.optString("privacyAgreement", "");

                // Both texts are written only when the user agreement is non-empty. In that case
                // the privacy text is set even if it is empty, and a response holding only a
                // privacy text changes nothing.
                if (!StringUtil.isEmpty(agreement)) {
                    user_agreement_tv.setText(Html.fromHtml(agreement));
                    privacy_policy_tv.setText(Html.fromHtml(privacyAgreement));
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void initView() {
        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        layout_user_agreement_module = findViewById(ResourcesUtil.getViewID(mContext, "layout_user_agreement_module"));
        layout_privacy_policy_module = findViewById(ResourcesUtil.getViewID(mContext, "layout_privacy_policy_module"));

        user_agreement_top_btn = findViewById(ResourcesUtil.getViewID(mContext, "user_agreement_top_btn"));
        privacy_policy_top_btn = findViewById(ResourcesUtil.getViewID(mContext, "privacy_policy_top_btn"));

        mCallbackAllow = findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        user_agreement_tv = findViewById(ResourcesUtil.getViewID(mContext, "user_agreement_tv"));
        privacy_policy_tv = findViewById(ResourcesUtil.getViewID(mContext, "privacy_policy_tv"));
    }

    // 首次使用欢迎界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AK_NOMARKED platform setting picks the variant. The value jimi loads the same layout
        // but hides the logo; any other value, including the empty default, keeps the logo.
        String mark = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        switch (mark){
            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_newservice"));
                iv_logo = findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                iv_logo.setVisibility(View.GONE);
                break;
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_newservice"));
                break;
        }
        // Order matters: initView binds the fields that setListener, the fetch callback and
        // showUserAgreement use, and the user agreement tab is the one open first.
        initView();
        setListener();
        getSdkAgreement();
        showUserAgreement();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always returns true, so the default back handling never runs. For example, with
        // fromFlag 3 it shows id 20, dismisses id 22 and calls showLogin on the login singleton,
        // while an unset flag leaves everything as it is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (fromFlag) {
                case 2:
                    DkmDialogManager.show(mContext, 21);
                    DkmDialogManager.dismiss(22);
                    DkmNewRegister.getInstance(mContext).showMobileLogin();
                    break;
                case 3:
                    DkmDialogManager.show(mContext, 20);
                    DkmDialogManager.dismiss(22);
                    DkmNewLogin.getInstance(mContext).showLogin();
                    break;
                case 4:
                    DkmDialogManager.show(mContext, 21);
                    DkmDialogManager.dismiss(22);
                    DkmNewRegister.getInstance(mContext).showRegister();
                    break;
                case 5:
                    DkmDialogManager.show(mContext, 10);
                    DkmDialogManager.dismiss(22);
                    break;
                case 1:
                    DkmDialogManager.show(mContext, 20);
                    DkmDialogManager.dismiss(22);
                    DkmNewLogin.getInstance(mContext).showMobileLogin();
                    break;
                default:
                    break;

            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void setListener() {

        mCallbackAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored so one press does not run the navigation twice;
                // the back key path has no such check.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    switch (fromFlag) {
                        case 2:
                            DkmDialogManager.show(mContext, 21);
                            DkmDialogManager.dismiss(22);
                            DkmNewRegister.getInstance(mContext).showMobileLogin();
                            break;
                        case 3:
                            DkmDialogManager.show(mContext, 20);
                            DkmDialogManager.dismiss(22);
                            DkmNewLogin.getInstance(mContext).showLogin();
                            break;
                        case 4:
                            DkmDialogManager.show(mContext, 21);
                            DkmDialogManager.dismiss(22);
                            DkmNewRegister.getInstance(mContext).showRegister();
                            break;
                        case 5:
                            DkmDialogManager.show(mContext, 10);
                            DkmDialogManager.dismiss(22);
                            break;
                        case 1:
                            DkmDialogManager.show(mContext, 20);
                            DkmDialogManager.dismiss(22);
                            DkmNewLogin.getInstance(mContext).showMobileLogin();
                            break;
                        default:
                            break;

                    }

                }
            }
        });

        user_agreement_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserAgreement();
            }
        });

        privacy_policy_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacypolicy();
            }
        });
    }


    /**
     * Switching tabs hides one module, shows the other and swaps the two header images between
     * their select and default drawables. Any exception, such as one from views not yet bound, is
     * printed instead of thrown.
     */
    public void showPrivacypolicy() {
        try {
            layout_user_agreement_module.setVisibility(View.GONE);
            layout_privacy_policy_module.setVisibility(View.VISIBLE);
            user_agreement_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkmnew_newservice_user_agreement_default"));
            privacy_policy_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkmnew_newservice_privacy_policy_select"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of showPrivacypolicy: makes the user agreement module and its selected header image
     * visible.
     */
    public void showUserAgreement() {
        try {
            layout_user_agreement_module.setVisibility(View.VISIBLE);
            layout_privacy_policy_module.setVisibility(View.GONE);
            user_agreement_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkmnew_newservice_user_agreement_select"));
            privacy_policy_top_btn.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkmnew_newservice_privacy_policy_default"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
