/*
 * Shows a non-cancelable tips dialog with a title, scrollable body text, optional red text and two
 * image buttons, and passes each button tap to a listener the caller supplies. The constructor
 * only stores the texts, drawable ids and listener. onCreate inflates the layout against the SDK's
 * current activity, binds the views through findViews and fills them. The dialog never dismisses
 * itself on a tap, so closing it is left to the listener, which receives this dialog as its parent
 * argument.
 */
package com.obbenex.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.recharge.AkBSBaseActivity;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.openapi.AkSDK;

/**
 * @Description 熊猫账号提示对话框
 */
public class DkmNewPandaTipsDialog extends AkBSBaseActivity implements View.OnClickListener {

    private String mTitle;
    private String mContent;
    private String mRedContent;
    /**
     * Drawable resource ids that onCreate sets as the images of the two buttons.
     */
    private int mPositiveButtonResId;
    private int mNegativeButtonResId;

    private OnDialogOperateListener mListener;

    private TextView mDialogTitle;
    private TextView mDialogContent;
    private TextView mDialogRedContent;
    private ImageView mDialogPositiveButton;
    private ImageView mDialogNegativeButton;

    /**
     * The views are looked up by resource name through mContext, so this must run after onCreate
     * has set the content view.
     */
    private void findViews() {
        mDialogTitle = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dialog_title"));
        mDialogContent = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dialog_content"));
        mDialogRedContent = (TextView) findViewById(ResourcesUtil.getViewID(mContext, "dialog_content_red"));
        mDialogPositiveButton = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "btn_dialog_positive"));
        mDialogNegativeButton = (ImageView) findViewById(ResourcesUtil.getViewID(mContext, "btn_dialog_negative"));

        mDialogPositiveButton.setOnClickListener(this);
        mDialogNegativeButton.setOnClickListener(this);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param title       对话框标题
     * @param content     对话框内容
     * @param redContent  对话框红色内容
     * @param positiveBtn 确定按钮
     * @param negativeBtn 取消按钮
     * @param l           对话框监听
     */
    public DkmNewPandaTipsDialog(Context context, String title, String content, String redContent, int positiveBtn, int negativeBtn, OnDialogOperateListener l) {
        // The window style comes from a style resource named DkmNewPandaTipsDialog, found by name
        // through the given context.
        super(context, ResourcesUtil.getStyleId(context, "DkmNewPandaTipsDialog"));

        mTitle = title;
        mContent = content;
        mRedContent = redContent;
        mPositiveButtonResId = positiveBtn;
        mNegativeButtonResId = negativeBtn;
        mListener = l;
    }

    View newPandaTipsView;

    @Override
    public void onClick(View v) {
        // Ids are resolved by name again on every click and compared with the tapped view. With a
        // null listener both taps do nothing, and neither branch dismisses the dialog.
        if (v.getId() == ResourcesUtil.getViewID(mContext, "btn_dialog_positive")) {
            if (mListener != null)
                mListener.onPositiveButtonClick(this);
        } else if (v.getId() == ResourcesUtil.getViewID(mContext, "btn_dialog_negative")) {
            if (mListener != null)
                mListener.onNegativeButtonClick(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is replaced with the SDK's current activity before inflating, so the layout and
        // every later name lookup in findViews and onClick use that activity's resources rather
        // than the constructor's context.
        mContext = AkSDK.getInstance().getActivity();
        int layoutId = ResourcesUtil.getLayoutId(mContext, "dkm_new_panda_tips_dialog");
        newPandaTipsView = View.inflate(mContext,layoutId,null);
        setContentView(newPandaTipsView);

        findViews();

        // With cancel disabled, the back key and outside touches cannot close the dialog, so only
        // code run from the listener can.
        setCancelable(false);

        mDialogTitle.setText(mTitle);
        // The scrolling movement method lets the body text scroll inside its TextView when the
        // text is longer than the view.
        mDialogContent.setMovementMethod(new ScrollingMovementMethod());
        mDialogContent.setText(mContent);
        // Red text is optional: null or empty content hides its view entirely, so it takes no
        // space; the null checks let a layout without that view still work.
        if (mDialogRedContent != null && !StringUtil.isEmpty(mRedContent)) {
            mDialogRedContent.setText(mRedContent);
        } else if (mDialogRedContent != null){
            mDialogRedContent.setVisibility(View.GONE);
        }
        mDialogPositiveButton.setImageResource(mPositiveButtonResId);
        mDialogNegativeButton.setImageResource(mNegativeButtonResId);
    }

    @Override
    public void show() {
        // The isShowing guard makes repeated show calls do nothing while the dialog is visible.
        if (!isShowing()) {
            super.show();
        }
    }

    public interface OnDialogOperateListener {
        void onPositiveButtonClick(Dialog parent);

        void onNegativeButtonClick(Dialog parent);
    }

}
