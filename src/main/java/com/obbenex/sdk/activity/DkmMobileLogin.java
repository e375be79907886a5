/*
 * Shows a dialog where the user signs in with a phone number and an SMS code, or leaves for guest
 * login, account login or another dialog run by DkmDialogManager. initView reads the stored users,
 * keeps only those whose type is "2", and uses them to pre-fill the phone field and feed a
 * drop-down popup. The send-code button checks the number and asks dkmHttp.SdkSmsCode for a code.
 * The login button checks both fields, calls dkmHttp.SdkLoginV4, and on success stores the phone
 * number for next time and hands the token to DkmUserModel. A single shared instance is handed out
 * by getInstance and cleared by DestoryInstance.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.adapter.MobileLoginAdapter;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.ProgressDialog;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * log in with quick entry and phone
 */
public class DkmMobileLogin extends DkmBaseDialogAct implements View.OnFocusChangeListener {
    /**
     * Built only by initPopView, which runs only when at least one type "2" user exists; otherwise
     * it stays null and initView passes null to setEditTextWithShadow.
     */
    private PopupWindow popView;
    private String mPhonenum;

    /**
     * The shared dialog built lazily by getInstance. DismissInstance only hides it, so getInstance
     * returns the same object again. DestoryInstance also clears it, so the next getInstance
     * builds a new dialog with the context it is given.
     */
    private static DkmMobileLogin sDialog;
    private MobileLoginAdapter dropDownAdapter;

    private LinearLayout m_ll_userName;
    private LinearLayout m_ll_veficode;

    private long mTimeOut = 2000;
    private long mMoretime = 0;
    private long mLastivmoreTime = 0;
    private EditText mPhoneEdit, mVerificationCodeEdit;
    private Button mMobileLoginBtn, mSendCodeBtn;
    private ImageView iv_logo;
    private ImageView iv_more, iv_account_delete;
    private ImageView mCallbackAllow;
    private TextView mLoginTitle, tv_fastlogin, tv_account_login;
    private LinearLayout dkm_mobile_login_ll_username_out,dkm_mobile_login_ll_veficode_out;
    /**
     * Must be non-null before getFilterUserData runs, because that method loops over it; initView
     * assigns it first.
     */
    private ArrayList<UserData> mAllUsers;

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    public static void DismissInstance() {
        if (sDialog != null)
            sDialog.dismiss();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public String getmPhonenum() {
        return mPhonenum;
    }

    public void setmPhonenum(String mPhonenum) {
        this.mPhonenum = mPhonenum;
    }

    public DkmMobileLogin(Context context, int theme) {
        super(context, theme);
    }

    public DkmMobileLogin(Context context) {
        super(context);
    }

    /**
     * The context is used only when no instance exists yet. If sDialog is null and context is
     * null, null is returned.
     */
    public static DkmMobileLogin getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new DkmMobileLogin(context);
                }
            }
        }
        return sDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AK_NOMARKED setting picks the layout. An empty value, "0" or any value other than
        // "jimi" gives the generic layout; "jimi" gives the alternate layout plus a logo image.
        String type = PlatformConfig.getInstance().getData("AK_NOMARKED","");
        switch (type){
            case "":
            case "0"://通用版本
            default:
                setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_mobile_login"));
                 break;
            case "jimi":
                setContentView(ResourcesUtil.getLayoutId(mContext,"dkmnew_mobile_login_2"));
                iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
                if (PlatformConfig.getInstance().getData("orientation","0").equals("0")){

                    int logo = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(logo);
                }else {
                    int logo = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
                    iv_logo.setImageResource(logo);
                }
                break;
        }

        // Runs after setContentView, because every findViewById in initView needs the layout to be
        // inflated already.
        initView();
    }

    protected void initView() {
        // If the platform list is null or empty, it falls back to AppUtil.getAllUserData, so
        // mAllUsers holds whatever that call returns.
        mAllUsers = DKMPlatform.getInstance().getmAllUsers();
        if (mAllUsers != null && mAllUsers.size() == 0) {
            mAllUsers = AppUtil.getAllUserData(mContext);
        }
        if (mAllUsers == null) {
            mAllUsers = AppUtil.getAllUserData(mContext);
        }
        mPhoneEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext,"et_account"));
        // Reads back the phone number saved by a successful login in MobileLogin, so the last
        // number used reappears in the field.
        String phone = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_mobile_login_username", "");
        if (!StringUtil.isEmpty(phone)) {
            mPhoneEdit.setText(phone);
        }
        // The cursor stays hidden until the field is tapped; the click listener in setListener
        // turns it back on.
        mPhoneEdit.setCursorVisible(false);
        mPhoneEdit.getPaint().setFakeBoldText(true);
        m_ll_userName=(LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,"dkm_mobile_login_ll_username"));
        m_ll_veficode=(LinearLayout) findViewById(ResourcesUtil.getViewID(mContext,"dkm_mobile_login_ll_veficode"));

        dkm_mobile_login_ll_username_out = (LinearLayout)findViewById(ResourcesUtil.getViewID(mContext,"dkm_mobile_login_ll_username_out"));
        dkm_mobile_login_ll_veficode_out = (LinearLayout)findViewById(ResourcesUtil.getViewID(mContext,"dkm_mobile_login_ll_veficode_out"));

        mMobileLoginBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext,"btn_mobile_login"));
        mMobileLoginBtn.getPaint().setFakeBoldText(true);
        iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,"dkm_iv_account_delete"));
        mVerificationCodeEdit= (EditText) findViewById(ResourcesUtil.getViewID(mContext,"dkm_edt_veficode"));
        iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
        mSendCodeBtn= (Button) findViewById(ResourcesUtil.getViewID(mContext,"dkm_get_veticode"));
        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.getPaint().setFakeBoldText(true);
        tv_fastlogin = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_fastlogin"));
        iv_more = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_login_iv_more"));
        tv_account_login = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account_login"));
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_mobile_login_type_title"));

        mCallbackAllow=(ImageView) findViewById(ResourcesUtil.getViewID(mContext,"iv_callback"));
        mCallbackAllow.setVisibility(View.VISIBLE);
        setEditTextWithDelete(mPhoneEdit,iv_account_delete);
        // Listeners are attached before processLogic hides views, and before the popup exists.
        setListener();
        processLogic();

        //guest_login_title
        JSONObject initData = AkSDKConfig.AK_INITDATA;
        if (initData != null) {
            String guestTitle = initData.optString("guest_login_title", "");
            if (!StringUtil.isEmpty(guestTitle)) {
                tv_fastlogin.setText(guestTitle);
            }
        }
        // Each getFilterUserData call builds a fresh list. The popup is created only if there is
        // at least one phone user. The first such user fills the field only when the field is
        // still empty, so a number restored from preferences takes precedence.
        if(getFilterUserData()!=null&&getFilterUserData().size()>0){
            /**
             * 对用户popview初始化
             */
            initPopView();
            if(mPhoneEdit!=null){
                if(StringUtil.isEmpty(mPhoneEdit.getText().toString()))
                mPhoneEdit.setText(getFilterUserData().get(0).getUserName());
            }

        }
        // Both fields get the same shadow handling. The verification-code field has no arrow,
        // popup or delete icon, so nulls are passed for those.
        setEditTextWithShadow (mPhoneEdit,iv_more,popView,m_ll_userName,getFilterUserData (),iv_account_delete,dkm_mobile_login_ll_username_out,"mobile_login_phonenum_infocus");
        setEditTextWithShadow (mVerificationCodeEdit,null,null,m_ll_veficode,getFilterUserData (),null, dkm_mobile_login_ll_veficode_out,"mobile_login_smscode_infocus");
    }

    /**
     * 筛选出用户类型为"2"的用户
     * @return
     */
    private ArrayList<UserData> getFilterUserData(){
        // Returns a new list that is never null; it is empty when no user has type "2". For
        // example, users with types "1", "2" and "2" give a list of the last two.
        ArrayList<UserData> userData=new ArrayList<>();
        for(UserData user:mAllUsers){
            String userType=user.getUsertype();
            if(!StringUtil.isEmpty(userType)&&"2".equals(userType)){
                userData.add(user);
            }
        }
        return userData;
    }

    /**
     * 增加登录处点击小箭头出现用户切换列表
     */
    private void initPopView() {
        ArrayList<UserData> phoneUsers=getFilterUserData();
        // popView is passed here before this method assigns it, so the adapter first receives null
        // (or an older window); setPopView below gives it the window created in this call.
        dropDownAdapter = new MobileLoginAdapter(null, "DkmMobileLoginActivity", mContext, phoneUsers, mPhoneEdit,null, m_ll_userName,m_ll_veficode,null , null, iv_more, popView);
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(1);
        listView.setFocusable(false);
        listView.setAdapter(dropDownAdapter);
        // The popup is as wide as the username row and 100 dp tall, and it is focusable so it
        // takes input while open.
        popView = new PopupWindow(listView, m_ll_userName.getWidth(), (int) Utils.dpToPx(mContext, 100), true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        int dropBg = ResourcesUtil.getDrawableId(mContext, "dkmnew_gray_bg");
        Drawable drawable = mContext.getResources().getDrawable(dropBg);
        popView.setBackgroundDrawable(drawable);
        dropDownAdapter.setPopView(popView);
        dropDownAdapter.notifyDataSetChanged();
    }

    public void processLogic() {
        ArrayList<UserData> userDatas = getFilterUserData();
        // When there are no phone users, the drop-down arrow is removed and the delete icon
        // hidden, since there is nothing to pick or switch.
        if (userDatas == null || (userDatas != null && userDatas.size() < 1)) {
            iv_more.setVisibility(View.GONE);
            iv_account_delete.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener() {
        mCallbackAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckDoubleClick drops rapid repeat taps so the dialog switch below is not run
                // twice.
                if(CheckDoubleClick.isFastDoubleClick()){
                    return;
                }
                // Same sequence as the back key in onKeyDown: show dialog 9, dismiss 11, and set
                // twiceOperationFlag, which a later successful login reports once and then clears.
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(11);
                DkmUpdataEventCls.trackEvent("mobile_login_callbackallow_click", null);
                DkmDialogManager.twiceOperationFlag = true;
            }
        });
        tv_fastlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CheckDoubleClick.isFastDoubleClick()){
                    return;
                }
                // Guest login is started before this dialog is dismissed; the cast needs mContext
                // to be an Activity.
                DkmUserModel.SdkGuestlogin((Activity) mContext);
                DkmDialogManager.dismiss(11);
                DkmUpdataEventCls.trackEvent("mobile_login_guest_login_btn_click", null);
            }
        });
        tv_account_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CheckDoubleClick.isFastDoubleClick()){
                    return;
                }
                DkmDialogManager.show(mContext, 1);
                DkmDialogManager.dismiss(11);
                DkmUpdataEventCls.trackEvent("mobile_login_account_login_btn_click", null);
            }
        });
        iv_account_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text also re-enables the field, in case an earlier step disabled
                // it.
                mPhoneEdit.setText("");
                mPhoneEdit.setEnabled(true);
            }
        });
        mPhoneEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhoneEdit.setCursorVisible(true);

            }
        });


        mMobileLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = mPhoneEdit.getText().toString().trim();
                String code= mVerificationCodeEdit.getText().toString().trim();
                MobileLogin(username,code);
            }
        });
        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = mPhoneEdit.getText().toString().trim();
                String code= mVerificationCodeEdit.getText().toString().trim();
                // The status code only decides which tracking event fires: 1 and -1 log events,
                // while 0, 2 and other values log nothing. The checks below run in every case.
                int result = Utils.getPhoneStatus(username);
                SortedMap<String, String> map = new TreeMap<>();

                switch (result) {
                    case 0:
                        break;
                    case 1:
                        map.put("ext1", "mobile_login");
                        map.put("ext2", username);
                        DkmUpdataEventCls.trackEventForParam("code_click", map);
                        break;
                    case 2:
                        break;
                    case -1://空
                    	map.put("ext1", "mobile_login");
                    	map.put("ext2", username);
                    	DkmUpdataEventCls.trackEventForParam("empty_click", map);
                    	break;
                }
                // The send button checks only for an empty number and a minimum length of 8; the
                // upper limit of 12 is enforced only at login.
                if (TextUtils.isEmpty(username)) {
                	ToastUtil.showToast(mContext, "手机号码不能为空");
                	return;
                }
                if (username.length()<8) {
                	ToastUtil.showToast(mContext, "手机号码不能小于8位");
                    return;
                }
                // If the send succeeds, DkmCommonModel.beginTimeTask starts on the send button and
                // the success event is tracked. onFail and onComplete do nothing, so the user only
                // hears about errors through onMessage toasts.
                dkmHttp.SdkSmsCode(username,"general","mobile_login", new dkmHttp.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        //下发验证码成功
                        DkmCommonModel.beginTimeTask((Activity) mContext,mSendCodeBtn);
                        DkmUpdataEventCls.trackEvent("mobile_login_get_veticode_click", null);
                    }

                    @Override
                    public void onFail(JSONObject data) {//下发失败
                    }

                    @Override
                    public void onMessage(String message) {
                    	ToastUtil.showToast((Activity)mContext,message);
                    }

                    @Override
                    public void onComplete() {//下发完成
                    }
                });
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true), so the default back handling never closes this
        // dialog; it switches dialogs instead. Other keys go to the superclass.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DkmDialogManager.show(mContext, 9);
                DkmDialogManager.dismiss(11);
                DkmUpdataEventCls.trackEvent("mobile_login_keycode_back", null);
                DkmDialogManager.twiceOperationFlag = true;
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 手机号验证码登录
     */
    private void MobileLogin(String username,String code){
        // The click is tracked before validation, so taps that fail the checks are counted too.
        DkmUpdataEventCls.trackEvent("mobile_login_btn_click", null);
        if (TextUtils.isEmpty(username)) {

        	ToastUtil.showToast(mContext, "手机号码不能为空");
            return;
        }
        // Together with the check below, a trimmed number is accepted only if it is 8 to 12
        // characters long. For example, "1234567890" (10) passes, while "1234567" (7) is rejected.
        if (username.length()<8) {

        	ToastUtil.showToast(mContext, "手机号码不能小于8位");
            return;
        }
        if (username.length()>12) {
            ToastUtil.showToast(mContext, "请输入正确格式的手机号码");
            return;
        }
        // The code is checked only for being empty; its format is left to the server.
        if (TextUtils.isEmpty(code)) {
        	ToastUtil.showToast(mContext, "验证码不能为空");
            return;
        }
        // The progress dialog is closed only in onComplete, so the request callback must reach
        // onComplete or the dialog stays up.
        final ProgressDialog dialog = ProgressDialog.createDialog(mContext);
        dialog.setMessage("加载中...");
        dialog.show();
        dkmHttp.SdkLoginV4(username , code, new dkmHttp.HttpCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                // twiceOperationFlag is set by the back key or the callback icon. The event is
                // reported only when it is set, and the flag is reset so later logins do not
                // report it again.
                if(DkmDialogManager.twiceOperationFlag){
                    DkmUpdataEventCls.trackEvent("twice_operation_login_success", null);
                }
                DkmDialogManager.dkmLoginTypeFlag =0;
                DkmDialogManager.twiceOperationFlag = false;

                // The entered number is saved under the key initView reads, so the next time this
                // dialog opens it shows this number.
                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_mobile_login_username", username);
                // optString returns an empty string when sdk_token is missing, so an empty token
                // is passed on in that case.
                String token = result.optString("sdk_token");
                DkmUserModel.saveTokenSuccessLoginInfo(mContext,result,username,token,true);

                //当用户二次操作后再次登录成功，上报事件
                if (DKMPlatform.sdkLogoutFlag) {
                    DkmUpdataEventCls.trackEventForParam("logout_twice_operation", "ext1", "2");
                    DKMPlatform.sdkLogoutFlag = false;
                }
            }

            @Override
            public void onMessage(String msg) {
            	ToastUtil.showToast(mContext, msg);
            }

            @Override
            public void onFail(JSONObject result) {
                // A failure is only logged here; any message for the user arrives through
                // onMessage.
                if(result!=null){
                    AKLogUtil.d("SdkMobileLogin paramJSONObject = " + result.toString());
                }
            }

            @Override
            public void onComplete() {
                // The dialog is checked with isShowing before dismiss, so a dialog the user
                // already closed is left alone.
                if(dialog != null){
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
    }
}
