package cc.sylerel.framework;

import org.json.JSONObject;

import cc.sylerel.framework.bean.AkRoleParam;

/**
 * The session and init state shared by the SDK.
 */
public class AkSDKConfig {

    /**
     * Session fields start empty, not null, so they can be read or joined into text before any
     * login.
     */
    public static String sUid = "";
    public static String sAccount = "";
    public static String sNewUid = "";
    public static String sToken = "";
    public static String sUserName = "";

    /** The role last reported by the game on entering. */
    public static AkRoleParam onEnterRoleInfo;

    /** The data of the server's init answer. */
    public static JSONObject AK_INITDATA;

    public static String AK_AD_TYPE;
}
