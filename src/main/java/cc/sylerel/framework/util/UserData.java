/*
 * Wraps the key/value map of BaseData with named keys and typed accessors for one saved account.
 * Every getter goes through getString, so a missing value reads as "" and never as null. The
 * package-private no-argument constructor lets the saved-accounts store rebuild records key by key
 * from JSON. Other code fills records through the full constructor and the setters.
 */
package cc.sylerel.framework.util;

/**
 * One saved account. The session token is kept under "sessionid".
 */
public class UserData extends BaseData {

    /**
     * These strings are the JSON field names of stored accounts, so renaming one leaves earlier
     * saved values under the old name.
     */
    static final String UID = "uid";
    static final String USER_NAME = "username";
    static final String NICK_NAME = "nickname";
    static final String PASSWORD = "password";
    static final String SESSION_ID = "sessionid";
    static final String SDK_TOKEN = "sdktoken";
    static final String TIME = "time";
    static final String CHECKED = "checked";
    static final String USER_TYPE = "usertype";
    static final String SERVER_NAME = "servername";
    static final String ROLE_NAME = "rolename";
    static final String ROLE_LEVEL = "rolelevel";
    static final String PARTNER_ID = "partnerid";

    UserData() {
    }

    /**
     * No user type is set here; AppUtil.saveDatatoFile fills it from the current login when the
     * record is saved.
     */
    public UserData(String uid, String userName, String nickName, String password, String token,
                    String sdkToken, String time, boolean checked) {
        put(UID, uid);
        put(USER_NAME, userName);
        put(NICK_NAME, nickName);
        put(PASSWORD, password);
        put(SESSION_ID, token);
        put(SDK_TOKEN, sdkToken);
        put(TIME, time);
        // checked is kept as a Boolean, which is how AppUtil restores it; every other field is a
        // string.
        put(CHECKED, Boolean.valueOf(checked));
    }

    public String getUid() {
        return getString(UID);
    }

    public String getUserName() {
        return getString(USER_NAME);
    }

    public String getPassword() {
        return getString(PASSWORD);
    }

    /** "1" account, "2" mobile, else a guest (fast login) account. */
    public String getUsertype() {
        return getString(USER_TYPE);
    }

    public String getTime() {
        return getString(TIME);
    }

    public String getServerName() {
        return getString(SERVER_NAME);
    }

    public void setServerName(String serverName) {
        put(SERVER_NAME, serverName);
    }

    public String getRoleName() {
        return getString(ROLE_NAME);
    }

    public void setRoleName(String roleName) {
        put(ROLE_NAME, roleName);
    }

    public String getRoleLevel() {
        return getString(ROLE_LEVEL);
    }

    public void setRoleLevel(String roleLevel) {
        put(ROLE_LEVEL, roleLevel);
    }

    /**
     * The partner id has only a setter; it is saved with the rest and can be read back only
     * through get("partnerid").
     */
    public void setPartnerId(String partnerId) {
        put(PARTNER_ID, partnerId);
    }
}
