package com.obbenex.sdk.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import java.util.ArrayList;

/**
 * Base of the login and account screens: a dialog without title that the back key and outside
 * taps do not cancel (each screen decides where back goes), and the helpers for its input rows.
 */
public class DkmBaseDialogAct extends DkmBaseDialog {

    protected Context mContext;

    public DkmBaseDialogAct(Context context) {
        // The style is found by its resource name at run time, so renaming it in the resources
        // breaks every login screen without a compile error.
        this(context, ResourcesUtil.getStyleId(context, "DkmLoginDialog"));
    }

    public DkmBaseDialogAct(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // A window feature must be requested before any content is set, and each screen sets its
        // content later in onCreate, so this has to stay in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key still reaches onKeyDown, where each screen chooses the screen back goes to.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /** The delete icon shows while the field has text, and clears the field when tapped. */
    protected void setEditTextWithDelete(final EditText editText, final ImageView delete) {
        // The watcher only fires on later changes, so a field prefilled before this call needs its
        // icon state set here.
        delete.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                delete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides the icon again.
                editText.setText("");
            }
        });
    }

    /**
     * The row of a field: its outer frame is marked while the field has focus (the focus is
     * reported as the event), the delete icon shows while the focused field has text, and the
     * arrow, when there is one, opens the saved-account list under the row.
     */
    protected void setEditTextWithShadow(final EditText editText, ImageView more, final PopupWindow popView,
                                         final LinearLayout row, final ArrayList<UserData> users,
                                         final ImageView delete, final LinearLayout rowOut, final String focusEvent) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Resource 0 removes the frame.
                rowOut.setBackgroundResource(hasFocus
                        ? ResourcesUtil.getDrawableId(mContext, "dkm_edit_focus_bg") : 0);
                if (delete != null) {
                    // INVISIBLE keeps the icon's space in the row, so the field does not shift
                    // when focus leaves.
                    delete.setVisibility(hasFocus && editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                if (hasFocus) {
                    DkmUpdataEventCls.trackEvent(focusEvent, null);
                }
            }
        });
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A screen with no saved accounts passes a null popup, and then the tap does
                    // nothing.
                    if (popView != null && users != null && !users.isEmpty()) {
                        // The row's width is read on each tap because the popup may have been
                        // built before the row was laid out, when its width was still 0.
                        popView.setWidth(row.getWidth());
                        popView.showAsDropDown(row);
                    }
                }
            });
        }
    }

    /** Shows or hides the password, with the icon of the state shown. */
    protected void setPasswordTransformat(EditText editText, ImageView eye, String seeIcon, String noSeeIcon) {
        // A field without the password method counts as shown, so the first tap hides it.
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eye.setImageResource(ResourcesUtil.getDrawableId(mContext, seeIcon));
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eye.setImageResource(ResourcesUtil.getDrawableId(mContext, noSeeIcon));
        }
        // Keeps the cursor at the end of the text after the switch.
        editText.setSelection(editText.length());
    }
}
