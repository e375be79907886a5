package cc.sylerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.bean.AkRoleParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * The SDK's requests to the platform server. Each request method names its path and parameters
 * and goes through {@link #request}: a form POST to the base URL of the settings (AK_SERVER_URL),
 * answered with JSON {"state":1,"msg":"...","data":{...}}; state 1 is success.
 */
public class dkmHttp {

    /** The device's OAID once it is known; sent with every request. */
    public static String OAID = "";

    /**
     * What a request tells its caller, on the main thread: onSuccess(data) for a success answer,
     * onFail(answer) for a failing one and then onMessage(msg) when it carries a message,
     * onMessage(text) for a network error or an answer that is not JSON, and onComplete() always,
     * last.
     */
    public abstract static class HttpCallback {
        /**
         * Every hook is an empty default, so callers override only what they need.
         */
        public void onSuccess(JSONObject data) {
        }

        public void onFail(JSONObject data) {
        }

        public void onMessage(String msg) {
        }

        public void onComplete() {
        }
    }

    /** The server's init data: login ways, switches, partner settings. */
    public static void SdkInit(HttpCallback callback) {
        // The parameters are empty here, but request still adds the common ones.
        request("/sdk/init", new TreeMap<String, String>(), callback);
    }

    /** An event for the server's event log, with the player's account and role. */
    public static void SdkEventLogForParam(SortedMap<String, String> eventMap, AkRoleParam roleParam, String type,
                                           String value, String eventName, String uid, String userName,
                                           HttpCallback callback) {
        // A TreeMap keeps keys sorted, so the form body lists them alphabetically.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("type", type);
        params.put("value", value);
        params.put("event", eventName);
        putPlayer(params, uid, userName, roleParam);
        if (eventMap != null) {
            // The event map goes in last, so its entries replace same-named ones such as type or
            // uid.
            params.putAll(eventMap);
        }
        request("/sdk/event", params, callback);
    }

    /** The online push messages for the player, with the player's account and role. */
    public static void SdkPushOnline(SortedMap<String, String> pushMap, AkRoleParam roleParam, String uid,
                                     String userName, HttpCallback callback) {
        // The caller's map is copied, not changed. It must not be null, because the TreeMap copy
        // constructor throws on null. Player keys put afterwards replace same-named ones from the
        // map.
        SortedMap<String, String> params = new TreeMap<String, String>(pushMap);
        putPlayer(params, uid, userName, roleParam);
        request("/sdk/push/online", params, callback);
    }

    /** Signs the device's push id up with the server (push_id and the channel's type in the map). */
    public static void SdkPushSign(SortedMap<String, String> pushMap, String uid, String userName, String sdkToken,
                                   HttpCallback callback) {
        // uid, user_name and token put after the copy replace any same-named entries from the map.
        SortedMap<String, String> params = new TreeMap<String, String>(pushMap);
        params.put("uid", uid);
        params.put("user_name", userName);
        params.put("token", sdkToken);
        request("/sdk/push/sign", params, callback);
    }

    /** Reports a push message's arrival (msg_id and type in the map). */
    public static void SdkPush(SortedMap<String, String> pushMap, String uid, String userName, String sdkToken,
                               HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>(pushMap);
        params.put("uid", uid);
        params.put("user_name", userName);
        params.put("token", sdkToken);
        request("/sdk/push", params, callback);
    }

    /** The online tips for the player; type tells what asked for them ("auto" for the timer). */
    public static void SdkTipsonline(SortedMap<String, String> tipsMap, AkRoleParam roleParam, String type, String uid,
                                     String userName, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>(tipsMap);
        // Put after the copy, so it replaces a "type" from the map.
        params.put("type", type);
        putPlayer(params, uid, userName, roleParam);
        request("/sdk/tips/online", params, callback);
    }

    /** The player's account and role, sent with the event log, online pushes and tips. */
    private static void putPlayer(Map<String, String> params, String uid, String userName, AkRoleParam roleParam) {
        params.put("uid", uid);
        params.put("user_name", userName);
        // roleParam must not be null, since its getters are called.
        params.put("role_id", roleParam.getRoleId());
        params.put("role_name", roleParam.getRoleName());
        // A numeric level is sent as text, for example 35 becomes "35".
        params.put("role_level", String.valueOf(roleParam.getRoleLevel()));
        params.put("server_name", roleParam.getServerName());
    }

    // Login and account requests.

    /** Sends an SMS code of this type ("general", "login", "reg", "bind"...) to the phone. */
    public static void SdkSmsCode(String phone, String type, String scene, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("phone", phone);
        params.put("type", type);
        params.put("scene", scene);
        request("/sdk/sms_code", params, callback);
    }

    /** Phone and SMS code login; answers the login data. */
    public static void SdkLoginV4(String phone, String code, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        request("/sdk/login_v4", params, callback);
    }

    /** This device's guest account (made on first use); answers the login data with its password. */
    public static void SdkGuestLogin(HttpCallback callback) {
        request("/sdk/guest_login", new TreeMap<String, String>(), callback);
    }

    /** Account name (or phone number) and password login; answers the login data. */
    public static void SdkLogin(String userName, String password, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", userName);
        params.put("password", password);
        request("/sdk/login", params, callback);
    }

    /** A new account of name and password; answers the login data. */
    public static void SdkRegister(String userName, String password, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", userName);
        params.put("password", password);
        request("/sdk/register", params, callback);
    }

    /** Whether an account has this phone: {"exist":1} or {"exist":0}. */
    public static void SdkMobileExist(String phone, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("phone", phone);
        request("/sdk/mobile_exist", params, callback);
    }

    /** The account that has this phone: {"uid":...}; a failure when none has it. */
    public static void SdkMobileUid(String phone, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("phone", phone);
        request("/sdk/mobile_uid", params, callback);
    }

    /** A new account of a phone number, with the code sent to it and a password; answers the login data. */
    public static void SdkMobileRegister(String phone, String code, String password, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        request("/sdk/mobile_register", params, callback);
    }

    /** Binds the phone to this device's guest account; answers the login data. */
    public static void SdkGuestBindPhoneV4(TreeMap<String, String> extraParams, String phone, String code,
                                           HttpCallback callback) {
        // extraParams must not be null. phone and code put afterwards replace any same-named
        // entries.
        SortedMap<String, String> params = new TreeMap<String, String>(extraParams);
        params.put("phone", phone);
        params.put("code", code);
        request("/sdk/guest_bind_phone", params, callback);
    }

    /** Gives this device's guest account a name and password instead of a phone; answers the login data. */
    public static void SdkGuestBindAccount(String userName, String password, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("user_name", userName);
        params.put("password", password);
        request("/sdk/guest_bind_account", params, callback);
    }

    /** Binds the phone to the logged-in account; answers the login data. */
    public static void SdkBindPhoneExt(TreeMap<String, String> extraParams, String phone, String code, String userId,
                                       String sdkToken, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>(extraParams);
        params.put("phone", phone);
        params.put("code", code);
        params.put("user_id", userId);
        params.put("sdk_token", sdkToken);
        request("/sdk/bind_phone", params, callback);
    }

    /** The real-name check of the logged-in account. */
    public static void SdkIdCheck(String userId, String sdkToken, String name, String idCard, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", userId);
        params.put("sdk_token", sdkToken);
        params.put("name", name);
        params.put("id_card", idCard);
        request("/sdk/id_check", params, callback);
    }

    /** The user agreement and privacy texts (HTML): {"agreement":..., "privacyAgreement":...}. */
    public static void SdkGetSdkAgreement(HttpCallback callback) {
        request("/sdk/agreement", new TreeMap<String, String>(), callback);
    }

    /** A new password for the account, with the code sent to its phone; answers {"username":...}. */
    public static void SdkUserEditPwdSmsCode(String uid, String password, String passwordRepeat, String authCode,
                                             HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("uid", uid);
        params.put("password", password);
        params.put("password_repeat", passwordRepeat);
        params.put("code", authCode);
        request("/sdk/edit_pwd", params, callback);
    }

    /** The platform account of a partner user: {"user_name":..., "passwd":...}. */
    public static void SdkPartnertoToPlatUser(Map<String, String> extraParams, String userId, String userName,
                                              String partnerId, HttpCallback callback) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // Unlike the other requests, a null map is accepted here.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        params.put("user_id", userId);
        params.put("user_name", userName);
        params.put("partner", partnerId);
        request("/sdk/partner_user", params, callback);
    }

    // Pay: the pay page, the server's web pages, and the state of orders.

    /** The URL of the server's pay page for this order and pay type (the server issues the order when it is asked). */
    public static String SdkPay(TreeMap<String, String> params, AkPayParam payParam, String payType) {
        // These entries are added to the caller's map, which also gets the common parameters
        // through pageUrl.
        params.put("uid", AkSDKConfig.sUid);
        params.put("token", AkSDKConfig.sToken);
        params.put("order_id", payParam.getOrderID());
        // The price is sent as its String.valueOf text.
        params.put("money", String.valueOf(payParam.getPrice()));
        params.put("product_id", payParam.getProductId());
        params.put("product_name", payParam.getProductName());
        params.put("role_name", payParam.getRoleName());
        params.put("pay_type", payType);
        // Only builds the URL; nothing is sent from here.
        return pageUrl("/sdk/pay", params);
    }

    /** The URL of one of the server's web pages for the player ("paysuccess", "leave", "kefuonline"). */
    public static String SdkOpenUrl(String uid, String token, String page) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("page", page);
        return pageUrl("/sdk/page", params);
    }

    /** The state of the given orders (comma separated ids): data {"orders":[{"order_id","state"}]}, state 1 paid. */
    public static void SdkOrderState(String orderIds, HttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("uid", AkSDKConfig.sUid);
        params.put("token", AkSDKConfig.sToken);
        params.put("order_ids", orderIds);
        request("/sdk/order_state", params, callback);
    }

    // Plugins: the update of an external plugin.

    /**
     * Whether the server has a newer version of the plugin: json is {"plugin_name","plugin_ver"}
     * of the installed one (-1 when none); data {plugin_name, plugin_ver, update_url, md5,
     * update_type, content}, or no plugin_name when there is nothing newer.
     */
    public static void SdkExternalPluginUpdateCheck(String json, String pluginName, HttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("plugin_info", json);
        params.put("plugin_name", pluginName);
        request("/sdk/plugin/update", params, callback);
    }

    /** A GET URL of the server with the parameters every request carries. */
    private static String pageUrl(String path, Map<String, String> params) {
        // The common parameters are added to the map passed in, so the caller's map changes too.
        addCommonParams(params);
        try {
            // An empty AK_SERVER_URL gives a URL that starts with the path, for example
            // "/sdk/page?channel_id=...".
            return PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path + "?" + form(params);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this catch does not run in practice.
            throw new IllegalStateException(e);
        }
    }

    private static void addCommonParams(Map<String, String> params) {
        PlatformConfig config = PlatformConfig.getInstance();
        params.put("partner_id", config.getData("AK_PARTNERID", ""));
        // When the settings name no channel, "_default_" is sent.
        params.put("channel_id", config.getData("AK_CHANNEL_ID", "_default_"));
        params.put("game_pkg", AppInfo.getAppPackage());
        params.put("device_id", DeviceUtil.getOneDeviceId());
        params.put("oaid", OAID);
    }

    /** Adds the parameters every request carries, posts, and tells the callback on the main thread. */
    private static void request(final String path, final Map<String, String> params, final HttpCallback callback) {
        // Added on the calling thread, before the worker starts, so the map is not changed while
        // it is posted.
        addCommonParams(params);
        final String url = PlatformConfig.getInstance().getData("AK_SERVER_URL", "") + path;
        // One new thread per request, with no queue, so answers may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String error = null;
                try {
                    // Connection errors, HTTP error codes and bodies that are not JSON all end up
                    // as the same network message.
                    answer = new JSONObject(post(url, params));
                } catch (Exception e) {
                    AKLogUtil.e("dkmHttp " + path + ": " + e);
                    error = "网络异常，请稍后再试";
                }
                final JSONObject result = answer;
                final String message = error;
                // Every callback runs on the main thread, whatever thread made the request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onMessage(message);
                        } else if (result.optInt("state") == 1) {
                            JSONObject data = result.optJSONObject("data");
                            // A missing or non-object "data" becomes an empty object, so onSuccess
                            // never gets null.
                            callback.onSuccess(data == null ? new JSONObject() : data);
                        } else {
                            callback.onFail(result);
                            String msg = result.optString("msg");
                            // A failure without a message calls only onFail and onComplete.
                            if (!StringUtil.isEmpty(msg)) {
                                callback.onMessage(msg);
                            }
                        }
                        // Runs last on every path, including network errors.
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    private static String form(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty one ("key=").
            String value = entry.getValue() == null ? "" : entry.getValue();
            // URLEncoder uses form encoding, so "role name" becomes "role+name".
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return body.toString();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        String body = form(params);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 10 seconds, so a dead server fails a request in
            // about 20 seconds at most.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // The body is written in UTF-8 to match the declared charset.
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For an HTTP error status getInputStream throws IOException, so the server's error
            // body is not read.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // The connection is released even when writing or reading fails.
            connection.disconnect();
        }
    }
}
