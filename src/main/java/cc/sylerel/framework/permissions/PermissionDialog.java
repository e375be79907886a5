/*
 * A modal dialog whose style, layout and views are looked up by name through ResourcesUtil. It
 * shows a title, a message and one go-to-settings image button. Touching outside and pressing back
 * cannot cancel it. Clicking the button dismisses it and then notifies the
 * PermissionDialogListener, if one is set. setMessage centres single-line text and left-aligns
 * wrapped text once the line count is known.
 */
package cc.sylerel.framework.permissions;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;

public class PermissionDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private TextView titleTextView;
    private TextView messageTextView;
    private ImageView goset_btn;
    private PermissionDialogListener listener;

    public interface PermissionDialogListener {
        public void onclick();
    }

    public void setDialogListener(PermissionDialogListener linster) {
        this.listener = linster;
    }

    public PermissionDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "DcSdk_ProgressDialog"));
        this.mContext = context;
        setContentView(ResourcesUtil.getLayoutId(context, "dcsdk_permissionset_dialog_v2"));
        // Set after setContentView so the window's attributes apply to the inflated content.
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        titleTextView = (TextView) findViewById(ResourcesUtil.getViewID(context, "dialog_title"));
        messageTextView = (TextView) findViewById(ResourcesUtil.getViewID(context, "dialog_message"));
        goset_btn = (ImageView) findViewById(ResourcesUtil.getViewID(context, "dcsdk_permissionset_goset_btn"));
        goset_btn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    public void setMessage(String message) {
        messageTextView.setText(message);
        // The line count is only known after layout, so it is read in a pre-draw listener. The
        // listener returns true so each draw goes ahead, and it stays registered, so the alignment
        // is rechecked before every draw.
        messageTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //当视图树完成后，可以获取高度等
                if (messageTextView.getLineCount() <= 1) {
                    messageTextView.setGravity(Gravity.CENTER);
                } else {
                    messageTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Matches by view id; clicks from any other view are ignored.
        if(v.getId() == goset_btn.getId()){
            // The dialog is dismissed before the listener runs, so the callback cannot rely on the
            // dialog still showing.
            dismiss();
            if (listener != null){
                listener.onclick();
            }
        }
    }

}
