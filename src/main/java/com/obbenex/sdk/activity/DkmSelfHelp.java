/*
 * Runs the phone step of a password reset as one shared dialog. A valid number gets an SMS code
 * through DkmCommonModel. Next looks the number up on the server, hands the returned uid and the
 * typed code to the DkmSelfHelpConfirmPwd singleton, and swaps this screen for id 19. Back, by the
 * icon or the key, returns to the account login (id 1).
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

import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.model.DkmCommonModel;

import org.json.JSONObject;

/**
 * The self-help step of a password reset (id 5, from the account login's "忘记密码"): the phone of
 * the account and the code sent to it; the server names the account of that phone, and the new
 * password (id 19) follows with its uid and the code.
 */
public class DkmSelfHelp extends DkmBaseDialogAct {

    /**
     * The one instance that getInstance hands out. It is null until first asked for with a
     * context, and null again after DestoryInstance.
     */
    private static DkmSelfHelp sDialog = null;

    private EditText mPhoneEdit, mCodeEdit;
    private Button mSendCodeBtn, mNextBtn;
    private ImageView mCallbackAllow;

    public DkmSelfHelp(Context context) {
        super(context);
    }

    /**
     * Dismisses and forgets the instance, so the next getInstance builds a fresh dialog.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Dismisses but keeps the instance, so showing it again reuses the same dialog object.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Creates the instance on the first call only; with no instance yet and a null context it
     * returns null. The null check is repeated inside the lock on the DkmBaseDialog class.
     */
    public static DkmSelfHelp getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmSelfHelp(context);
                }
            }
        }
        return sDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_selfhelp"));
        mPhoneEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        mCodeEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        mSendCodeBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        mNextBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_next"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        setListener();
    }

    private void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    back();
                }
            }
        });
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refused number sends no request.
                String phone = mPhoneEdit.getText().toString().trim();
                if (phoneValid(phone)) {
                    // Asks for a code of type "forget" from source "self_help". If the server
                    // succeeds, DkmCommonModel disables this button and counts down 60 seconds; if
                    // it fails, the server's message is toasted and the button stays enabled.
                    DkmCommonModel.getVerCode((Activity) mContext, mSendCodeBtn, phone, "forget", "self_help");
                }
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    next(mPhoneEdit.getText().toString().trim(), mCodeEdit.getText().toString().trim());
                }
            }
        });
    }

    /** An empty or malformed number is refused with a toast. */
    private boolean phoneValid(String phone) {
        if (Utils.getPhoneStatus(phone) != 1) {
            ToastUtil.showToast(mContext, TextUtils.isEmpty(phone) ? "手机号码不能为空" : "请输入正确格式的手机号码");
            return false;
        }
        return true;
    }

    /** The server names the account of the phone (a number without one is refused); then the new password. */
    private void next(String phone, final String code) {
        // The number is checked again because the field may have changed after the code was sent.
        // The code itself is not checked here; it only travels on to the password step.
        if (!phoneValid(phone)) {
            return;
        }
        dkmHttp.SdkMobileUid(phone, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Both values are set on the DkmSelfHelpConfirmPwd singleton before screen 19
                // shows, so it has them when it opens. getInstance creates that dialog if it does
                // not exist yet.
                DkmSelfHelpConfirmPwd.getInstance(mContext).setUid(data.optString("uid"));
                DkmSelfHelpConfirmPwd.getInstance(mContext).setAuthCode(code);
                DkmDialogManager.show(mContext, 19);
                DkmDialogManager.dismiss(5);
            }

            @Override
            public void onMessage(String msg) {
                // A failed lookup, such as a number with no account, only shows this toast, and
                // this screen stays open.
                ToastUtil.showToast(mContext, msg);
            }
        });
    }

    /** Back to the account login. */
    private void back() {
        DkmDialogManager.show(mContext, 1);
        DkmDialogManager.dismiss(5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed, so it leads back to the login instead of just closing the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
