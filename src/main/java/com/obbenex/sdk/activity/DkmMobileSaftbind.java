/*
 * Binds a phone number to the current user with an SMS verification code, using one shared dialog
 * instance that getInstance creates lazily and DestoryInstance clears. Callers set userType before
 * the dialog is created, because initView reads it only once to show or hide the account-bind row.
 * On bind, user type 5 goes through the guest bind request; every other type goes through the
 * account bind request with the logged-in user's id and token. A successful bind logs in with the
 * phone number, shows a tip and dismisses. If the bind was started for a payment, it also notifies
 * DkmDialogManager's listener and clears that flag. Each click and result is sent as a tracking
 * event, tagged by guest or account and by whether DkmDialogManager.birdForPay is set.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;
import cc.sylerel.publicclass.publicutils.Utils;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.model.DkmCommonModel;
import com.obbenex.sdk.model.DkmUserModel;
import com.obbenex.sdk.view.DkmTipDailog;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DkmMobileSaftbind extends DkmBaseDialogAct {
    private Button dkm_get_veticode;
    private EditText et_phonenum, dkm_edt_veficode;
    private ImageView iv_logo, dkm_iv_phone_delete;
    private Button btn_bind;
    private TextView tv_account_bird;
    private RelativeLayout rl_account_bird;
    private LinearLayout dkm_mobile_bind_ll_username, dkm_mobile_bind_ll_veficode, dkm_mobile_bind_ll_username_out, dkm_mobile_bind_ll_veficode_out;
    private TextView mLoginTitle;
    /**
     * Filled only in the account bind success path; getFilterUserData iterates it, so it must be
     * set before that call.
     */
    private ArrayList<UserData> mAllUsers;
    /**
     * Passed as the password when logging in after a bind; only the account path assigns it, from
     * a saved user whose name matches uName.
     */
    String mPassword = "";
    /**
     * uName falls back to the platform user name in the account path; bindPageType is only stored
     * and returned here.
     */
    private String uName, uId, bindPageType;
	/**
	 * Value 1 hides the account-bind row in initView; value 5 sends the bind through the guest
	 * request.
	 */
	private int userType;
	  private static DkmMobileSaftbind sDialog = null;
    /**
     * Double-checked creation: the outer test skips the lock once an instance exists. It returns
     * null when no instance exists and context is null. Later calls ignore their context and
     * return the instance built from the first one.
     */
    public static DkmMobileSaftbind getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (DkmBaseDialog.class) {
                // Checked again inside the lock so that two threads that both passed the outer
                // test build only one dialog.
                if (sDialog == null) {
                	sDialog = new DkmMobileSaftbind(context);
                }
            }
        }
        return sDialog;
    }

	/**
	 * Only drops the reference and does not dismiss, so a dialog already showing stays up; the
	 * next getInstance builds a new one.
	 */
	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog = null;
		}
	}
    
	/**
	 * Dismisses but keeps the instance, so getInstance returns the same dialog afterwards.
	 */
	public static void DismissInstance() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
	}
    public DkmMobileSaftbind(Context context) {
		super(context);
	}

	public DkmMobileSaftbind(Context context, int defStyle) {
		super(context, defStyle);
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime; initView must follow because its
        // findViewById calls need this content.
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbind_3"));
        initView();
        licenceUrl = dkmHttp.SdkOpenUrl(null, null, "agreement");
        setListener();
    }

	public void setBindPageType(String bindType) {
		this.bindPageType=bindType;
	}

	public String getBindPageType() {
		return bindPageType;
	}
    
    protected void initView() {
        btn_bind = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_bind"));
        btn_bind.getPaint().setFakeBoldText(true);
        et_phonenum = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_phonenum"));
        dkm_edt_veficode = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "dkm_edt_veficode"));
        dkm_get_veticode = (Button) findViewById(ResourcesUtil.getViewID(mContext, "dkm_get_veticode"));
        dkm_mobile_bind_ll_username = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username"));
        dkm_mobile_bind_ll_veficode = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode"));
        dkm_mobile_bind_ll_username_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_username_out"));
        dkm_mobile_bind_ll_veficode_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(mContext, "dkm_mobile_bind_ll_veficode_out"));
        dkm_iv_phone_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "dkm_iv_phone_delete"));
        tv_account_bird = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_account_bird"));
        mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
        mLoginTitle.getPaint().setFakeBoldText(true);
        mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_mobile_bind_tip"));
        rl_account_bird = (RelativeLayout) findViewById(ResourcesUtil.getViewID(mContext, "rl_account_bird"));
        setEditTextWithDelete(et_phonenum, dkm_iv_phone_delete);
		// userType is read only here, during onCreate, so a setUserType call made after creation
		// does not change this row.
		if (userType == 1) {
			rl_account_bird.setVisibility(View.GONE);
		}else {
			rl_account_bird.setVisibility(View.VISIBLE);
		}
    }

    


    private String licenceUrl = "";// 委托书地址

    public void setListener() {

        btn_bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				DkmUpdataEventCls.trackEvent("saft_bind_mobile_bind_click", null);
                String phonenum = et_phonenum.getText().toString().trim();
                String code = dkm_edt_veficode.getText().toString().trim();
                // Only emptiness is checked here, not the number's format; an empty phone field
                // stops the bind before any event is tracked beyond the first click event.
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(mContext, "请输入手机号码");
                    return;
                } else {
                    // A missing code shows a toast and sends no request.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.showToast(mContext, "请输入验证码");
                    } else {
						if (DkmMobileSaftbind.this.getUserType() == 5) {
							// The click is tagged pay_phone when the bind was opened for a
							// payment, and login_account otherwise.
							if (DkmDialogManager.birdForPay) {
								SortedMap<String, String> map = new TreeMap<String, String>();
								map.put("ext1", "guest");
								map.put("ext2", "pay_phone");
								DkmUpdataEventCls.trackEventForParam("phonebind_click", map);
							} else {
								SortedMap<String, String> map = new TreeMap<String, String>();
								map.put("ext1", "guest");
								map.put("ext2", "login_account");
								DkmUpdataEventCls.trackEventForParam("phonebind_click", map);
							}
							TreeMap<String, String> paramMap = new TreeMap<String, String>();
							// The guest bind sends only the phone number and code with an empty
							// parameter map, and no user id or token.
							dkmHttp.SdkGuestBindPhoneV4(paramMap, phonenum,code,
								new dkmHttp.HttpCallback() {
									@Override
									public void onSuccess(JSONObject json) {
										if (DkmDialogManager.birdForPay) {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "guest");
											map.put("ext2", "pay_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", map);
										} else {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "guest");
											map.put("ext2", "login_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", map);
										}
										// Logs in under the bound phone number with whatever
										// mPassword currently holds; the guest path never assigns
										// it.
										DkmUserModel.parseSuccessLogin(mContext, json,phonenum, mPassword, true);
										new DkmTipDailog(mContext).setMessage("绑定成功");
										dismiss();
										// Only a payment-started bind with a registered listener
										// is reported. The flag is then cleared, so a later bind
										// is not reported as a payment bind. With no listener
										// registered, the flag stays set.
										if (DkmDialogManager.birdForPay && DkmDialogManager.mListener != null) {
											DkmDialogManager.mListener.onBindSuccessListener(true);
											DkmDialogManager.birdForPay = false;
											return;
										}
									}
									@Override
									public void onMessage(String message) {
									}

									// Guest failures are only tracked; this path shows nothing to
									// the user, since onMessage is also empty.
									@Override
									public void onFail(JSONObject json) {
										if (DkmDialogManager.birdForPay) {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "guest");
											map.put("ext2", "pay_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", map);
										} else {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "guest");
											map.put("ext2", "login_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", map);
										}
									}

									@Override
									public void onComplete() {
									}
								});
						} else {
							if (DkmDialogManager.birdForPay) {
								SortedMap<String, String> map = new TreeMap<String, String>();
								map.put("ext1", "account");
								map.put("ext2", "pay_phone");
								DkmUpdataEventCls.trackEventForParam("phonebind_click", map);
							} else {
								SortedMap<String, String> map = new TreeMap<String, String>();
								map.put("ext1", "account");
								map.put("ext2", "login_account");
								DkmUpdataEventCls.trackEventForParam("phonebind_click", map);
							}
							// With no name set, the platform's current user name is used, and the
							// password lookup below compares saved users against it.
							if (StringUtil.isEmpty(uName))
								uName = DKMPlatform.getInstance().getUserData().getUserName();
							TreeMap<String, String> paramMap = new TreeMap<String, String>();
							// The account bind takes the id and token from
							// DkmUserModel.getLoginUserInfo(), so a user must be logged in here.
							dkmHttp.SdkBindPhoneExt(paramMap, phonenum,code, DkmUserModel.getLoginUserInfo().getUserId(), DkmUserModel.getLoginUserInfo().getSdkToken(),
								new dkmHttp.HttpCallback() {
									@Override
									public void onSuccess(JSONObject json) {
										if (DkmDialogManager.birdForPay) {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "account");
											map.put("ext2", "pay_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", map);
										} else {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "account");
											map.put("ext2", "login_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_success_sdk", map);
										}
										// The platform's cached user list is preferred; the list
										// is loaded from app storage only when the platform has
										// none.
										mAllUsers = DKMPlatform.getInstance().getmAllUsers();
										if (mAllUsers == null) {
											mAllUsers = AppUtil.getAllUserData(mContext);
										}
										ArrayList<UserData> mFilteredUserData = getFilterUserData();
										// The first saved user of this name gives the password kept
										// with the phone login; with none saved it stays empty. The
										// login, tip, dismiss and listener call follow once either way.
										for (int i = 0; i < mFilteredUserData.size(); i++) {
											if (getuName().equals(mFilteredUserData.get(i).getUserName())) {
												mPassword = mFilteredUserData.get(i).getPassword();
												break;
											}
										}
										DkmUserModel.parseSuccessLogin(mContext, json,phonenum,	mPassword, true);
										new DkmTipDailog(mContext).setMessage("绑定成功");
										dismiss();
										if (DkmDialogManager.birdForPay && DkmDialogManager.mListener != null) {
											DkmDialogManager.mListener.onBindSuccessListener(true);
											DkmDialogManager.birdForPay = false;
										}
									}

									@Override
									public void onMessage(String message) {
										// Unlike the guest path, server messages from the account
										// bind are shown as toasts.
										ToastUtil.showToast(mContext, message);
									}

									@Override
									public void onFail(JSONObject json) {
										if (DkmDialogManager.birdForPay) {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "account");
											map.put("ext2", "pay_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", map);
										} else {
											SortedMap<String, String> map = new TreeMap<String, String>();
											map.put("ext1", "account");
											map.put("ext2", "login_phone");
											DkmUpdataEventCls.trackEventForParam("phonebind_fail_sdk", map);
										}
									}

									@Override
									public void onComplete() {
									}
								});
						}
                    }
                }
            }
        });

        dkm_get_veticode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNum = et_phonenum.getText().toString().trim();
				SortedMap<String, String> map = new TreeMap<String, String>();
				// Statuses other than -1 and 1 record no event, but any non-empty number still
				// reaches the code request below.
				switch (Utils.getPhoneStatus(phoneNum)) {
				case -1:
					// 未输入手机号
					if (DkmDialogManager.birdForPay) {
						map.put("ext1", "pay_phone");
						map.put("ext2", phoneNum);
						DkmUpdataEventCls.trackEventForParam("empty_click", map);
					} else {
						map.put("ext1", "login_phone");
						map.put("ext2", phoneNum);
						DkmUpdataEventCls.trackEventForParam("empty_click", map);
					}
					break;
				case 1:
					// 输入合规
					if (DkmDialogManager.birdForPay) {
						map.put("ext1", "pay_phone");
						map.put("ext2", phoneNum);
						DkmUpdataEventCls.trackEventForParam("code_click", map);
					} else {
						map.put("ext1", "login_phone");
						map.put("ext2", phoneNum);
						DkmUpdataEventCls.trackEventForParam("code_click", map);
					}
					break;
				default:
					break;
				}
                // Only an empty number blocks the request. The button is passed to getVerCode, and
                // the scene tag follows birdForPay.
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showToast(mContext, "手机号码不能为空");
                } else {
					if (DkmDialogManager.birdForPay) {
						// mContext is cast to Activity, so this dialog must be created with an
						// Activity context or the click throws ClassCastException.
						DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phoneNum, "bind", "pay_phone");
					} else {
						DkmCommonModel.getVerCode((Activity) mContext, dkm_get_veticode, phoneNum, "bind", "login_phone");
					}
                }
            }
        });

        tv_account_bird.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the next dialog before dismissing, using DkmDialogManager's numeric dialog
                // codes.
                DkmDialogManager.show(mContext, 16);
                DkmDialogManager.dismiss(6);
				DkmUpdataEventCls.trackEvent("saft_bind_mobile_account_bind_click", null);
				if (DkmDialogManager.birdForPay) {
					SortedMap<String, String> map = new TreeMap<String, String>();
					map.put("ext1", "guest");
					map.put("ext2", "pay_account");
					DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", map);
				} else {
					SortedMap<String, String> map = new TreeMap<String, String>();
					map.put("ext1", "guest");
					map.put("ext2", "login_account");
					DkmUpdataEventCls.trackEventForParam("open_phonebind_success_new", map);
				}
            }
        });


    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default cancel does not run; the dialog is closed
        // through DkmDialogManager.dismiss(6) instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DkmDialogManager.dismiss(6);
			DkmUpdataEventCls.trackEvent("saft_bind_mobile_keycode_back", null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * Returns a new list with every user from mAllUsers in the same order. It throws
	 * NullPointerException if mAllUsers is null, which the success path prevents by assigning it
	 * first.
	 */
	private ArrayList<UserData> getFilterUserData() {
   		ArrayList<UserData> mFilteredUserData = new ArrayList<>();
   		for (UserData user : mAllUsers) {
   			mFilteredUserData.add(user);
   		}
   		return mFilteredUserData;
   	}
}
