/*
 * Runs the final step of a self-service password reset: the user types a new password twice, and
 * it is checked and then sent with a uid and verification code the caller supplies. Callers get
 * the shared dialog from getInstance and must call setUid and setAuthCode before the user submits,
 * because both values go straight into the request. The sure button and the keyboard's Done action
 * both lead to selfhelpEditPwd. It checks the input, calls dkmHttp.SdkUserEditPwdSmsCode, and on
 * success logs in with the returned username and the new password. Back and the close icon both
 * show dialog 5 and then dismiss dialog 19.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.plugin.AKStatistics;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmRegisterModel;
import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class DkmSelfHelpConfirmPwd extends DkmBaseDialogAct {

	/**
	 * One shared dialog, created lazily by getInstance.
	 */
	private static DkmSelfHelpConfirmPwd mInstance = null;
	private TextView mTitleTv;
	private EditText mPwdEdit;// 密码
	private EditText mPwdRepeatEdit;// 密码
	private Button mSureBtn;// 确定
	private TextView mAgreementText;// 用户协议
	private ImageView mCallbackAllow; // 返回上个页面
	/**
	 * Supplied through setAuthCode and sent unchanged with the reset request.
	 */
	private String authCode;// 验证码
	/**
	 * Supplied through setUid and sent unchanged with the reset request.
	 */
	private String uid;// 用户uid
	private TextView mLoginTitle;
	private ImageView iv_password_delete;
	private ImageView iv_password_repeat_delete;
	private LinearLayout dkm_selfhelp_ll_password_out;
	private LinearLayout dkm_selfhelp_ll_password;
	private LinearLayout dkm_selfhelp_ll_password_repeat_out;
	private LinearLayout dkm_selfhelp_ll_password_repeat;
	private ImageView dkm_iv_pwd_see;
	private ImageView dkm_iv_pwd_see_repeat;
	private ImageView iv_logo;

	public DkmSelfHelpConfirmPwd(Context context) {
		super(context);
	}

	public DkmSelfHelpConfirmPwd(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 获取 单例
	 */
	public static DkmSelfHelpConfirmPwd getInstance(Context context) {
		// Returns null if no instance exists and the context is null; after the first call, the
		// context argument has no effect.
		if (mInstance == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (mInstance == null) {
					mInstance = new DkmSelfHelpConfirmPwd(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * DK释放单例
	 */
	public static void DestoryInstance() {
		// Dismisses before dropping the reference, so the next getInstance builds a new dialog
		// rather than reusing a closed one.
		if (mInstance != null) {
			mInstance.dismiss();
			mInstance = null;
		}
	}

	/**
	 * 隐藏页面
	 */
	public static void DismissInstance() {
		if (mInstance != null) {
			mInstance.dismiss();
		}
	}

	/**
	 * Needs the layout set by onCreate, because every view here comes from findViewById on it.
	 */
	protected void initView() {
		iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		mPwdEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd"));
		// The cursor stays hidden until the field is tapped; the click handler on mPwdEdit turns
		// it on.
		mPwdEdit.setCursorVisible(false);
		mPwdRepeatEdit = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_pwd_repeat"));
		mSureBtn = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure_ask"));
		mSureBtn.getPaint().setFakeBoldText(true);
		mTitleTv = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
		dkm_selfhelp_ll_password_out = (LinearLayout) findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_selfhelp_ll_password_out"));
		dkm_selfhelp_ll_password = (LinearLayout) findViewById(ResourcesUtil
				.getViewID(mContext, "dkm_selfhelp_ll_password"));
		dkm_selfhelp_ll_password_repeat_out = (LinearLayout) findViewById(ResourcesUtil
				.getViewID(mContext, "dkm_selfhelp_ll_password_repeat_out"));
		dkm_selfhelp_ll_password_repeat = (LinearLayout) findViewById(ResourcesUtil.getViewID(
				mContext, "dkm_selfhelp_ll_password_repeat"));
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		mCallbackAllow.setVisibility(View.VISIBLE);
		iv_password_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,
				"dkm_iv_password_delete"));
		iv_password_repeat_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,
				"dkm_iv_password_delete_repeat"));
		iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		dkm_iv_pwd_see = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,
				"dkm_iv_pwd_see"));
		dkm_iv_pwd_see_repeat = (ImageView) findViewById(ResourcesUtil.getViewID(mContext,
				"dkm_iv_pwd_see_repeat"));
		// Both delete icons start hidden.
		iv_password_delete.setVisibility(View.GONE);
		iv_password_repeat_delete.setVisibility(View.GONE);
		mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
		mLoginTitle.getPaint().setFakeBoldText(true);
		mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_account_changepw"));
		// Only the repeat field is passed to setEditTextWithDelete; the first field's delete icon
		// is handled through setEditTextWithShadow below.
		setEditTextWithDelete(mPwdRepeatEdit, iv_password_repeat_delete);
		// 注册统计
		AKStatistics.getInstance().onRegisterInter("");
		// Listeners are attached inside initView, so onCreate does not call setListener itself.
		setListener();
		// Both fields start with their text shown; the eye icons switch this through
		// setPasswordTransformat.
		mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		mPwdRepeatEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		setEditTextWithShadow(mPwdEdit, null, null, dkm_selfhelp_ll_password, null,
				iv_password_delete, dkm_selfhelp_ll_password_out,
				"selfhelpconfirmpwd_pwd_infocus");
		setEditTextWithShadow(mPwdRepeatEdit, null, null, dkm_selfhelp_ll_password_repeat, null,
				iv_password_repeat_delete, dkm_selfhelp_ll_password_repeat_out,
				"selfhelpconfirmpwd_confirm_pwd_infocus");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both branches inflate the same layout; "jimi" only adds hiding the logo.
		String mark = PlatformConfig.getInstance().getData("AK_NOMARKED","");
		switch (mark) {
		case "jimi":
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_selfhelp_confirm_pwd"));
			iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
			iv_logo.setVisibility(View.GONE);
			break;
		case "":
		case "0":
		default:
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_selfhelp_confirm_pwd"));
			break;
		}
		initView();
	}

	// 捕捉返回事件按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns to dialog 5 before closing this one (19), and returns true so the back key goes
		// no further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.show(mContext, 5);
			DkmDialogManager.dismiss(19);
			DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_keycode_back", null);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void registerCommon() {
		DkmRegisterModel.getRegisterName(mPwdEdit, mPwdRepeatEdit);
	}

	public void setListener() {
		mCallbackAllow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!CheckDoubleClick.isFastDoubleClick()) { // 控件 防抖动
					// Same step back as the back key: show dialog 5, then dismiss 19.
					DkmDialogManager.show(mContext, 5);
					DkmDialogManager.dismiss(19);
					DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_callbackallow_click", null);

				}
			}
		});
		iv_password_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the field and re-enables it so the user can type again at once.
				mPwdEdit.setText(null);
				mPwdEdit.setEnabled(true);
			}
		});
		iv_password_repeat_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdRepeatEdit.setText(null);
				mPwdRepeatEdit.setEnabled(true);
			}
		});
		
		mPwdRepeatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the Done action is handled here; any other action returns false and gets
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) mPwdRepeatEdit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before validation, so any toast that follows is not
					// covered by it.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Both values are trimmed, so spaces at either end count neither toward the
					// length nor toward the match.
					String pwd = mPwdEdit.getText().toString().trim();// 新密码
					String pwdRepeat = mPwdRepeatEdit.getText().toString().trim();// 确认密码
					selfhelpEditPwd(pwd, pwdRepeat);// 判断密码格式
					return true;
				}
				return false;
			}
		});

		mPwdEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPwdEdit.setCursorVisible(true);

			}
		});

		dkm_iv_pwd_see.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPasswordTransformat(mPwdEdit, dkm_iv_pwd_see, "raltato_see", "raltato_nosee");
			}
		});

		dkm_iv_pwd_see_repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPasswordTransformat(mPwdRepeatEdit, dkm_iv_pwd_see_repeat, "raltato_see",
						"raltato_nosee");
			}
		});

		mSureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// selfhelpEditPwd records its own event as well, so each press of this button logs
				// two events.
				DkmUpdataEventCls.trackEvent("self_help_confirm_pwd_sure_btn_click", null);

				String pwd = mPwdEdit.getText().toString().trim();// 新密码
				String pwdRepeat = mPwdRepeatEdit.getText().toString().trim();// 确认密码
				selfhelpEditPwd(pwd, pwdRepeat);// 判断密码格式
			}
		});

	}

	/**
	 * 校验新密码与确认密码，通过后提交修改并登录
	 */
	private void selfhelpEditPwd(String pwd, String pwdRepeat) {
		DkmUpdataEventCls.trackEvent("selfhelpconfirmpwd_sure_btn_click", null);
		// Checks run in order: empty new password, empty confirmation, the length of each, then
		// equality; the first check that fails shows its toast and nothing is sent.
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(mContext, "请输入新密码");
			return;
		} else if (TextUtils.isEmpty(pwdRepeat)) {
			ToastUtil.showToast(mContext, "请输入确认密码");
			return;
		}

		// The allowed length is 6 to 12 inclusive; a 5-character or 13-character password both get
		// this same toast.
		if (pwd.length() < 6 || pwd.length() > 12) {
			ToastUtil.showToast(mContext, "新密码过短,密码为6-12个字母或数字");
		} else if (pwdRepeat.length() < 6 || pwdRepeat.length() > 12) {
			ToastUtil.showToast(mContext, "确认密码过短,密码为6-12个字母或数字");
		} else {
			// The request is sent only when both values match exactly, for example "abc123" and
			// "abc123"; "abc123" against "abc124" only shows the mismatch toast.
			if (pwd.equals(pwdRepeat)) {
				dkmHttp.SdkUserEditPwdSmsCode(uid, pwd, pwdRepeat, authCode,
						new dkmHttp.HttpCallback() {

							@Override
							public void onSuccess(JSONObject jsonObject) {
								// optString returns an empty string if "username" is missing;
								// login then uses that name with the new password and needs
								// mContext to be an Activity.
								String userName = jsonObject.optString("username");
								DkmUserModel.login((Activity) mContext, userName, pwd);
							}

							@Override
							public void onMessage(String msg) {
								// Server messages are shown only when not empty.
								if (!StringUtil.isEmpty(msg)) {
									ToastUtil.showToast(mContext, msg);
								}

							}

							// Failure and completion need no action here; any text for the user
							// comes through onMessage.
							@Override
							public void onFail(JSONObject errorMsg) {

							}

							@Override
							public void onComplete() {

							}
						});
			} else {
				ToastUtil.showToast(mContext, "新密码和确认密码不一致");
			}
		}
	}

	/**
	 * Both overrides just delegate to the base dialog.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

	public String getAuthCode() {
		return authCode;
	}

	/**
	 * Must be set before submitting; otherwise the request carries null.
	 */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
