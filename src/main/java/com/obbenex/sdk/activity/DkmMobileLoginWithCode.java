/*
 * Runs the phone-login step where the user enters an SMS code for a number that was set
 * beforehand. The screen is kept as one shared dialog instance through getInstance until
 * DestoryInstance clears it. Callers set the phone number and the exist flag before the dialog is
 * first shown, because initView copies the number into the view only when onCreate runs. The send
 * button asks for a code of type "login" or "reg" according to that flag. The confirm button
 * either logs in through DkmUserModel.phoneLogin or hands the number and code to DkmSetPwd. Other
 * taps and the back key call DkmDialogManager, showing another dialog before dismissing dialog 12.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

//手机号登陆输入验证码
public class DkmMobileLoginWithCode extends DkmBaseDialogAct {

    private TextView dkm_tv_mobile_pwd_login, mPhoneTextView;
    private EditText mVerificationCodeEdit;
    private Button mSendCodeBtn;
    private Button mMobileLoginSure;
    private ImageView mCallbackAllow, iv_logo;
    /**
     * getInstance creates this shared instance, DismissInstance only hides it, and DestoryInstance
     * hides it and drops it so the next getInstance builds a new one.
     */
    private static DkmMobileLoginWithCode sDialog = null;
    private TextView tv_otherlogintip;

    //存储手机号码
    private String phoneNumber;

    //记录该号码是否存在
    //1 存在的  ，0不存在的
    private int exist;

    public int getExist() {
        return exist;
    }

    /**
     * Only the value 1 counts as an existing number; any other value, including the default 0,
     * takes the register path in both the send and the confirm handlers.
     */
    public void setExist(int exist) {
        this.exist = exist;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Read once in initView, so a number set after the first show does not appear, and the buttons
     * read the text view rather than this field.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The phone number and exist flag set on the dropped instance are lost along with it.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }

    }

    /**
     * Keeps the instance, so a later getInstance returns the same object with its views, number
     * and flag.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Creation is double-checked under the DkmBaseDialog class lock. With a null context and no
     * instance yet it returns null, and once an instance exists the context argument is ignored.
     */
    public static DkmMobileLoginWithCode getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLoginWithCode(context);
                }
            }
        }
        return sDialog;
    }

    public DkmMobileLoginWithCode(Context context, int style) {
        super(context, style);
    }

    public DkmMobileLoginWithCode(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_mobile_login_with_code"));
        initView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }



    protected void initView() {
        mPhoneTextView = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tv_account"));

        mVerificationCodeEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext,"dkm_edt_veficode"));

        mSendCodeBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext,"dkm_get_veticode"));

        mMobileLoginSure = (Button) findViewById(ResourcesUtil.getViewID(mContext,"btn_mobile_login_sure"));

        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
        // The back icon is forced visible here whatever the layout says.
        mCallbackAllow.setVisibility(View.VISIBLE);

        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
        // With an empty default, an unset key falls into the empty case below and leaves the
        // layout's own look.
        String mark = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
        tv_otherlogintip = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"tv_otherlogintip"));
        dkm_tv_mobile_pwd_login = (TextView) findViewById(ResourcesUtil.getViewID(mContext,"dkm_tv_mobile_pwd_login"));
        mPhoneTextView.setText(getPhoneNumber());

        if (iv_logo != null) {
            switch (mark) {
                case "jimi":
                    // Orientation "0", which is also the value used when the key is unset, picks
                    // the landscape logo; any other value picks dkm_jimi.
                    String orientation = PlatformConfig.getInstance().getData("orientation", "0");
                    if (orientation.equals("0")) {
                        int resid = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi_land");
                        iv_logo.setImageResource(resid);
                    } else {
                        int resid = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                        iv_logo.setImageResource(resid);
                    }
                    mMobileLoginSure.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_orange_bg"));
                    mSendCodeBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_orange_strokebg"));
                    dkm_tv_mobile_pwd_login.setTextColor(Color.parseColor("#ff4200"));
                    break;
                case "":

                    break;
            }
        }
        // Listeners are attached only after every view has been found, since each handler reads
        // these fields.
        setListener();
    }

    //手机号验证码登陆
    private void MobileCodeLogin(String mobileNumber, String mobileCode) {
        // Only an empty code is refused here; no length or format check is made before the
        // request.
        if (TextUtils.isEmpty(mobileCode)) {
            ToastUtil.showToast(mContext, "验证码不能为空");
            return;
        }
        // mContext must be an Activity, or this cast throws.
        DkmUserModel.phoneLogin((Activity) mContext, mobileNumber, mobileCode);
    }

    public void setListener() {

        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored so that the dialog switch runs once.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // Uses the same show-11-then-dismiss-12 pair as the back key.
                    DkmDialogManager.show(mContext, 11);
                    DkmDialogManager.dismiss(12);
                }
            }
        });






        mPhoneTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhoneTextView.setCursorVisible(true);
            }
        });

        //获取验证码
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code goes to the number shown, the one the login below uses.
                String mobile = mPhoneTextView.getText().toString().trim();
                String vCode = mVerificationCodeEdit.getText().toString().trim();

                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                    return;
                }
                // Checked after trimming: "1234567" (7 characters) is refused and "12345678"
                // passes, with no upper bound or digit check.
                if (mobile.length() < 8) {
                    ToastUtil.showToast(mContext, "手机号码不能小于8位");
                    return;
                }
                // The request type is "reg" unless exist is exactly 1; for example, exist 0 sends
                // "reg" and exist 1 sends "login".
                String type = "reg";

                if (getExist() == 1) {
                    type = "login";
                }

                dkmHttp.SdkSmsCode(mobile, type, "mobile_login", new dkmHttp.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The countdown on the send button starts only after the server accepts
                        // the request; failure and completion do nothing here.
                        DkmCommonModel.beginTimeTask((Activity) mContext, mSendCodeBtn);
                    }

                    @Override
                    public void onMessage(String message) {
                        // Any message from the server is shown to the user as a toast.
                        ToastUtil.showToast((Activity) mContext, message);
                    }

                    @Override
                    public void onFail(JSONObject jsonObject) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

        mMobileLoginSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    String mobile = mPhoneTextView.getText().toString().trim();
                    String vCode = mVerificationCodeEdit.getText().toString().trim();

                    // A registered number logs in straight away with the code. Any other number
                    // has its code and number carried to DkmSetPwd with flag 2, and dialog 14
                    // opens.
                    if (getExist() == 1)
                        MobileCodeLogin(mobile, vCode);
                    else {
                        // These values go onto the shared DkmSetPwd instance before dialog 14 is
                        // shown, so that instance already holds them when it opens.
                        DkmSetPwd.getInstance(mContext).setFlag(2);
                        DkmSetPwd.getInstance(mContext).setSmsCode(vCode);
                        DkmSetPwd.getInstance(mContext).setPhoneNum(mobile);
                        DkmDialogManager.show(mContext, 14);
                        DkmDialogManager.dismiss(12);
                    }
                }
            }
        });

        tv_otherlogintip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    //显示第九级弹窗
                    DkmDialogManager.show(mContext, 9);
                    DkmDialogManager.dismiss(12);
                }
            }
        });



        dkm_tv_mobile_pwd_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    //显示第13级弹窗mobileLoginWithPwd
                    DkmDialogManager.show(mContext, 13);
                    DkmDialogManager.dismiss(12);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to dialog 11 and returns true without calling super, so the base
        // handling of the back key is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.show(mContext, 11);
            DkmDialogManager.dismiss(12);
            return true;
        }

        // All other keys keep the base behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
