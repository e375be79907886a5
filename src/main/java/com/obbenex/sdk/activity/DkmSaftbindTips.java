/*
 * Shows a prompt asking the logged-in user to bind their account, with a bind button and an option
 * to skip into the game. Callers get the shared dialog through getInstance and must call
 * setUserInfo before showing it, or the bind button does nothing. onCreate picks a layout from the
 * AK_NOMARKED config value, then looks up the views and attaches the click handlers. The bind
 * button, the skip option and the back key each close the dialog through DkmDialogManager with id
 * 18 and record a tracking event.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.model.DkmCommonModel;

public class DkmSaftbindTips extends DkmBaseDialogAct {

	/**
	 * One shared dialog, created lazily by getInstance and cleared by DestoryInstance.
	 */
	private static DkmSaftbindTips mInstance = null;
	/**
	 * Stays null until setUserInfo is called; while null, a tap on the bind button is ignored.
	 */
	private DkmUserInfo userInfo;
	private Button btn_bind;
	private TextView btn_savebird_tips_entergame;
	private ImageView mCallbackAllow; // 返回上个页面 x
	private TextView mLoginTitle;
	private ImageView iv_logo;

	public DkmSaftbindTips(Context context) {
		super(context);
	}

	public DkmSaftbindTips(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 获取 单例
	 */
	public static DkmSaftbindTips getInstance(Context context) {
		// With no instance yet and a null context this returns null; once an instance exists, the
		// context passed later is ignored and the first instance comes back.
		if (mInstance == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (mInstance == null) {
					mInstance = new DkmSaftbindTips(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * DK释放单例
	 */
	public static void DestoryInstance() {
		// Only drops the reference; a dialog that is showing stays on screen unless
		// DismissInstance runs first.
		if (mInstance != null) {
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
	 * 用户信息
	 */
	public DkmUserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Must run after setContentView, because findViewById looks in the inflated layout;
	 * ResourcesUtil resolves each id from its name.
	 */
	protected void initView() {
		btn_bind = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_savebird_tips_bird"));
		btn_bind.getPaint().setFakeBoldText(true);
		mCallbackAllow = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_callback"));
		iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
		btn_savebird_tips_entergame = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "btn_savebird_tips_entergame"));
		mLoginTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "login_title_tv"));
		mLoginTitle.getPaint().setFakeBoldText(true);
		mLoginTitle.setText(ResourcesUtil.getStringId(mContext, "dkm_fast_bind_tips"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only "jimi" selects the alternate layout and sets its logo; any other value, including
		// the empty default, falls to the standard layout.
		String mark = PlatformConfig.getInstance().getData("AK_NOMARKED","");
		int logo_id ;
		switch (mark) {
		case "jimi":
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbird_tips_2"));
			iv_logo = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "iv_logo"));
			String  ori = PlatformConfig.getInstance().getData("orientation","0");
			if(ori.equals("0")){
				logo_id= ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
				iv_logo.setImageResource(logo_id);
			}else{
				logo_id= ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_small_logo_2");
				iv_logo.setImageResource(logo_id);
			}
			break;
		case "0":
		case "":
		default:
			setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_saftbird_tips"));
			break;
		}
		// initView has to come before setListener, which attaches handlers to the buttons initView
		// finds.
		initView();
		setListener();

	}

	// 捕捉返回事件按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through the dialog manager instead of the default handling and returns true
		// so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DkmDialogManager.dismiss(18);
			DkmUpdataEventCls.trackEvent("saft_bind_tips_keycode_back", null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setListener() {
		btn_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckDoubleClick drops taps that come too quickly after the last one, so one
				// press cannot start the bind request twice.
				if (!CheckDoubleClick.isFastDoubleClick()) { // 控件 防抖动
					if (userInfo != null) {
						// The dialog closes before the bind-tip request, which is sent with the
						// stored user's name, id and type.
						DkmDialogManager.dismiss(18);
						DkmCommonModel.getBindtip(mContext, userInfo.getUserName(), userInfo.getUserId(), userInfo.getUserType());
						DkmUpdataEventCls.trackEvent("saft_bind_tips_bind_click", null);
					}
				}
			}
		});

		btn_savebird_tips_entergame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CheckDoubleClick.isFastDoubleClick()) { // 控件 防抖动
					// Skipping just closes the dialog; no request is made.
					DkmDialogManager.dismiss(18);
					DkmUpdataEventCls.trackEvent("saft_bind_tips_bind_cancel", null);
				}
			}
		});

	}

	/**
	 * 设置登陆用户信息
	 */
	public void setUserInfo(DkmUserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
