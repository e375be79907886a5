/*
 * Shows a shared permission prompt whose single button starts the permission request through
 * PermissionFragmentActivity and then dismisses the prompt. getInstance keeps one lazily built
 * instance but stores every passed context in a static field. The layout and view lookups in
 * onCreate and initView read that field.
 */
package com.obbenex.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cc.sylerel.framework.dialog.BaseDialog;
import cc.sylerel.framework.permissions.PermissionFragmentActivity;
import cc.sylerel.framework.util.ResourcesUtil;

/**
 * @描述: 权限询问框
 */
public class DkmPermissionAsk extends BaseDialog {
    /*点击确定获取权限*/
    Button btn_sure_ask;
    public boolean mHasCallLoginMethod = false;
    private static DkmPermissionAsk sDialog = null;
    private static Context mContext;

    /**
     * Only drops the reference without dismissing, so a prompt already on screen stays there.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog = null;
        }
    }

    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    public static DkmPermissionAsk getInstance(Context context) {
        mContext = context;
        if (sDialog == null && context != null) {
            synchronized (DkmPermissionAsk.class) {
                if (sDialog == null) {
                    sDialog = new DkmPermissionAsk(context);
                }
            }
        }
        return sDialog;
    }
    private void permissionAsk() {
        // The request is started before the dismiss, and the dismiss goes through the shared
        // instance rather than this object.
        PermissionFragmentActivity.requestMyPermission();
        DismissInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public DkmPermissionAsk(Context context) {
        super(context);
    }

    protected void initView() {
        // Outside touches are ignored, while the back key still goes to the default handling.
        setCanceledOnTouchOutside(false);
        btn_sure_ask = (Button) findViewById(ResourcesUtil.getViewID(mContext, "btn_sure_ask"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "dkmnew_permission_ask"));
        initView();
        setListener();
    }

    public void setListener() {
        btn_sure_ask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                permissionAsk();
            }
        });

    }



}
