/*
 * Builds a login-method picker dialog: onCreate inflates the layout, reads the "AK_NOMARKED"
 * config value into type, turns the "login_sort" array from AkSDKConfig.AK_INITDATA into
 * DkmLoginTypeBean entries (initData), then inflates one clickable row per entry (initView). Each
 * row's view tag holds its logo code, and onClick switches on that tag to start guest, mobile or
 * account login through DkmDialogManager, DkmUserModel and DkmNewLogin. A single shared instance
 * is handed out by getInstance and released by DestoryInstance.
 */
package com.obbenex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.CheckDoubleClick;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.ResourcesUtil;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.publicclass.dkm.crash.DkmBuriedPointConstant;
import cc.sylerel.publicclass.dkm.event.DkmUpdataEventCls;

import com.obbenex.sdk.DKMPlatform;
import com.obbenex.sdk.bean.DkmLoginTypeBean;
import com.obbenex.sdk.model.DkmUserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DkmLoginTypeSelect extends DkmBaseDialogAct implements
        View.OnClickListener {

    /**
     * Shared instance; it is created by getInstance and reset to null only by DestoryInstance.
     */
    private static DkmLoginTypeSelect sDialog = null;

    private View mRootViews;

    private List<DkmLoginTypeBean> loginTypeBeans;
    private LinearLayout typelogincontiner;
    private ImageView iv_logo;

    /**
     * Config value read in onCreate before initView runs; "jimi" switches both the header logo and
     * the row logos to their alternate drawables, and any other value, including the empty
     * default, keeps the standard ones.
     */
    String type="";


    /**
     * Dismisses and drops the shared instance, so the next getInstance call builds a new dialog
     * from the context it is given.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Only hides the dialog; the same object stays in sDialog and is returned again by
     * getInstance.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Returns the existing instance whatever context is passed; with no instance yet and a null
     * context it returns null.
     */
    public static DkmLoginTypeSelect getInstance(Context context) {
        if (sDialog == null && context != null) {
            // The null test is repeated inside the lock so two threads that both saw null create
            // only one dialog.
            synchronized (DkmBaseDialog.class) {
                if (sDialog == null)
                    sDialog = new DkmLoginTypeSelect(context);
            }
        }
        return sDialog;
    }

    public DkmLoginTypeSelect(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int rootId = ResourcesUtil.getLayoutId(mContext,
                "dkmnew_login_type_select");
        mRootViews = View.inflate(mContext, rootId, null);

        // The empty default means a missing key behaves like any non-"jimi" value.
        type= PlatformConfig.getInstance().getData("AK_NOMARKED", "");


        switch (type){
            case "jimi":
                iv_logo = (ImageView) mRootViews.findViewById(ResourcesUtil.getViewID(mContext,"iv_logo"));
                // Both orientation branches set the same "dkm_jimi" drawable, resolved through
                // AkSDK's current activity rather than mContext.
                String  orientation =  PlatformConfig.getInstance().getData("orientation","0");
                if( orientation.equals("0")) {
                    int logoId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(),"dkm_jimi");
                    iv_logo.setImageResource(logoId);
                }else {
                    int logoId = ResourcesUtil.getDrawableId(AkSDK.getInstance().getActivity(), "dkm_jimi");
                    iv_logo.setImageResource(logoId);
                }
                break;
            default:
                break;


        }





        // The content view must be set before initView, because initView looks up
        // "typelogincontiner" with the dialog's own findViewById.
        setContentView(mRootViews);

        // optJSONArray returns null when "login_sort" is absent or not an array, which sends
        // initData to its built-in three-entry list.
        JSONArray loginSortArr = AkSDKConfig.AK_INITDATA
                .optJSONArray("login_sort");
        initData(loginSortArr);
        initView();
        // Runs after the rows are built; it records the open event and raises the shared
        // DKM_OPEN_REGISTER_UI flag.
        DkmUpdataEventCls.trackEvent("open_user_win_success",null);
        DkmBuriedPointConstant.DKM_OPEN_REGISTER_UI = true;
        AKLogUtil.d("DKM_OPEN_REGISTER_UI");
    }

    /**
     * Fills loginTypeBeans in the server's order; optString yields "" for a missing name, logo or
     * icon, and initView maps an unknown logo or icon code to resource 0.
     */
    private void initData(JSONArray loginSortArr) {
        loginTypeBeans = new ArrayList<>();
        loginTypeBeans.clear();
        if (loginSortArr != null) {
            for (int i = 0; i < loginSortArr.length(); i++) {
                // getJSONObject throws when element i is not an object; the catch skips that
                // element, so the list can be shorter than the array.
                try {
                    JSONObject loginObj = loginSortArr.getJSONObject(i);
                    String name = loginObj.optString("name");
                    String logo = loginObj.optString("logo");
                    String icon = loginObj.optString("icon");
                    DkmLoginTypeBean loginType = new DkmLoginTypeBean();
                    loginType.setName(name);
                    loginType.setLoginIcon(logo);
                    loginType.setLoginTagIcon(icon);
                    loginTypeBeans.add(loginType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Fallback when no usable array arrived: logo codes "1", "2" and "3" (guest, mobile,
            // account in onClick) with tag code "0", meaning no badge. An empty but present array
            // lands in the other branch and gives no rows at all.
            DkmLoginTypeBean fastLoginType = new DkmLoginTypeBean();
            fastLoginType.setName("快速登陆");
            fastLoginType.setLoginIcon("1");
            fastLoginType.setLoginTagIcon("0");
            DkmLoginTypeBean mobileLoginType = new DkmLoginTypeBean();
            mobileLoginType.setName("手机登陆");
            mobileLoginType.setLoginIcon("2");
            mobileLoginType.setLoginTagIcon("0");
            DkmLoginTypeBean accountLoginType = new DkmLoginTypeBean();
            accountLoginType.setName("账号登陆");
            accountLoginType.setLoginIcon("3");
            accountLoginType.setLoginTagIcon("0");
            loginTypeBeans.add(fastLoginType);
            loginTypeBeans.add(mobileLoginType);
            loginTypeBeans.add(accountLoginType);
        }
    }

    /**
     * Builds one horizontal, centred LinearLayout holding a row per bean, in list order, and adds
     * it to the layout's container as a single child.
     */
    private void initView() {
        typelogincontiner = (LinearLayout) findViewById(ResourcesUtil.getViewID(
                mContext, "typelogincontiner"));
        // Weight 1 only takes effect if the container is a LinearLayout, which the cast at the
        // previous step requires.
        LinearLayout loginType = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        loginType.setLayoutParams(layoutParams);
        loginType.setGravity(Gravity.CENTER);
        List<Integer> logoIds = new ArrayList<>();
        List<Integer> tagIds = new ArrayList<>();
        for (int i = 0; i < loginTypeBeans.size(); i++) {
            View dkmLoginTypeItem = View.inflate(mContext, ResourcesUtil
                    .getLayoutId(mContext, "dkm_login_type_select_item"), null);
            DkmLoginTypeBean dkmLoginTypeBean = loginTypeBeans.get(i);
            String logoIcon = dkmLoginTypeBean.getLoginIcon();
            // The logo code is stored as the tag so onClick can choose the action without keeping
            // a reference to the bean.
            dkmLoginTypeItem.setTag(logoIcon);
            // Codes "1" to "3" pick a logo, the "_2" variant when type is "jimi"; for example a
            // bean with logo "2" under type "jimi" gets "dkm_mobile_login_type_logo_2", and code
            // "7" gets 0.
            switch (logoIcon) {
                case "1":
                    if("jimi".equals(type)){
                        int logoId = ResourcesUtil.getDrawableId(mContext,
                                "dkm_fast_login_type_logo_2");
                        logoIds.add(logoId);
                    }else {
                        int logoId = ResourcesUtil.getDrawableId(mContext,
                                "dkm_fast_login_type_logo");
                        logoIds.add(logoId);
                    }
                    break;
                case "2":
                    if("jimi".equals(type)){
                        int logoId = ResourcesUtil.getDrawableId(mContext,
                                "dkm_mobile_login_type_logo_2");
                        logoIds.add(logoId);
                    }else {
                        int logoId = ResourcesUtil.getDrawableId(mContext,
                                "dkm_mobile_login_type_logo");
                        logoIds.add(logoId);
                    }


                    break;
                case "3":
                    if("jimi".equals(type)){
                        int logoId = ResourcesUtil.getDrawableId(mContext,
                                "dkm_account_login_type_logo_2");
                        logoIds.add(logoId);
                    }else {
                        int logoId = ResourcesUtil.getDrawableId(mContext,
                                "dkm_account_login_type_logo");
                        logoIds.add(logoId);
                    }

                    break;
                default:
                    logoIds.add(0);
                    break;
            }
            String tagIcon = dkmLoginTypeBean.getLoginTagIcon();
            // Tag code "0" or any unknown code gives 0; "1" to "4" select the recommend, official,
            // default and safe badges.
            switch (tagIcon) {
                case "0":
                    tagIds.add(0);
                    break;
                case "1":
                    int recommendId = ResourcesUtil.getDrawableId(mContext,
                            "dkm_login_type_tag_recommend");
                    tagIds.add(recommendId);
                    break;
                case "2":
                    int officialId = ResourcesUtil.getDrawableId(mContext,
                            "dkm_login_type_tag_official");
                    tagIds.add(officialId);
                    break;
                case "3":
                    int defaultId = ResourcesUtil.getDrawableId(mContext,
                            "dkm_login_type_tag_default");
                    tagIds.add(defaultId);
                    break;
                case "4":
                    int safeId = ResourcesUtil.getDrawableId(mContext,
                            "dkm_login_type_tag_safe");
                    tagIds.add(safeId);
                    break;
                default:
                    tagIds.add(0);
                    break;
            }
            ImageView dlt_iv = (ImageView) dkmLoginTypeItem.findViewById(ResourcesUtil
                    .getViewID(mContext, "dkm_login_type_iv"));
            // logoIds and tagIds gain one entry per item (0, no image, for an unknown code), so
            // index i is this item's.
            dlt_iv.setImageResource(logoIds.get(i));
            ImageView dlt_tag_iv = (ImageView) dkmLoginTypeItem.findViewById(ResourcesUtil
                    .getViewID(mContext, "dkm_login_type_tag_iv"));
            dlt_tag_iv.setImageResource(tagIds.get(i));
            TextView dlt_tv = (TextView) dkmLoginTypeItem.findViewById(ResourcesUtil
                    .getViewID(mContext, "dkm_login_type_tv"));
            dlt_tv.setText(dkmLoginTypeBean.getName());
            loginType.addView(dkmLoginTypeItem);
            // Every row gets the listener, including rows with unknown codes, whose clicks reach
            // onClick's default branch and do nothing.
            dkmLoginTypeItem.setOnClickListener(this);
        }
        typelogincontiner.addView(loginType);
    }

    @Override
    public void onClick(View v) {
        // Appending "" turns a null tag into "null", which falls to the default branch instead of
        // throwing in the switch.
        String logoTag = v.getTag() + "";
        switch (logoTag) {
            case "1":
                // Each branch runs only when CheckDoubleClick does not report a fast repeat, so a
                // quick second tap starts no second login.
                if(!CheckDoubleClick.isFastDoubleClick()) {
                    // Guest login starts first, then the dialog with id 9 is closed and the click
                    // is logged.
                    DkmUserModel.SdkGuestlogin((Activity) mContext);
                    DkmDialogManager.dismiss(9);
                    DkmUpdataEventCls.trackEvent("type_select_guest_login_click", null);
                    // When a second attempt is pending, one "twice_operation" event carries the
                    // stored dkmLoginTypeFlag as ext1 and "1" as ext2; the flag is reset to 0 and
                    // twiceOperationFlag to false so the event is not repeated by a later click.
                    if (DkmDialogManager.twiceOperationFlag) {
                        SortedMap<String, String> paramMap = new TreeMap<>();
                        paramMap.put("ext1", DkmDialogManager.dkmLoginTypeFlag + "");
                        paramMap.put("ext2", "1");
                        DkmUpdataEventCls.trackEventForParam("twice_operation", paramMap);
                        DkmDialogManager.dkmLoginTypeFlag = 0;
                        DkmDialogManager.twiceOperationFlag = false;
                        DkmUpdataEventCls.trackEvent("twice_operation_login_success", null);
                    }
                    // sdkLogoutFlag is likewise consumed once: the event is sent with ext1 "1" and
                    // the flag cleared. Both shared flags are read and reset only in the guest
                    // branch.
                    if (DKMPlatform.sdkLogoutFlag) {
                        DkmUpdataEventCls.trackEventForParam("logout_twice_operation",
                                "ext1", "1");
                        DKMPlatform.sdkLogoutFlag = false;
                    }
                }
                break;
            case "2":
                if(!CheckDoubleClick.isFastDoubleClick()) {
                    // The next dialog (20 or 1) is shown before dialog 9 is dismissed, so there
                    // is no moment with neither on screen.
                    DkmDialogManager.show(mContext, 20);
                    DkmDialogManager.dismiss(9);
                    // Mobile login also calls showMobileLogin on DkmNewLogin's shared instance,
                    // built from this dialog's context if none exists yet.
                    DkmNewLogin.getInstance(mContext).showMobileLogin();
                    DkmUpdataEventCls.trackEvent("type_select_mobile_login_click",null);
                }
                break;
            case "3":
                if(!CheckDoubleClick.isFastDoubleClick()) {
                    // Account login only swaps dialogs; unlike the other two branches it logs no
                    // click event.
                    DkmDialogManager.show(mContext, 1);
                    DkmDialogManager.dismiss(9);
                }
                break;
            default:
                break;
        }
    }

}
