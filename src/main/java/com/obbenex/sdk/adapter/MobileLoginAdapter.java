/*
 * Runs the drop-down list of saved logins: each row shows a stored account name, and tapping the
 * name fills the login form and closes the drop-down popup. What the row's side button does
 * depends on the shared preference "partner_out". When it is "1", pressing shows a role-info popup
 * over the name row and releasing hides it; otherwise a click deletes the stored account.
 * Host-screen views come in through one of the constructors and are kept in fields that the
 * listeners set in getView read later. setPopView can swap the drop-down popup those listeners
 * dismiss.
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
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.openapi.AkSDK;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.activity.DkmDialogManager;

import java.util.ArrayList;

/**
 * 手机号登录下拉列表适配器
 */
public class MobileLoginAdapter extends BaseAdapter {
    private static final String TAG = "LoginAdapter";

    /**
     * Backing list; every constructor replaces it with the caller's list, so deletions in the
     * click handler remove entries from that same list object.
     */
    private ArrayList<UserData> mUsers = new ArrayList<UserData>();
    private Context context;
    /**
     * Compared with "DkmLoginActivity" when the last account is deleted; null in constructors that
     * don't take it, so that case falls through to clearing the name field.
     */
    private String activityName;//使用该适配器的activity
    /**
     * Drop-down popup holding this list; dismissed after a row is picked or the last account is
     * removed.
     */
    private PopupWindow popView;
    private TextView mUserName;//游戏界面的用户名
    private TextView mPassword;//游戏界面的密码
    /**
     * Anchor and size source for the role popup; typed as View so the short constructors can pass
     * the name TextView itself.
     */
    private View llUserName;
    private LinearLayout llPassword;
    private ImageView iv_password_delete;
    private CheckBox cb_mindPassword;
    private ImageView mAccountSelect;
    private TextView mBind;
    /**
     * Optional login-type icon switched in checkGusetname; only the last full constructor sets it,
     * otherwise it stays null and is skipped.
     */
    private ImageView dkm_small_login_type_logo_iv;
    private LinearLayout dkm_role_info_layout;
    private TextView dkm_service_name_tv;
    private TextView dkm_role_name_tv;
    private TextView dkm_role_level_tv;
    /**
     * The role popup and its three text fields are rebuilt whenever a new row is inflated; the
     * touch handlers read these fields, so every row shows its data in the most recently built
     * popup.
     */
    private PopupWindow loginRoleInfoPopView;

    /**
     * Leaves activityName and the logo view null; with no name row given, the role popup takes
     * the name field's place and size.
     */
    public MobileLoginAdapter(Context context, ArrayList<UserData> users,
                       TextView userNameView,
                       TextView passwordView,
                       CheckBox mindPassword,
                       ImageView accountSelect,
                       PopupWindow popView) {
        this.mUsers = users;
        this.context = context;
        this.mUserName = userNameView;
        this.mPassword = passwordView;
        this.llUserName = userNameView;
        this.cb_mindPassword = mindPassword;
        this.popView = popView;
        this.mAccountSelect = accountSelect;
    }

    /**
     * Full form with separate name and password rows plus the bind text view; leaves the logo view
     * null.
     */
    public MobileLoginAdapter(TextView mBind,String activityName, Context context, ArrayList<UserData> users, TextView userNameView, TextView passwordView, LinearLayout llUserName, LinearLayout llPassword,
                       ImageView iv_password_delete, CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView) {
        this.mBind=mBind;
        this.mUsers = users;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = userNameView;
        this.mPassword = passwordView;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Same as the previous form plus the login-type icon, which turns on icon switching in
     * checkGusetname.
     */
    public MobileLoginAdapter(TextView mBind, String activityName, Context context, ArrayList<UserData> users, TextView userNameView, TextView passwordView, LinearLayout llUserName, LinearLayout llPassword,
                       ImageView iv_password_delete, CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView,ImageView dkm_small_login_type_logo_iv){
        this.mBind=mBind;
        this.mUsers = users;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = userNameView;
        this.mPassword = passwordView;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
        this.dkm_small_login_type_logo_iv = dkm_small_login_type_logo_iv;
    }

    /**
     * Form without row layouts: llPassword and mBind stay null.
     */
    public MobileLoginAdapter(String activityName, Context context, ArrayList<UserData> users, TextView userNameView,
                       TextView passwordView, ImageView iv_password_delete, CheckBox cb_mindPassword,
                       ImageView mAccountSelect, PopupWindow popView) {
        this.mUsers = users;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = userNameView;
        this.mPassword = passwordView;
        // no name row given: the role popup takes the name field's place and size
        this.llUserName = userNameView;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Like the bind-view form but without mBind, which stays null.
     */
    public MobileLoginAdapter(String activityName, Context context, ArrayList<UserData> users, TextView userNameView, TextView passwordView, LinearLayout llUserName,
                       LinearLayout llPassword, ImageView iv_password_delete, CheckBox cb_mindPassword, ImageView mAccountSelect, PopupWindow popView) {
        this.mUsers = users;
        this.activityName = activityName;
        this.context = context;
        this.mUserName = userNameView;
        this.mPassword = passwordView;
        this.llUserName = llUserName;
        this.llPassword = llPassword;
        this.iv_password_delete = iv_password_delete;
        this.cb_mindPassword = cb_mindPassword;
        this.popView = popView;
        this.mAccountSelect = mAccountSelect;
    }

    /**
     * Fills the login form from a chosen account: sets the name and picks the type icon when one
     * is wired ("1" account icon, "2" mobile icon, anything else or empty the fast-login icon). It
     * then enables the fields and returns true on every path, which the caller ignores.
     */
    private boolean checkGusetname(UserData data) {
        mUserName.setText(data.getUserName());
        if (dkm_small_login_type_logo_iv != null){
            String usertype = data.getUsertype();
            if (!StringUtil.isEmpty(usertype)){
                switch (usertype){
                    case "1":
                        dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_account_login_icon"));
                        break;
                    case "2":
                        dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_mobile_login_icon"));
                        break;
                    default:
                    dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_small_fast_login_type_logo"));
                        break;
                }
            }else {
                dkm_small_login_type_logo_iv.setImageResource(ResourcesUtil.getDrawableId(context,"dkm_small_fast_login_type_logo"));
            }
        }
        mUserName.setEnabled(true);
        if (mPassword != null) {
            // A 13-character stored password leaves the field empty, while one of 12 or fewer is
            // shown as is; getPassword must not return null here.
            if (data.getPassword().length() > 12) {
                mPassword.setText("");
            } else {
                mPassword.setText(data.getPassword());
            }

            mPassword.setEnabled(true);
        }
        return true;
    }

    @Override
    public int getCount() {
        // Counts the shared list, so entries removed by the delete handler drop out once
        // notifyDataSetChanged runs.
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, so the row layout's own root layout params are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_mobile_login_dropdown_item"), null);
            // Read once per new row only to choose the button icon; the listeners below re-read
            // the preference on every event.
            final String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "");

            holder.btn = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_delete"));
            holder.logo = (ImageView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_logo"));
            dkm_role_info_layout = (LinearLayout) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_role_info_layout"));
            // With partner_out "1", the delete button is reskinned as a role-info button.
            if (!StringUtil.isEmpty(partner_out) && partner_out.equals("1")) {
                holder.btn.setImageResource(ResourcesUtil.getDrawableId(context, "dkm_login_dropdown_iv_roleinfo"));
            }

            holder.tv = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_login_dropdown_text"));

            //加载角色信息弹出框布局
            View loginRoleInfoPopWindowLayout = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_login_role_info_popwindow"), null);
            dkm_service_name_tv = (TextView) loginRoleInfoPopWindowLayout.findViewById(ResourcesUtil.getViewID(context, "dkm_service_name_tv"));
            dkm_role_name_tv = (TextView) loginRoleInfoPopWindowLayout.findViewById(ResourcesUtil.getViewID(context, "dkm_role_name_tv"));
            dkm_role_level_tv = (TextView) loginRoleInfoPopWindowLayout.findViewById(ResourcesUtil.getViewID(context, "dkm_role_level_tv"));
            // Sized from the name row's current width and height; focusable and outside-touchable
            // so a tap elsewhere closes it.
            loginRoleInfoPopView = new PopupWindow(loginRoleInfoPopWindowLayout, llUserName.getWidth(),
                    llUserName.getHeight(), true);
            loginRoleInfoPopView.setFocusable(true);
            loginRoleInfoPopView.setOutsideTouchable(true);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are reattached on every bind so a recycled row acts on its current position
        // and account.
        final UserData userData = mUsers.get(position);
        holder.tv.setText(userData.getUserName());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the choice with the platform before filling the form.
                DKMPlatform.getInstance().setUserData(userData);
                checkGusetname(userData);
                popView.dismiss();
            }
        });

        // Returning true while partner_out is "1" consumes the touch, so the click listener below
        // never fires and nothing is deleted; returning false lets the click through to the delete
        // path.
        holder.btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String serverName = "";
                String roleName = "";
                String roleLevel = "";
                String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "");
                if (!StringUtil.isEmpty(partner_out) && partner_out.equals("1")) {
                    // A missing server, role or level shows the failure text; a level of "30"
                    // shows as "30级".
                    if (StringUtil.isEmpty(userData.getServerName())) {
                        serverName = "获取失败";
                    } else {
                        serverName = userData.getServerName();
                    }
                    if (StringUtil.isEmpty(userData.getRoleName())) {
                        roleName = "获取失败";
                    } else {
                        roleName = userData.getRoleName();
                    }
                    if (StringUtil.isEmpty(userData.getRoleLevel())) {
                        roleLevel = "获取失败";
                    } else {
                        roleLevel = userData.getRoleLevel() + "级";
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dkm_service_name_tv.setText(serverName);
                            dkm_role_name_tv.setText(roleName);
                            dkm_role_level_tv.setText(roleLevel);
                            // Drops below the name row, then shifts up by its height (e.g. 120
                            // px), so the popup's top lines up with the row's top and covers it.
                            loginRoleInfoPopView.showAsDropDown(llUserName, 0, 0 - llUserName.getHeight());
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Release or cancel hides it, so the popup shows only while pressed.
                            if (loginRoleInfoPopView.isShowing()) {
                                loginRoleInfoPopView.dismiss();
                            }
                            break;
                    }
                    return true;
                } else {
                    return false;
                }

            }
        });
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(AkSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "partner_out", "");
                // Deletion runs only when partner_out is not "1", matching the touch handler's
                // pass-through case.
                if (StringUtil.isEmpty(partner_out) || !partner_out.equals("1")) {
                    if (mUsers != null && mUsers.size() >= 1) {
                        // The stored account data is removed first; if that account is the one in
                        // the name field and a password view exists, AppUtil.getUserData is called
                        // before the list entry goes.
                        AppUtil.deleteDataFile(mUsers.get(position));
                        if (mPassword != null && mUsers.get(position).getUserName().equals(mUserName.getText().toString())) {
                            AppUtil.getUserData();
                        }
                        mUsers.remove(position);
                        // Emptying the list hides the selector and closes the drop-down; on the
                        // login screen a dialog opens and the handler returns without notifying,
                        // otherwise the name field is cleared.
                        if (mUsers.size() < 1) {
                            mAccountSelect.setVisibility(View.INVISIBLE);
                            popView.dismiss();
                            if (activityName != null && activityName.equals("DkmLoginActivity")) {
                                DkmDialogManager.show(context, 1);
                                return;
                            } else {
                                mUserName.setText(null);
                            }
                        }
                        // Rebinding reattaches listeners with shifted positions; e.g. after
                        // removing index 1 of 3, the row that was index 2 now deletes index 1.
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the drop-down popup that row taps and the last-delete path dismiss.
     */
    public void setPopView(PopupWindow popView) {
        this.popView = popView;
    }

    /**
     * Per-row view cache stored as the row's tag.
     */
    class ViewHolder {
        private ImageView logo;
        private TextView tv;
        private ImageView btn;
    }
}
