/*
 * Runs the phone-login step where the user types a password for a number that was set beforehand.
 * The screen is kept as a shared dialog instance created and cleared the same way as the
 * code-login dialog. The number must be set before the first show, since initView copies it into
 * the text view only once. Confirm checks the password locally and then calls DkmUserModel.login.
 * The back icon and back key show dialog 12, the other-login text shows dialog 9, and each then
 * dismisses dialog 13.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmUserModel;

public class DkmMobileLoginWithPwd extends DkmBaseDialogAct {


    private TextView mPhoneTextView;
    private EditText mPasswordEditText;
    private Button mMobileLoginSure;
    private ImageView mCallbackAllow;
    /**
     * One shared instance: DismissInstance hides it, while DestoryInstance also drops it so the
     * next getInstance builds a fresh one.
     */
    private static DkmMobileLoginWithPwd sDialog = null;
    private ImageView iv_logo, iv_password_delete;
    private TextView tv_otherlogintip;

    //存储手机号码
    private String phoneNumber;

    //记录该号码是否存在
    //1 存在的  ，0不存在的
    private int exist;

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Read only in initView, so a number set after the first show is not displayed.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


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

    /**
     * Double-checked creation under the DkmBaseDialog class lock. It returns null for a null
     * context when no instance exists, and ignores the context once one does.
     */
    public static DkmMobileLoginWithPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithPwd(context);
                }
            }
        }
        return sDialog;
    }

    public DkmMobileLoginWithPwd(Context context, int style) {
        super(context, style);
    }

    public DkmMobileLoginWithPwd(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_mobile_login_with_pwd"));
        initView();
    }

    //手机号密码登陆
    private void MobilePwdLogin(String mobileNumber, String mobilePwd) {

        // Empty input gets a prompt to enter the password, and no request is sent.
        if (TextUtils.isEmpty(mobilePwd)) {
            ToastUtil.showToast(mContext, "请输入密码");
            return;
        }
        // The password is trimmed before this check, so "12345" is refused with the generic
        // wrong-account message and never reaches the server, while "123456" is sent.
        if (mobilePwd.length() < 6) {
            ToastUtil.showToast(mContext, "用户名或是密码错误");
            return;
        }
        // mContext must be an Activity, or this cast throws.
        DkmUserModel.login((Activity) mContext,mobileNumber,mobilePwd);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void initView() {
        mPhoneTextView = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tv_account"));
        mPasswordEditText = (EditText) findViewById(ResourcesUtil.getViewID(mContext,"et_pwd"));
        iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"dkm_iv_password_delete"));
        mMobileLoginSure = (Button) findViewById(ResourcesUtil.getViewID(mContext,"btn_mobile_login_sure"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);

        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
        // An unset key yields the empty case, which leaves the layout unchanged.
        String mark = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        tv_otherlogintip = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tv_otherlogintip"));
        mPhoneTextView.setText(getPhoneNumber());
        if (iv_logo != null) {
            switch (mark) {
                case "jimi":
                    String orientation = PlatformConfig.getInstance().getData("orientation", "0");
                    // Orientation "0", which is also the value used when unset, picks the
                    // landscape logo; anything else picks dkm_jimi.
                    if (orientation.equals("0")) {
                        int resid = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(resid);
                    } else {
                        int resid = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(resid);
                    }
                    // Only the login button is restyled for this mark here.
                    mMobileLoginSure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_orange_strokebg"));
                    break;
                case "":

                    break;
            }
        }
        // Base-class helper given the password field and its delete icon; it runs after both views
        // have been found.
        setEditTextWithDelete(mPasswordEditText,iv_password_delete);

        setListener();
    }

    public void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored so that the switch to dialog 12 happens once.
                if (!CheckDoubleClick.isFastDoubleClick()) {

                    DkmDialogManager.show(mContext, 12);
                    DkmDialogManager.dismiss(13);
                }

            }
        });

        mPhoneTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhoneTextView.setCursorVisible(true);
            }
        });

        mMobileLoginSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The number comes from the text view, trimmed, not from the phoneNumber field.
                String mobile = mPhoneTextView.getText().toString().trim();

                String pwd = mPasswordEditText.getText().toString().trim();
                MobilePwdLogin(mobile, pwd);
            }
        });

        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示第九级弹窗
                DkmDialogManager.show(mContext, 9);
                // Dialog 9 is shown first and this one dismissed after, the same order the other
                // handlers use.
                DkmDialogManager.dismiss(13);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to dialog 12 and returns true without calling super, so the base handling of
        // the back key is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, 12);
            DkmDialogManager.dismiss(13);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
