/*
 * Extends IPublicPlugin with a channel-switch step driven by a stored partner_out value.
 * initSuccessData reads partner_out from the init response and saves it in shared preferences; on
 * a later initChannel, a stored "1" switches AkUser and AkPay to other plugin classes, starts a
 * channel SDK by reflection and shows an account info page once. loginSuccess, when a partner id
 * is configured and is not "250", either reuses a stored UserData with the same uid or asks the
 * server for a platform account and saves it. enterGame then writes the current role details into
 * that remembered UserData.
 */
package cc.sylerel.changedkm.plugin;

import android.content.Context;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.plugin.AkPay;
import cc.sylerel.framework.plugin.AkUser;
import cc.sylerel.framework.plugin.IPublicPlugin;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.AppUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.SharePreferencesHelper;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.framework.util.UserData;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.framework.utils.x;
import cc.sylerel.openapi.AkSDK;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProxyChangeDkmPlugin extends IPublicPlugin {
    /**
     * Set only by initSuccessData on this instance; loginSuccess reads this field rather than the
     * stored preference, so it stays 0 until initSuccessData runs, even if an earlier run stored
     * 1.
     */
    private int partner_out = 0;
    /**
     * The saved account record for the logged-in uid, set by loginSuccess either from a matching
     * stored record or inside the server callback; enterGame does nothing while it is null.
     */
    private UserData userData ;
    @Override
    public void initChannel() {
        super.initChannel();

        // Reads the value saved by initSuccessData in an earlier run, defaulting to empty text;
        // this local String hides the int field of the same name.
        String partner_out = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "partner_out", "");

        if(!StringUtil.isEmpty(partner_out)){
            // Only the exact text "1" switches plugins; "0", empty text or any other value leaves
            // the plugins as they were.
            if(partner_out.equals("1")){
                AkUser.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMUserPlugin");
                AkPay.getInstance().setPlugin("cc.raltato.dkm.plugin.DKMPayPlugin");
                try {
                    // If the class is absent, Class.forName throws and control jumps to the catch
                    // below, while the plugin names set above stay in place.
                    boolean sdkFound = Class.forName("cc.raltato.dkm.DKMSDK") != null;
                    if(sdkFound){
                        Class clazz = Class.forName("cc.raltato.dkm.DKMSDK");
                        Constructor[] declaredConstructors = clazz.getDeclaredConstructors();
                        // Every declared constructor is made accessible first, so the isAccessible
                        // check passes for each one. Each then gets a no-argument newInstance call
                        // and an initChannelSDK call; a constructor that needs arguments makes
                        // newInstance throw, which ends the whole block in the catch.
                        AccessibleObject.setAccessible(declaredConstructors, true);
                        for (Constructor c : declaredConstructors) {
                              if(c.isAccessible()){
                                  Object o = c.newInstance();
                                  Method initChannelSDK = clazz.getMethod("initChannelSDK");
                                  initChannelSDK.invoke(o);
                              }
                        }

                        // Show the quick account info page once, until it has been marked as shown
                        String dkmAccountInfo = SharePreferencesHelper.getInstance().getCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_save_account_info", "");
                        // The flag stays set after show; only loginSuccess, for a new partner
                        // account while partner_out is not 1, clears it back to empty so the page
                        // can appear again.
                        if(StringUtil.isEmpty(dkmAccountInfo)){
                            boolean pageFound = Class.forName("com.obbenex.sdk.activity.DkmQuickAccountInfoPage") != null;
                            if(pageFound){
                                Class dkmQuickAccountInfoPage = Class.forName("com.obbenex.sdk.activity.DkmQuickAccountInfoPage");

                                Constructor constructor = dkmQuickAccountInfoPage.getConstructor(Context.class);
                                // The page is built with the current Activity from AkSDK as its
                                // Context.
                                Object dkmPage = constructor.newInstance(AkSDK.getInstance().getActivity());
                                Method show = dkmQuickAccountInfoPage.getMethod("show");
                                show.invoke(dkmPage);
                                SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_save_account_info", "1");
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void initSuccessData(JSONObject jsonObject) {
        // jsonObject must not be null, because this logging call runs before the try.
        AKLogUtil.d(jsonObject.toString());
        try{
           JSONObject data=  jsonObject.optJSONObject("data");
           if(data  !=null){
               // A missing data object leaves both the field and the preference unchanged; a
               // missing or non-numeric partner_out inside data becomes 0 and is stored as the
               // text "0".
               partner_out  =  data.optInt("partner_out",0);
               SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "partner_out", "" + partner_out);
           }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void enterGame(JSONObject  json) {
        // Role details come from AkSDKConfig.onEnterRoleInfo; the json argument is not read.
        if (AkSDKConfig.onEnterRoleInfo != null) {
            int roleLevel = AkSDKConfig.onEnterRoleInfo.getRoleLevel();
            String serverName = AkSDKConfig.onEnterRoleInfo.getServerName();
            String roleName = AkSDKConfig.onEnterRoleInfo.getRoleName();
            if(userData != null){
                try{
                    // The level is stored as text, e.g. level 35 becomes "35", and the whole
                    // record is written out again with saveDatatoFile.
                    userData.setRoleLevel(roleLevel+"");
                    userData.setRoleName(roleName);
                    userData.setServerName(serverName);
                    AppUtil.saveDatatoFile(userData);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void loginSuccess(JSONObject  jsonObject) {
               // 第三方渠道的Id ;
               String partnerId = PlatformConfig.getInstance().getData("AK_PARTNERID", "");
               // With no partner id, or with the id "250", the method stops before reading the
               // response.
               if(StringUtil.isEmpty(partnerId) || partnerId.equals("250")) return;
               // Only state 1 is handled; any other state, or a missing one (read as 0), does
               // nothing.
               int ret = jsonObject.optInt("state");
               try{
                       if(ret == 1){


                           // If data is missing, optString on null throws NullPointerException,
                           // which the catch below absorbs, and nothing is saved.
                           JSONObject data = jsonObject.optJSONObject("data");
                           String user_id = data.optString("user_id");
                           String token = data.optString("token");
                           String sdk_token = data.optString("sdk_token");

                           ArrayList<UserData> allUserData = AppUtil.getAllUserData(AkSDK.getInstance().getActivity());
                           // A stored record with the same uid becomes userData and the method
                           // returns, skipping both the preference changes and the server call.
                           if(allUserData.size() > 0){
                                   for(int i = 0;i < allUserData.size();i++){
                                           UserData userData1 = allUserData.get(i);
                                           if(userData1.getUid().equals(user_id)){
                                                   userData = userData1;
                                                   return;
                                           }
                                   }
                           }

                           // Uses the partner_out field set by initSuccessData: 1 stores autoLogin
                           // as NO; any other value clears dkm_save_account_info, so a later
                           // initChannel that switches plugins shows the account page again.
                           if(partner_out == 1){
                               SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "autoLogin", "NO");
                           }else{
                               SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "dkm_save_account_info", "");
                           }
                           // Asks the server to map this partner user_id to a platform account;
                           // user_id, token, sdk_token and partnerId are captured by the callback,
                           // and userData is set only inside onSuccess.
                           dkmHttp.SdkPartnertoToPlatUser(null, user_id,"", partnerId, new dkmHttp.HttpCallback() {
                                   @Override
                                   public void onSuccess(JSONObject  jsonObject) {
                                           AKLogUtil.d("jsonObject user_name=" + jsonObject.optString("user_name"));
                                           try{
                                                   // user_type is stored as "1" on every success
                                                   // response, even when the record below is not built.
                                                   SharePreferencesHelper.getInstance().setCommonPreferences(x.app(), Context.MODE_PRIVATE, "data", "user_type", "1");
                                                   // The save time is the current epoch time in
                                                   // milliseconds as text, e.g. "1700000000000".
                                                   String time=System.currentTimeMillis()+"";
                                                   String autoPassword = jsonObject.optString("passwd");
                                                   String userName = jsonObject.optString("user_name");
                                                   // A record is built and saved only when passwd and
                                                   // user_name are both non-empty; the user name fills
                                                   // two constructor arguments.
                                                   if(!StringUtil.isEmpty(autoPassword) && !StringUtil.isEmpty(userName)){
                                                         userData = new UserData(user_id,userName,userName,autoPassword,token,sdk_token,time,true);
                                                         userData.setPartnerId(partnerId);
                                                         AppUtil.saveDatatoFile(userData);
                                                    }
                                           }catch (Exception e){
                                                   e.printStackTrace();
                                           }
                                   }
                                   @Override
                                   public void onFail(JSONObject  jsonObject) {
                                           // A failure is only logged, and userData stays as it
                                           // was.
                                           AKLogUtil.d("jsonObject=" + jsonObject);

                                   }
                                   @Override
                                   public void onComplete() {


                                   }
                                   @Override
                                   public void onMessage(String s) {

                                   }
                           });

                       }
               }catch (Exception e){
                       e.printStackTrace();
               }


    }
    ;
}
