/*
 * Finishes a phone registration. The caller puts the phone number, the SMS code and a flag on the
 * shared instance, then shows screen 14, which displays the number and asks for a password. A
 * password of valid length goes to the server with the number and code, and a successful answer is
 * handed to DkmUserModel.parseSuccessLogin. Back returns to the code step (id 12) when flag is 2,
 * and otherwise to the login chooser (id 9).
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * The password of a new phone number (id 14): with the number and the SMS code set before it
 * shows, it registers the number and logs in. Flag 2: it came from the code step (id 12), where
 * back returns.
 */
public class DkmSetPwd extends DkmBaseDialogAct {

    /**
     * The shared instance. The three values set on it last as long as it does, and DestoryInstance
     * drops them together with it.
     */
    private static DkmSetPwd sDialog = null;

    private TextView mPhoneTextView;
    private EditText mPasswordEdit;
    private ImageView mCallbackAllow, iv_pwd_see;
    private Button mSureBtn;
    /**
     * Left unset it is 0, which sends back to screen 9.
     */
    private int flag;
    /**
     * Sent to the server exactly as set; whether it matches is decided there.
     */
    private String smsCode;
    private String phoneNum;

    public DkmSetPwd(Context context) {
        super(context);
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

    public static DkmSetPwd getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmSetPwd(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * The setters must run before the dialog shows: onStart reads the number, and register and
     * back read the stored values.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_set_pwd"));
        mPhoneTextView = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account"));
        mPasswordEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        iv_pwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));
        mSureBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure"));
        setListener();
    }

    /** The number shown is the one set last, also when the screen shows again. */
    @Override
    protected void onStart() {
        super.onStart();
        mPhoneTextView.setText(phoneNum);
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
        iv_pwd_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field, this icon and the two image names to the base dialog's
                // setPasswordTransformat.
                setPasswordTransformat(mPasswordEdit, iv_pwd_see, "raltato_see", "raltato_nosee");
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    register(mPasswordEdit.getText().toString().trim());
                }
            }
        });
    }

    /** A password of 6 to 12 characters registers the number; the server checks the code. */
    private void register(final String password) {
        // The length is that of the trimmed text. For example, "abc12" (5) and any 13-character
        // password are refused, while "abc123" passes.
        if (password.length() < 6 || password.length() > 12) {
            ToastUtil.showToast(mContext, "密码为6-12个字母或数字");
            return;
        }
        dkmHttp.SdkMobileRegister(phoneNum, smsCode, password, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // With save true the number and password are kept as a saved account. The login
                // handling then closes all login dialogs, this one included.
                DkmUserModel.parseSuccessLogin(mContext, data, phoneNum, password, true);
            }

            @Override
            public void onMessage(String msg) {
                // A refusal from the server is only toasted, and the screen stays open for another
                // try.
                ToastUtil.showToast(mContext, msg);
            }
        });
    }

    private void back() {
        // Shows the earlier screen, then dismisses this one. Any flag other than 2, including the
        // unset 0, goes to the login chooser.
        DkmDialogManager.show(mContext, flag == 2 ? 12 : 9);
        DkmDialogManager.dismiss(14);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed, so it never closes the dialog by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
