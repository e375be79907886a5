/*
 * Holds one shared login dialog in a static slot, built on its first show. onCreate finds the
 * views by name, prefills the first saved account and wires the listeners. showLogin and
 * showMobileLogin switch which part is visible and record it in mMobile for the agreement link.
 * Every move to another screen shows that screen's id first and then dismisses id 20. The phone
 * step asks the server whether the number exists and prepares fresh code and password screens
 * before opening the code one.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.adapter.FastLoginAdapter;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The login (id 20; id 1 opens it on the account part). Two parts: the phone part asks for a
 * number and goes on to the code or password step (ids 12 and 13), telling them whether the
 * number has an account; the account part logs in with name and password, with the saved
 * accounts in a dropdown, and its "忘记密码" starts a password reset (id 5).
 */
public class DkmNewLogin extends DkmBaseDialogAct {

    /**
     * The single instance. It keeps the Context it was built with until DestoryInstance clears it,
     * and that Context must be an Activity for the login button's cast to work.
     */
    private static DkmNewLogin sDialog = null;

    private LinearLayout mMobilePart, mAccountPart, mUserNameRow;
    private EditText mPhoneEdit, mUserNameEdit, mPasswordEdit;
    private Button mNextBtn, mLoginBtn;
    private ImageView mCallbackAllow, iv_more, iv_account_delete, iv_pwd_see;
    private TextView tv_account_login, tv_mobile_login, tv_register, tv_agreement, tv_forget_pwd;
    private PopupWindow popView;
    private ArrayList<UserData> mAllUsers;
    /** The part shown: true for the phone part. */
    private boolean mMobile;

    public DkmNewLogin(Context context) {
        super(context);
    }

    /**
     * Hides and forgets the instance. The next getInstance builds a new dialog, which reads the
     * saved accounts again and refills both fields.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Hides only. The fields, the shown part and the saved-account list stay for the next show.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Double-checked lock on DkmBaseDialog.class, the same lock the other screens use. With no
     * instance and a null context it returns null. Once the dialog is built, a later call with
     * another context still returns the dialog bound to the first one.
     */
    public static DkmNewLogin getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmNewLogin(context);
                }
            }
        }
        return sDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_login"));
        mMobilePart = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_new_login_mobile"));
        mAccountPart = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_new_login_account"));
        mUserNameRow = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_new_login_ll_username"));
        mPhoneEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        mUserNameEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_account"));
        mPasswordEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
        mNextBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_next"));
        mLoginBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_login"));
        mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
        iv_more = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_iv_more"));
        iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_account_delete"));
        iv_pwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_pwd_see"));
        tv_account_login = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account_login"));
        tv_mobile_login = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_mobile_login"));
        tv_register = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_register"));
        tv_agreement = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_agreement"));
        tv_forget_pwd = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_forget_pwd"));

        // onCreate runs once per instance, on its first show, so the saved accounts are read only
        // then. With none saved, the arrow is hidden and popView stays null, which the arrow
        // handler checks. Otherwise the first entry fills both fields and the dropdown is built.
        mAllUsers = AppUtil.getAllUserData(mContext);
        if (mAllUsers.isEmpty()) {
            iv_more.setVisibility(View.GONE);
        } else {
            mUserNameEdit.setText(mAllUsers.get(0).getUserName());
            mPasswordEdit.setText(mAllUsers.get(0).getPassword());
            initPopView();
        }
        setEditTextWithDelete(mUserNameEdit, iv_account_delete);
        // The name row is passed both as the anchor whose width the dropdown takes and as the
        // frame marked on focus. The event name is reported on each focus gain.
        setEditTextWithShadow(mUserNameEdit, iv_more, popView, mUserNameRow, mAllUsers, iv_account_delete,
                mUserNameRow, "new_login_account_infocus");
        setListener();
        // A new dialog opens on the account part. show with id 1 calls this again on later shows.
        showLogin();
    }

    /** The saved accounts under the name row: a pick fills name and password, delete forgets one. */
    private void initPopView() {
        FastLoginAdapter adapter = new FastLoginAdapter("DkmNewLogin", mContext, mAllUsers, mUserNameEdit,
                mPasswordEdit, mUserNameRow, null, null, null, iv_more, null);
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(adapter);
        // The width is read before the layout pass and can be 0; the arrow's click sets it to the
        // row's width before each showing. The height is 100 dp converted to pixels, and the popup
        // takes focus.
        popView = new PopupWindow(listView, mUserNameRow.getWidth(), (int) Utils.dpToPx(mContext, 100), true);
        // With focus and outside touch both on, a tap outside the list closes it.
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(mContext.getResources().getDrawable(
                ResourcesUtil.getDrawableId(mContext, "dkmnew_gray_bg")));
        // The adapter is built before the popup exists, so it receives the popup here, after
        // creation.
        adapter.setPopView(popView);
    }

    /** The phone part. */
    public void showMobileLogin() {
        mMobile = true;
        mMobilePart.setVisibility(View.VISIBLE);
        mAccountPart.setVisibility(View.GONE);
    }

    /** The account and password part. */
    public void showLogin() {
        mMobile = false;
        mMobilePart.setVisibility(View.GONE);
        mAccountPart.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rapid second tap is ignored, so back does not run twice.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    back();
                }
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before the checks, so spaces around it are ignored.
                checkMobile(mPhoneEdit.getText().toString().trim());
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return;
                }
                // Both fields are trimmed, so a password made only of spaces counts as empty.
                // mContext is cast to Activity below, so this dialog must have been built with an
                // Activity.
                String userName = mUserNameEdit.getText().toString().trim();
                String password = mPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showToast(mContext, "请输入账号");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, "请输入密码");
                } else {
                    DkmUserModel.login((Activity) mContext, userName, password);
                }
            }
        });
        iv_pwd_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two names are the icons for the visible and hidden states. The helper moves
                // the cursor to the end after each switch.
                setPasswordTransformat(mPasswordEdit, iv_pwd_see, "raltato_see", "raltato_nosee");
            }
        });
        tv_account_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });
        tv_mobile_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMobileLogin();
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // Shown before showRegister is called, because that method reads a field that
                    // exists only after the register dialog's first show has run its onCreate.
                    DkmDialogManager.show(mContext, 21);
                    DkmDialogManager.dismiss(20);
                    DkmNewRegister.getInstance(mContext).showRegister();
                }
            }
        });
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    DkmDialogManager.show(mContext, 5);
                    DkmDialogManager.dismiss(20);
                }
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // 1 when the link is tapped on the phone part and 3 on the account part; the
                    // registration screen uses 4.
                    DkmNewService.fromFlag = mMobile ? 1 : 3;
                    DkmDialogManager.show(mContext, 22);
                    DkmDialogManager.dismiss(20);
                }
            }
        });
    }

    /**
     * An empty or malformed number is refused; else the server says whether it has an account,
     * and the code step (and the password step after it) starts afresh with the number.
     */
    private void checkMobile(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, "手机号码不能为空");
            return;
        }
        // Only status 1 from Utils.getPhoneStatus passes. Any other value is refused as a bad
        // format.
        if (Utils.getPhoneStatus(phone) != 1) {
            ToastUtil.showToast(mContext, "请输入正确格式的手机号码");
            return;
        }
        dkmHttp.SdkMobileExist(phone, new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optInt yields 0 when the key is missing.
                int exist = data.optInt("exist");
                // Both step screens are destroyed and rebuilt, so nothing from an earlier number
                // carries over. The setters run on the new instances before either is shown, and
                // only the code step opens now.
                DkmMobileLoginWithCode.DestoryInstance();
                DkmMobileLoginWithCode.getInstance(mContext).setPhoneNumber(phone);
                DkmMobileLoginWithCode.getInstance(mContext).setExist(exist);
                DkmMobileLoginWithPwd.DestoryInstance();
                DkmMobileLoginWithPwd.getInstance(mContext).setPhoneNumber(phone);
                DkmMobileLoginWithPwd.getInstance(mContext).setExist(exist);
                DkmDialogManager.show(mContext, 12);
                DkmDialogManager.dismiss(20);
            }

            @Override
            public void onMessage(String msg) {
                // The server's message is shown as is, and the login stays open.
                ToastUtil.showToast(mContext, msg);
            }
        });
    }

    /** Back to the login chooser. */
    private void back() {
        // Shows the chooser before hiding this dialog.
        DkmDialogManager.show(mContext, 9);
        DkmDialogManager.dismiss(20);
        DkmDialogManager.twiceOperationFlag = true;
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
