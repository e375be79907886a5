/*
 * Backs the saved-accounts drop-down of a login popup. Each row shows an icon chosen from the
 * account's user type and the "AK_NOMARKED" config, plus the username; tapping the name loads that
 * account into the shared login fields through checkGusetname and dismisses the popup. The row's
 * button changes role with the stored "partner_out" preference. When it is "1", pressing shows a
 * role-info popup over the name row and releasing hides it; for any other value, a click deletes
 * the saved account. The constructors differ only in which external views they receive, and the
 * user list is the caller's own object, which is modified in place on delete.
 */
package com.obbenex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;

import java.util.ArrayList;

public class FastLoginAdapter extends BaseAdapter {
    private static final String TAG = "LoginAdapter";

    /**
     * The initial empty list is replaced by every constructor, so removals in the delete handler
     * change the same list the caller passed in.
     */
    private ArrayList<UserData> mUsers = new ArrayList<UserData>();
    private TextView mBind;
    private String activityName;
    private Context context;
    private TextView mUserName;
    private TextView mPassword;
    private View llUserName;
    private LinearLayout llPassword;
    private LinearLayout dkm_role_info_layout;//账号的角色信息
    private CheckBox cb_mindPassword;
    private ImageView iv_password_delete;
    private PopupWindow popView;
    private PopupWindow loginRoleInfoPopView;
    private ImageView mAccountSelect;
    /**
     * These three fields and loginRoleInfoPopView are reassigned each time a new row is inflated,
     * so every row's touch handler fills and shows the popup built for the most recently inflated
     * row.
     */
    private TextView dkm_role_name_tv;
    private TextView dkm_service_name_tv;
    private TextView dkm_role_level_tv;

    /**
     * Set only by the constructor that takes it; checkGusetname skips the icon update while this
     * is null.
     */
    private ImageView dkm_small_login_type_logo_iv;

    /**
     * llPassword, mBind and the login-type icon stay null with this constructor, so selecting an
     * account never updates the icon.
     */
    public FastLoginAdapter(String activityName, Context context,
                            ArrayList<UserData> mUsers, TextView mUserName,
                            TextView mPassword, ImageView iv_password_delete,
                            CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView) {
        super();
        this.mUsers = mUsers;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        // no name row given: the role popup takes the name field's place and size
        this.llUserName = mUserName;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Takes a separate name row to anchor and size the role popup, and leaves the login-type icon
     * null.
     */
    public FastLoginAdapter(String activityName, Context context,
                            ArrayList<UserData> mUsers, TextView mUserName,
                            TextView mPassword, LinearLayout llUserName,
                            LinearLayout llPassword, ImageView iv_password_delete,
                            CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView) {
        super();
        this.mUsers = mUsers;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Same as the previous constructor with a bind label added; the login-type icon still stays
     * null.
     */
    public FastLoginAdapter(TextView mBind, String activityName,
                            Context context, ArrayList<UserData> mUsers, TextView mUserName,
                            TextView mPassword, LinearLayout llUserName, LinearLayout llPassword,
                            ImageView iv_password_delete, CheckBox cb_mindPassword, ImageView mAccountSelect,
                            PopupWindow popView) {
        super();
        this.mBind = mBind;
        this.mUsers = mUsers;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Only this constructor sets dkm_small_login_type_logo_iv, so only adapters built with it
     * update the login-type icon when an account is chosen.
     */
    public FastLoginAdapter(TextView mBind, String activityName,
                            Context context, ArrayList<UserData> mUsers, TextView mUserName,
                            TextView mPassword, LinearLayout llUserName, LinearLayout llPassword,
                            ImageView iv_password_delete, CheckBox cb_mindPassword, ImageView mAccountSelect,
                            PopupWindow popView,ImageView dkm_small_login_type_logo_iv) {
        super();
        this.mBind = mBind;
        this.mUsers = mUsers;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
        this.dkm_small_login_type_logo_iv = dkm_small_login_type_logo_iv;
    }

    /**
     * With no name row given, the role popup takes the name field's place and size.
     */
    public FastLoginAdapter(Context context, ArrayList<UserData> mUsers,
                            TextView mUserName, TextView mPassword,
                            CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView) {
        super();
        this.mUsers = mUsers;
        this.context = context;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
        this.llUserName = mUserName;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier account is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    ResourcesUtil.getLayoutId(context, "dkm_fast_login_dropdown_item"),
                    null);
            // partner_out is read once per inflated row to pick the button icon; a recycled row
            // keeps the icon chosen when it was first inflated.
            String partnerOut = SharePreferencesHelper.getInstance().getCommonPreferences(
                    AkSDK.getInstance().getActivity(),
                    Context.MODE_PRIVATE, "data",
                    "partner_out", "");
            holder.btn = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_delete"));
            holder.logo = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_logo"));
            dkm_role_info_layout = (LinearLayout) convertView.findViewById(ResourcesUtil.getViewID(context,"dkm_role_info_layout"));
            if(!StringUtil.isEmpty(partnerOut) && partnerOut.equals("1")){
                holder.btn.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_login_dropdown_iv_roleinfo"));
            }
            holder.tv = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_text"));

            View login_role_info_view = LayoutInflater.from(this.context).inflate(ResourcesUtil.getLayoutId(context,"dkm_login_role_info_popwindow"),null);
            dkm_service_name_tv = (TextView) login_role_info_view.findViewById(ResourcesUtil.getViewID(context,"dkm_service_name_tv"));
            dkm_role_name_tv = (TextView) login_role_info_view.findViewById(ResourcesUtil.getViewID(context,"dkm_role_name_tv"));
            dkm_role_level_tv = (TextView) login_role_info_view.findViewById(ResourcesUtil.getViewID(context,"dkm_role_level_tv"));
            // The role popup takes the name row's width and height as they are at the moment this
            // row is inflated.
            loginRoleInfoPopView = new PopupWindow(login_role_info_view, llUserName.getWidth(), llUserName.getHeight(), true);
            loginRoleInfoPopView.setFocusable(true);
            loginRoleInfoPopView.setOutsideTouchable(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserData userData = mUsers.get(position);
        String accountType = userData.getUsertype();
        // A mark of "jimi" selects the "_2" drawable variants; any other value, including the
        // empty default, uses the plain ones.
        String mark = PlatformConfig.getInstance().getData("AK_NOMARKED","");
        // Type "1" maps to the account icon and "2" to the mobile icon; any other type, as well as
        // a null or empty one, gets the fast-login icon. For example, type "3" with no mark shows
        // dkm_small_fast_login_type_logo.
        if(!StringUtil.isEmpty(accountType)){
            switch (accountType) {
                case "1":
                    if("jimi".equals(mark)){
                        holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon_2"));
                    }else {
                        holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon"));
                    }
                    break;
                case "2":
                    if("jimi".equals(mark)){
                        holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon_2"));
                    }else {
                        holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon"));
                    }

                    break;
                default:
                    if("jimi".equals(mark)){
                        holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo_2"));
                    }else {
                        holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
                    }
                    break;
            }
        }else {
            if("jimi".equals(mark)) {
                holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo_2"));
            }else {
                holder.logo.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
            }
        }

        holder.tv.setText(userData.getUserName());
        // The selection is stored on the platform singleton before the fields are filled, and then
        // the drop-down is closed.
        holder.tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DKMPlatform.getInstance().setUserData(userData);
                checkGusetname(userData);
                popView.dismiss();
            }
        });
        // Returning true while partner_out is "1" consumes the whole gesture, so the delete click
        // listener below never fires; returning false lets the click go through to deletion.
        holder.btn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                String partnerOut = SharePreferencesHelper.getInstance().getCommonPreferences(
                        AkSDK.getInstance().getActivity(),
                        Context.MODE_PRIVATE, "data",
                        "partner_out", "");
                if(!StringUtil.isEmpty(partnerOut) && partnerOut.equals("1")){
                    int action = motionEvent.getAction();
                    String serviceName = userData.getServerName();
                    String roleName = userData.getRoleName();
                    String roleLevel = userData.getRoleLevel();
                    // Missing fields show a placeholder; a present level gets a suffix, so "35" is
                    // displayed as "35级".
                    if(StringUtil.isEmpty(serviceName)){
                        serviceName = "获取失败";
                    }
                    if(StringUtil.isEmpty(roleName)){
                        roleName = "获取失败";
                    }
                    if(StringUtil.isEmpty(roleLevel)){
                        roleLevel = "获取失败";
                    }else {
                        roleLevel = roleLevel+"级";
                    }
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: //按下事件
                            dkm_service_name_tv.setText(serviceName);
                            dkm_role_name_tv.setText(roleName);
                            dkm_role_level_tv.setText(roleLevel);
                            // showAsDropDown places the popup below its anchor, so a y offset of
                            // minus the anchor's height moves it up to cover the name row instead.
                            loginRoleInfoPopView.showAsDropDown(llUserName,
                                    0, 0 - llUserName.getHeight());
                            break;
                        case MotionEvent.ACTION_UP:  //松开事件
                        case MotionEvent.ACTION_CANCEL:
                            if(loginRoleInfoPopView.isShowing()) {
                                loginRoleInfoPopView.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // partner_out is read again at click time, so its current value decides whether
                // deletion runs, regardless of the icon chosen at inflation.
                String partnerOut = SharePreferencesHelper.getInstance().getCommonPreferences(
                        AkSDK.getInstance().getActivity(),
                        Context.MODE_PRIVATE, "data",
                        "partner_out", "");
                if (StringUtil.isEmpty(partnerOut) || !partnerOut.equals("1")) {
                    // position is the one this row was bound with; after the removal,
                    // notifyDataSetChanged rebinds the rows so each listener gets its new
                    // position.
                    if (mUsers != null && mUsers.size() >= 1) {
                        AppUtil.deleteDataFile(mUsers.get(position));
                        if (mPassword != null) {
                            String userName = mUsers.get(position).getUserName();
                            String shownName = mUserName.getText().toString();
                            // This comparison runs only when a password field was supplied, and
                            // AppUtil.getUserData is called only when the deleted account is the
                            // one currently shown.
                            if (userName.equals(shownName)) {
                                AppUtil.getUserData();
                            }
                        }
                        mUsers.remove(position);
                        // When the last account is gone, the selector arrow is hidden and the
                        // popup closed. From DkmLoginActivity, dialog 1 is shown and the method
                        // returns without notifying; in any other case the name field is cleared.
                        if (mUsers.size() < 1) {
                            mAccountSelect.setVisibility(View.INVISIBLE);
                            popView.dismiss();
                            if (activityName != null
                                    && activityName.equals("DkmLoginActivity")) {
                                DkmDialogManager.show(FastLoginAdapter.this.context, 1);
                                return;
                            }
                            mUserName.setText(null);
                        }
                        notifyDataSetChanged();
                    }
                }

            }
        });
        return convertView;
    }

    public void setPopView(PopupWindow popView) {
        this.popView = popView;
    }

    class ViewHolder {
        private ImageView btn;
        private ImageView logo;
        private TextView tv;
    }

    /**
     * 快速登录切换账号
     */
    private boolean checkGusetname(UserData userData) {
        mUserName.setText(userData.getUserName());
        if(dkm_small_login_type_logo_iv!= null) {
            String usertype = userData.getUsertype();
            String mark = PlatformConfig.getInstance().getData("AK_NOMARKED","");
            if(!StringUtil.isEmpty(usertype)){
                switch (usertype) {
                    case "1":
                        if("jimi".equals(mark)){
                            dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon_2"));
                        }else {
                            dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_account_login_icon"));
                        }
                        break;
                    case "2":
                        if("jimi".equals(mark)){
                            dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon_2"));
                        }else {
                            dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_mobile_login_icon"));
                        }
                        break;
                    default:
                        if("jimi".equals(mark)){
                            dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo_2"));
                        }else {
                            dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
                        }
                        break;
                }
            }else {
                if("jimi".equals(mark)) {
                    dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo_2"));
                }else {
                    dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_small_fast_login_type_logo"));
                }
            }
        }
        mUserName.setEnabled(true);
        if (mPassword != null) {
            // Stored passwords longer than 12 characters leave the field empty: a 13-character
            // value shows "", while a 12-character one is filled in.
            if (userData.getPassword().length() > 12) {
                mPassword.setText("");
            } else {
                mPassword.setText(userData.getPassword());
            }
            mPassword.setEnabled(true);
        }
        return true;
    }

}
