/*
 * Lists stored accounts one row per UserData, showing name, password, server, role level and role
 * name exactly as stored, with no click handling. Rows are recycled through a ViewHolder kept in
 * each row's tag.
 */
package com.obbenex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.framework.util.UserData;

import java.util.ArrayList;

/**
 * 账号信息界面的适配器类
 */

public class QuickAccountInfoAdapter extends BaseAdapter {
    private static final String TAG = "QuickAccountInfoAdapter";

    /**
     * Replaced by the caller's list; the adapter only reads it, so changes to that list appear
     * after the caller notifies the adapter.
     */
    private ArrayList<UserData> mUsers = new ArrayList<UserData>();
    private Context context;

    public QuickAccountInfoAdapter(Context context, ArrayList<UserData> users){
        this.mUsers = users;
        this.context = context;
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
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Row views are looked up once per inflation and kept in the holder tag for recycled
            // rows.
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "dkm_quick_account_info_item"), null);
            holder.mUserName = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_username"));
            holder.mPassword = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_password"));
            holder.mServiceName = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_service_name"));
            holder.mRoleLevel = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_role_level"));
            holder.mRoleName = (TextView) convertView.findViewById(ResourcesUtil.getViewID(context, "dkm_account_info_role_name"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind writes all five fields, so a recycled row never keeps the previous account's
        // text; the password and role level are shown raw, with no masking or suffix.
        UserData userData = mUsers.get(position);
        holder.mUserName.setText(userData.getUserName());
        holder.mPassword.setText(userData.getPassword());
        holder.mServiceName.setText(userData.getServerName());
        holder.mRoleLevel.setText(userData.getRoleLevel());
        holder.mRoleName.setText(userData.getRoleName());
        return convertView;
    }
    class ViewHolder {
        private TextView mUserName;
        private TextView mPassword;
        private TextView mServiceName;
        private TextView mRoleLevel;
        private TextView mRoleName;
    }
}
