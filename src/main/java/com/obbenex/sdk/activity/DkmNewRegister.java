/*
 * Holds one shared registration dialog in a static slot, like the login screen. onCreate only
 * binds views and listeners. showRegister, which the login calls after showing id 21, fills a
 * suggestion and counts the visit. The register button checks lengths through checkAccount, then
 * sends the name and password to the server and passes a success to DkmUserModel. Links move to
 * the login's phone part, to the agreement (id 22) or back to the account login, each showing the
 * next id before dismissing 21.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;

import com.obbenex.sdk.model.DkmRegisterModel;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * Account registration (id 21): a suggested name and password the player may change, then the
 * new account logs in. A phone registration is the phone login's number step, which goes on to
 * set a password for a new number.
 */
public class DkmNewRegister extends DkmBaseDialogAct {

    /**
     * Cleared only by DestoryInstance, so a suggested or typed name stays between openings.
     */
    private static DkmNewRegister sDialog = null;

    private EditText mUserNameEdit, mPasswordEdit;
    private Button mRegisterBtn;
    private ImageView mCallbackAllow;
    private TextView tv_mobile_register, tv_agreement;

    public DkmNewRegister(Context context) {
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
     * Same double-checked lock on DkmBaseDialog.class as the login. A null context with no
     * instance yields null, and a built dialog keeps its first context.
     */
    public static DkmNewRegister getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmNewRegister(context);
                }
            }
        }
        return sDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_register"));
        mUserNameEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        mPasswordEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mRegisterBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_register"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        tv_mobile_register = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_mobile_register"));
        tv_agreement = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_agreement"));
        // Nothing is filled here; the suggestion comes from showRegister.
        setListener();
    }

    /** The account registration, with a suggested name and password while the name is empty. */
    public void showRegister() {
        // A name already in the field, whether typed or suggested, is kept when the screen opens
        // again. Only an empty field gets a fresh suggested name and password.
        if (mUserNameEdit.length() == 0) {
            DkmRegisterModel.getRegisterName(mUserNameEdit, mPasswordEdit);
        }
        // Reported on every call, with an empty argument.
        AKStatistics.getInstance().onRegisterInter("");
    }

    /** The phone registration: the phone login's number step. */
    public void showMobileLogin() {
        // show runs first because DkmNewLogin.showMobileLogin sets the visibility of views that
        // exist only after the login's onCreate.
        DkmDialogManager.show(mContext, 20);
        DkmDialogManager.dismiss(21);
        DkmNewLogin.getInstance(mContext).showMobileLogin();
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
        tv_mobile_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    showMobileLogin();
                }
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // 4 marks this screen as the one that opened the agreement; the login uses 1
                    // and 3.
                    DkmNewService.fromFlag = 4;
                    DkmDialogManager.show(mContext, 22);
                    DkmDialogManager.dismiss(21);
                }
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    register(mUserNameEdit.getText().toString().trim(), mPasswordEdit.getText().toString().trim());
                }
            }
        });
    }

    /** Names and passwords are 6 to 12 characters; a wrong one is refused with a toast. */
    static boolean checkAccount(Context context, String userName, String password) {
        // Examples: "abc12" (5 characters) is refused, "abcdef" (6) and "abcdef123456" (12) pass,
        // and 13 characters are refused. Only the lengths are tested. An empty password has length
        // 0 and fails the range test. Callers pass trimmed text, never null.
        if (TextUtils.isEmpty(userName) || userName.length() < 6 || userName.length() > 12) {
            ToastUtil.showToast(context, "账号为6-12个字母或数字");
            return false;
        }
        if (password.length() < 6 || password.length() > 12) {
            ToastUtil.showToast(context, "密码为6-12个字母或数字");
            return false;
        }
        return true;
    }

    private void register(final String userName, final String password) {
        // Counted before validation, so a tap that checkAccount refuses is still reported.
        AKStatistics.getInstance().onRegisterBtn("");
        if (!checkAccount(mContext, userName, password)) {
            return;
        }
        dkmHttp.SdkRegister(userName, password, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Passes the reply on together with the name and password that were sent.
                DkmUserModel.parseSuccessLogin(mContext, data, userName, password, true);
            }

            @Override
            public void onMessage(String msg) {
                // On failure the server's message is shown, and the screen stays open for another
                // try.
                ToastUtil.showToast(mContext, msg);
            }
        });
    }

    /** Back to the account login. */
    private void back() {
        // Id 1 rather than 20, so the login opens on its account part even if it was last on the
        // phone part.
        DkmDialogManager.show(mContext, 1);
        DkmDialogManager.dismiss(21);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to back(); any other key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
