/*
 * Sends named analytics events with a parameter map to the SDK event log through
 * dkmHttp.SdkEventLogForParam, tagging each event with the current uid, user name and entered
 * role. Both methods build the same request. uploadSDKEventLog also fills a missing uid or user
 * name from the logged-in user and caches them in AkSDKConfig, while trackEventForParam sends the
 * stored values as they are. Outcomes are only logged.
 */
package cc.sylerel.framework.plugin;

import android.text.TextUtils;

import cc.sylerel.DkmUserInfo;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkRoleParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.dkmHttp;
import cc.sylerel.publicclass.dkm.DkmPluginProxy;

import java.util.SortedMap;

import org.json.JSONObject;

public class EventUtil {

    public static void trackEventForParam(String eventname, SortedMap<String,String> eventMap) {

        String uid="";
        String userName="";
        try {
            uid = AkSDKConfig.sNewUid;
            userName = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to an empty AkRoleParam when no role has been entered, so the request always
        // gets a role object.
        AkRoleParam roleInfo = AkSDKConfig.onEnterRoleInfo;
        if (roleInfo == null) {
            roleInfo = new AkRoleParam();
        }
        // Sent with the type event. The callbacks only log, so a failure is neither retried nor
        // reported to the caller.
        dkmHttp.SdkEventLogForParam(eventMap,roleInfo,"event", "", eventname, uid, userName,
                new dkmHttp.HttpCallback() {
                    @Override
                    public void onFail(JSONObject data) {
                        AKLogUtil.e("数据上报失败");
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        AKLogUtil.e("数据上报成功");
                    }

                    @Override
                    public void onMessage(String msg) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 统一的上报sdk网络接口数据
     *
     * @param eventname 事件类型
     */
    public static void uploadSDKEventLog(String eventname, SortedMap<String,String> eventMap) {
        String uid="";
        String userName="";
        try {
            uid = AkSDKConfig.sNewUid;
            userName = AkSDKConfig.sUserName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If either value is empty, a lookup replaces both. For example, with uid empty and a user
        // name already set, the user name is still overwritten from userInfo.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(userName)) {
            DkmUserInfo userInfo = DkmPluginProxy.getLoginUserInfo();
            AKLogUtil.d("ad 用户数据="+userInfo);
            // When no user is logged in, both values stay as read, possibly empty, and the request
            // is still sent.
            if (userInfo != null) {
                uid = userInfo.getUserId();
                userName = userInfo.getUserName();
                // Written back so that later calls skip the lookup.
                AkSDKConfig.sNewUid = uid;
                AkSDKConfig.sUserName = userName;
            }
        }
        AkRoleParam roleInfo = AkSDKConfig.onEnterRoleInfo;
        if (roleInfo == null) {
            roleInfo = new AkRoleParam();
        }
        dkmHttp.SdkEventLogForParam(eventMap,roleInfo,"event", "", eventname, uid, userName,
                new dkmHttp.HttpCallback() {
                    @Override
                    public void onFail(JSONObject data) {
                        AKLogUtil.d("数据上报失败");
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        AKLogUtil.d("数据上报成功");
                    }

                    @Override
                    public void onMessage(String msg) {
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }
}
