/*
 * A real-name verification dialog: the user enters a name and an ID number, and the confirm button
 * sends them with the logged-in user's id and SDK token through dkmHttp.SdkIdCheck. One shared
 * instance lives in a static field; getInstance creates it lazily, DismissInstance hides it and
 * DestoryInstance clears it. onCreate loads the layout, then initView finds the widgets, then
 * setListener wires them, so the views exist before listeners are attached. Closing by the close
 * icon or the back key takes effect only while one of DkmDialogManager's two auth-close flags is
 * set, and a successful check sets the cached user's ID-check flag to 1.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.ToastUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmUserModel;

import org.json.JSONObject;

/**
 * 实名注册弹框
 */

public class DkmAuth extends DkmBaseDialogAct {
	/**
	 * Shared instance returned by getInstance; it stays set after dismiss until DestoryInstance
	 * nulls it.
	 */
	private static DkmAuth sDialog = null;
	private ImageView mIvcloseBtn;
	EditText ed_name,ed_idcard;
	Button btn_auth;
	TextView iv_logo;
	/**
	 * id验证的最小间隔（毫秒）
	 */
	private long mTimeOut = 4000;
	/**
	 * 上次id检测的时间(4秒内无法多次调用)
	 */
	private long mLastIdCheckTime = 0;
	public DkmAuth(Context context, int theme) {
		super(context, theme);
	}

	public DkmAuth(Context context) {
		super(context);
	}

	/**
	 * Only drops the static reference and does not dismiss the dialog, so call DismissInstance
	 * first if it may be showing.
	 */
	public static void DestoryInstance() {
		if (sDialog != null) {
			sDialog = null;
		}
	}

	public static void DismissInstance() {
		if (sDialog != null)
			sDialog.dismiss();
	}

	/**
	 * 实名认证
	 */
	private void authentication(){
		// Both inputs are trimmed, so a field holding only spaces counts as empty below.
		String name = ed_name.getText().toString().trim();
		String idcared = ed_idcard.getText().toString().trim();
		// The confirm click is tracked before validation, so it is logged even when the input is
		// rejected.
		DkmUpdataEventCls.trackEvent("click_realname_sure",null);
		if(name.equals("")){
			ToastUtil.showToast(mContext,"请输入完整的实名认证信息");
			DkmUpdataEventCls.trackEvent("click_realname_imformation",null);
		}else if(idcared.equals("")){
			ToastUtil.showToast(mContext,"请输入完整的实名认证信息");
			DkmUpdataEventCls.trackEvent("click_realname_imformation",null);
		}else if (System.currentTimeMillis() - mLastIdCheckTime < mTimeOut) {
			AKLogUtil.d((mTimeOut / 1000) + "秒钟之内调用过该pay接口，无法继续调用");
		}else {
			// The timestamp is stored before the user null check, so a click with no logged-in
			// user still starts the 4-second window.
			mLastIdCheckTime = System.currentTimeMillis();
			DkmUserInfo userInfo = DkmUserModel.getLoginUserInfo();/// 渠道登录用户信息
			// With no logged-in user nothing is sent and no message is shown.
			if (userInfo!=null){
				dkmHttp.SdkIdCheck(userInfo.getUserId(), userInfo.getSdkToken(),
						name,idcared, new dkmHttp.HttpCallback() {
							@Override
							public void onSuccess(JSONObject data) {
								// On success, hands off to DkmDialogManager.dismiss(8), then sets
								// the cached login user's ID-check flag to 1.
								DkmDialogManager.dismiss(8);
								DkmUserModel.getLoginUserInfo().setIdCheck(1);
								ToastUtil.showToast(mContext, "实名认证成功");
								DkmUpdataEventCls.trackEvent("pass_realname_success",null);
							}

							@Override
							public void onFail(JSONObject data) {
								// A failed check resets the cached ID-check flag to 0.
								DkmUserModel.getLoginUserInfo().setIdCheck(0);
								ToastUtil.showToast(mContext,"实名认证失败");
								DkmUpdataEventCls.trackEvent("click_realname_fail",null);
							}

							@Override
							public void onComplete() {}

							@Override
							public void onMessage(String message) {
								// A server message is shown only when non-empty, but the flag is
								// reset to 0 either way.
								if(!StringUtil.isEmpty(message)){
									ToastUtil.showToast(mContext, message);
								}
								DkmUserModel.getLoginUserInfo().setIdCheck(0);
							}
						});

			}
		}

	}

	/**
	 * Double-checked lazy creation: a null context just returns the current instance, which may be
	 * null, and once an instance exists later contexts are ignored. The lock is the DkmBaseDialog
	 * class object, the same one DkmAuthSureDialog locks on.
	 */
	public static DkmAuth getInstance(Context context) {
		if (sDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sDialog == null) {
					sDialog = new DkmAuth(context);
				}
			}
		}
		return sDialog;
	}

	protected void initView() {
		ed_name = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_user_real_name"));
		ed_idcard = (EditText) findViewById(ResourcesUtil.getViewID(mContext, "et_user_real_code"));
		btn_auth = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_auth"));
		mIvcloseBtn = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_close"));
		iv_logo = (TextView)findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		TextPaint paint = iv_logo.getPaint();//获取画笔
		paint.setFakeBoldText(true);//设置真加粗
		// The close icon is made visible only when either flag allows closing; otherwise its
		// visibility is left as the layout sets it.
		if (DkmDialogManager.authDialogCanClose || DkmDialogManager.authDialogCanCloseRegister){
			mIvcloseBtn.setVisibility(View.VISIBLE);
		}
		// The AK_NOMARKED platform setting, empty by default, picks the confirm button style: only
		// "jimi" swaps the background, while empty, "0" and any other value keep the layout's own.
		String mark = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		switch (mark){
			case "":
			case "0":
				break;
			case "jimi":
				btn_auth.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"dkm_rect_green_blue_shadow_bg"));
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first regardless of the flags; the tracked event and the
		// explicit dismiss follow only when closing is allowed.
		super.onBackPressed();
		if (DkmDialogManager.authDialogCanClose || DkmDialogManager.authDialogCanCloseRegister){
			DkmUpdataEventCls.trackEvent("click_realname_return",null);
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_auth"));
		initView();
		setListener();
	}

	public void setListener() {
		mIvcloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DkmDialogManager.authDialogCanClose || DkmDialogManager.authDialogCanCloseRegister){
					DkmUpdataEventCls.trackEvent("click_realname_return",null);
					dismiss();
				}
			}
		});
		btn_auth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  authentication();
			}
		});
	}

}
