/*
 * A confirmation dialog for real-name verification with a single confirm button, kept as one
 * lazily created static instance in the same way as DkmAuth. onCreate picks the layout from the
 * AK_NOMARKED setting, then initView finds the button and setListener wires it. Confirming calls
 * DkmDialogManager.dismiss(8), then dismisses and clears this dialog's own instance, so the next
 * getInstance builds a fresh one.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * 实名认证确认弹框
 */

public class DkmAuthSureDialog extends DkmBaseDialogAct{
	private static DkmAuthSureDialog sAuthSureDialog = null;
	Button btn_sure;
	public DkmAuthSureDialog(Context context, int theme) {
		super(context, theme);
	}

	public DkmAuthSureDialog(Context context) {
		super(context);
	}

	public static void DestoryInstance() {
		if (sAuthSureDialog != null) {
			sAuthSureDialog = null;
		}
	}

	public static void DismissInstance() {
		if (sAuthSureDialog != null)
			sAuthSureDialog.dismiss();
	}

	public static DkmAuthSureDialog getInstance(Context context) {
		if (sAuthSureDialog == null && context != null) {
			synchronized (DkmBaseDialog.class) {
				if (sAuthSureDialog == null) {
					sAuthSureDialog = new DkmAuthSureDialog(context);
				}
			}
		}
		return sAuthSureDialog;
	}


	protected void initView() {
		btn_sure = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure_ask"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String mark = PlatformConfig.getInstance().getData("AK_NOMARKED", "");
		// Every branch, including default, loads raltato_auth_dialog, so the AK_NOMARKED value
		// does not change the layout.
		switch (mark) {
			case "":
			case "0":
			default:
				setContentView(ResourcesUtil.getLayoutId(mContext, "raltato_auth_dialog"));
				break;
			case "true":
				setContentView(ResourcesUtil.getLayoutId(mContext, "raltato_auth_dialog"));
				break;
			case "9130":
				setContentView(ResourcesUtil.getLayoutId(mContext, "raltato_auth_dialog"));
				break;
		}

		initView();
		setListener();
	}

	
	public void setListener(){
		try {
			// Relies on initView having run first; if the button id is not in the layout, btn_sure
			// is null and the exception is caught and printed.
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DkmDialogManager.dismiss(8);
					// Dismiss must come before DestoryInstance, because clearing the reference
					// first would leave DismissInstance nothing to dismiss.
					DkmAuthSureDialog.DismissInstance();
					DkmAuthSureDialog.DestoryInstance();
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
