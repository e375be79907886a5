/*
 * Collects a real name and ID number in a dialog that cannot be cancelled, and submits them with
 * the logged-in user's id and token. The positive button runs the check, allowed at most once per
 * mTimeOut milliseconds. The negative button dismisses; for type "login" it also finishes the SDK
 * activity and kills the process. The check result sets the login user's id-check flag to 1 on
 * success, or 0 on a message or failure.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.recharge.AkBSBaseActivity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

public class DkmNewAuthDialog extends AkBSBaseActivity implements View.OnClickListener {

	private TextView mDialogTitle;
	private TextView mDialogContent;
	private ImageView mDialogPositiveButton;
	private ImageView mDialogNegativeButton;
	/**
	 * Minimum gap between two check requests; the log message shows it as 5000/1000 = 5 seconds.
	 */
	private long mTimeOut = 5000;//ms
	/**
	 * Time of the last request sent; starting at zero lets the first click through.
	 */
	private long mLastIdCheckTime = 0;
	private String mTitle;
	private String mContent;
	private int mNegativeButtonResId;
	private int mPositiveButtonResId;
	/**
	 * "login" selects the exit image for the negative button and makes that button end the
	 * process.
	 */
	private String type;
	EditText ed_name,ed_idcard;
	View newAuthView;
	/**
	 * positiveBtnId is a drawable resource set as the positive button's image; the negative image
	 * is chosen by type in onCreate.
	 */
	public DkmNewAuthDialog(Context context, String typestr, String title, String content, int positiveBtnId, int negativeBtnId) {
		super(context, ResourcesUtil.getStyleId(context, "DkmNewPandaTipsDialog"));
		this.type = typestr;
		this.mTitle = title;
		this.mContent = content;
		this.mPositiveButtonResId = positiveBtnId;
		this.mNegativeButtonResId = negativeBtnId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int newAuthViewId = ResourcesUtil.getLayoutId(mContext, "dkm_new_auth_dialog");
		
		newAuthView = View.inflate(mContext, newAuthViewId, null);
		setContentView(newAuthView);
		findViews();
		// Back and outside touches cannot close the dialog, so only the two buttons end it.
		setCancelable(false);
		mDialogTitle.setText(mTitle);
		mDialogContent.setMovementMethod(new ScrollingMovementMethod());
		mDialogContent.setText(mContent);
		mDialogPositiveButton.setImageResource(mPositiveButtonResId);
		mDialogNegativeButton.setImageResource(0);
		if("login".equals(type)){
			mDialogNegativeButton.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_new_auth_btn_negative_exit"));
		}else{
			mDialogNegativeButton.setImageResource(ResourcesUtil.getDrawableId(mContext, "dkm_new_auth_btn_negative"));
		}
		// findViews already set these listeners; setting them again attaches the same object.
		mDialogPositiveButton.setOnClickListener(this);
		mDialogNegativeButton.setOnClickListener(this);
	}

	@Override
	public void show() {
		// The guard keeps a second show call on a visible dialog from reaching the base class.
		if (!isShowing()) {
			super.show();
		}
	}

	private void findViews() {
		mDialogTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dialog_title"));
		mDialogContent = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dialog_content"));
		ed_name = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_user_real_name"));
		ed_idcard = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_user_real_code"));
		mDialogPositiveButton = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "btn_dialog_positive"));
		mDialogNegativeButton = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "btn_dialog_negative"));
		mDialogPositiveButton.setOnClickListener(this);
		mDialogNegativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// View ids are resolved by name on each click and compared with the clicked view's id.
		if (v.getId() == ResourcesUtil.getViewID(mContext, "btn_dialog_positive")) {
			authentication();
		} else if (v.getId() == ResourcesUtil.getViewID(mContext, "btn_dialog_negative")) {
			dismiss();
			if("login".equals(type)){
				if(AkSDK.getInstance().getActivity()!=null){
					AkSDK.getInstance().getActivity().finish();
				}
				// The SDK activity is finished first, then the process is killed and the VM
				// exited, so nothing after this runs.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
	}
	
	/**认证/实名*/
	private void authentication(){
		String name = ed_name.getText().toString().trim();
		String idCard = ed_idcard.getText().toString().trim();
		// An empty name and an empty ID number give the same toast and send nothing.
		if (name.equals("")) {
			ToastUtil.showToast(mContext, "请输入完整的实名认证信息");
		} else if(idCard.equals("")){
			ToastUtil.showToast(mContext, "请输入完整的实名认证信息");
		}else {
			// Example: a request at t=0 blocks clicks until t=5000, so a click at t=3000 is
			// dropped because 3000 < 5000. The time is recorded before sending, so a failed check
			// also waits out the gap.
			if (System.currentTimeMillis() - mLastIdCheckTime < mTimeOut){
				AKLogUtil.d(mTimeOut/1000+"秒钟之内调用过该pay接口，无法继续调用");
				return;
			}
			mLastIdCheckTime = System.currentTimeMillis();
			DkmUserInfo	curLoginInfo = DkmUserModel.getLoginUserInfo();
			// With no logged-in user nothing is sent, but the click still counts toward the
			// throttle.
			if(curLoginInfo != null){
				dkmHttp.SdkIdCheck(curLoginInfo.getUserId(),
									curLoginInfo.getSdkToken(), name, idCard,
					new dkmHttp.HttpCallback() {
									@Override
									public void onSuccess(JSONObject json) {
										dismiss();
										// The flag is set on the object getLoginUserInfo() returns
										// now, not on curLoginInfo captured at send time.
										DkmUserModel.getLoginUserInfo().setIdCheck(1);
										ToastUtil.showToast(mContext, "实名认证成功");
										DkmUpdataEventCls.trackEvent("pass_realname_success", null);
									}

									@Override
									public void onMessage(String message) {
										if (!StringUtil.isEmpty(message)) {
											ToastUtil.showToast(mContext, message);
										}
										DkmUserModel.getLoginUserInfo().setIdCheck(0);
									}

									@Override
									public void onFail(JSONObject json) {
										DkmUserModel.getLoginUserInfo().setIdCheck(0);
										ToastUtil.showToast(mContext, "实名认证失败");
										DkmUpdataEventCls.trackEvent("click_realname_fail", null);
									}

									@Override
									public void onComplete() {
									}
				});
			}
		}
	}
}
