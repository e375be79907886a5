/*
 * A single shared dialog, id 16, collects a name and password. It checks them with
 * DkmNewRegister.checkAccount and sends them with SdkGuestBindAccount. The back arrow and the Back
 * key return to dialog 6, and the agreement link opens dialog 17. Each switch shows the next
 * dialog before it dismisses this one. A click acts only when CheckDoubleClick finds it is not a
 * fast repeat.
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
 * A guest secured by an account name and password instead of a phone (id 16, from the phone
 * bind): the server gives this device's guest account the name and password, and the login ends
 * with them; the pay side hears of it when it asked for the bind.
 */
public class DkmAccountBind extends DkmBaseDialogAct {

    /**
     * DismissInstance hides this dialog but keeps it, so the next getInstance returns the same
     * dialog. DestoryInstance drops it, so a new one is built next time.
     */
    private static DkmAccountBind sDialog = null;

    private EditText mUserNameEdit, mPasswordEdit;
    private Button mBindBtn;
    private ImageView mCallbackAllow;
    private TextView tv_agreement;

    public DkmAccountBind(Context context) {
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

    /**
     * A null context returns the current instance, which may be null. The second check inside the
     * lock stops two threads from building two dialogs.
     */
    public static DkmAccountBind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmAccountBind(context);
                }
            }
        }
        return sDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found by resource name at runtime, so these layout and id names must exist in
        // the app's resources.
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_account_bind"));
        mUserNameEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        mPasswordEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mBindBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_bind"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        tv_agreement = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_agreement"));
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
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // The agreement URL and form 2 are given to the register service before dialog
                    // 17 is shown.
                    DkmRegisterService.getInstance(mContext).setUrl(dkmHttp.SdkOpenUrl(null, null, "agreement"));
                    DkmRegisterService.getInstance(mContext).setForm(2);
                    DkmDialogManager.show(mContext, 17);
                    DkmDialogManager.dismiss(16);
                }
            }
        });
        mBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // Both fields are trimmed, so leading or trailing spaces never reach the check
                    // or the server.
                    bind(mUserNameEdit.getText().toString().trim(), mPasswordEdit.getText().toString().trim());
                }
            }
        });
    }

    /** The rules of a new account's name and password; a taken name is the server's to refuse. */
    private void bind(final String userName, final String password) {
        // A failed check ends here, and no request is sent.
        if (!DkmNewRegister.checkAccount(mContext, userName, password)) {
            return;
        }
        dkmHttp.SdkGuestBindAccount(userName, password, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The newly bound account is logged in with the name and password typed here.
                DkmUserModel.parseSuccessLogin(mContext, data, userName, password, true);
                // The pay listener is told only while birdForPay is set, and the flag is then
                // cleared. A later bind that pay did not ask for does not notify it.
                if (DkmDialogManager.birdForPay && DkmDialogManager.mListener != null) {
                    DkmDialogManager.mListener.onBindSuccessListener(true);
                    DkmDialogManager.birdForPay = false;
                }
            }

            @Override
            public void onMessage(String msg) {
                // Messages are shown as a toast, and nothing here closes the dialog.
                ToastUtil.showToast(mContext, msg);
            }
        });
    }

    /** Back to the phone bind. */
    private void back() {
        DkmDialogManager.show(mContext, 6);
        DkmDialogManager.dismiss(16);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the dialog does not simply close; it returns to the phone bind
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
