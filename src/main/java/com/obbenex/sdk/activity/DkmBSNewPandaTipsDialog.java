/*
 * A non-cancelable tips dialog that shows a title and a scrollable body text passed in at
 * construction. The constructor only stores its arguments and applies the DkmNewPandaTipsDialog
 * style. onCreate inflates dkm_bsb_panda_tips_dialog against the SDK's current activity, finds the
 * title and content views and fills them. show opens the dialog only when it is not already
 * showing, and for type "login" also starts a three-second countdown that dismisses it.
 */
package com.obbenex.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.recharge.AkBSBaseActivity;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;

public class DkmBSNewPandaTipsDialog extends AkBSBaseActivity implements View.OnClickListener {
	private String mTitle;// 标题
	private String mContent;// 内容
	private String mRedContent;// 红色文字内容
	private int mPositiveButtonResId;// 确定图像
	private int mNegativeButtonResId;// 取消图像
	private TextView mDialogTitle;
	private TextView mDialogContent;
	private TextView mDialogRedContent;
	private OnDialogOperateListener mListener;
	private ImageView mDialogPositiveButton, mDialogNegativeButton;
	/**
	 * Selects show behaviour; only the value "login" gets the automatic close.
	 */
	private String type;
	//整体界面
	View newPandaTipsView;
	/**
	 * 创建对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param redContent
	 *            红色文字内容
	 * @param positiveButtonResId
	 *            确定图像
	 * @param onDialogOperateListener
	 *            业务监听器
	 */
	public DkmBSNewPandaTipsDialog(Context context, String type, String title,
								   String content, String redContent, 	int positiveButtonResId,
								   int negativeButtonResId, OnDialogOperateListener onDialogOperateListener) {
		super(context, ResourcesUtil.getStyleId(context, "DkmNewPandaTipsDialog"));
		this.type = type;
		mTitle = title;
		mContent = content;
		mRedContent = redContent;
		mPositiveButtonResId = positiveButtonResId;
		mNegativeButtonResId = negativeButtonResId;
		mListener = onDialogOperateListener;
	}

	/**
	 * 寻找界面组件
	 */
	private void findViews() {
		mDialogTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dialog_title"));
		mDialogContent = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dialog_content"));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is replaced by the SDK's current activity before inflating, so the layout and
		// view ids are resolved against that activity rather than the constructor's context.
		mContext = AkSDK.getInstance().getActivity();
		int resId = ResourcesUtil.getLayoutId(mContext, "dkm_bsb_panda_tips_dialog");
		newPandaTipsView = View.inflate(mContext, resId,null);
		setContentView(newPandaTipsView);
		// Must follow setContentView, since findViewById searches the content view that was just
		// set.
		findViews();
		// The back key and outside touches cannot cancel the dialog; it closes only through
		// dismiss, such as the login countdown.
		setCancelable(false);
		mDialogTitle.setText(mTitle);
		// ScrollingMovementMethod lets long content scroll inside the TextView instead of being
		// cut off.
		mDialogContent.setMovementMethod(new ScrollingMovementMethod());
		mDialogContent.setText(mContent);

	}

	// 点击确定取消的监听器
	public interface OnDialogOperateListener {
		/**
		 * 点击正面按钮
		 */
		void onPositiveButtonClick(Dialog dialog);

		/**
		 * 点击负面按钮
		 */
		void onNegativeButtonClick(Dialog dialog);
	}

	/**
	 * 显示弹框
	 */
	@Override
	public void show(){
		// Guards against repeated show calls, so the dialog is not shown again and no extra
		// countdown starts.
		if (!isShowing()) {
			super.show();
			if ("login".equals(type)){//登录弹窗3秒后关闭
				// Counts 3000 ms in 1000 ms ticks, logging the remaining whole seconds each tick
				// (2999 ms left logs 2), and dismisses when the count ends.
				new CountDownTimer(3 * 1000,1000){
					@Override
					public void onFinish() {
						dismiss();
					}
					@Override
					public void onTick(long millisUntilFinished) {
						AKLogUtil.d("倒计时" + millisUntilFinished/1000 + "秒");
					}
				}.start();

			}

		}
	}




}
