/*
 * Holds one role's id, name, server name and level as plain getters and setters;
 * AkSDKConfig.onEnterRoleInfo keeps one, and AKStatistics passes it to setGameEvent and the game
 * payment calls.
 */
package cc.sylerel.framework.bean;

/**
 * The game's role, as reported on enter game, create role and level up.
 */
public class AkRoleParam {

    /**
     * The text fields start empty rather than null, and the level starts at zero until
     * setRoleLevel runs.
     */
    private String roleId = "";
    private String roleName = "";
    private String serverName = "";
    private int roleLevel;

    public AkRoleParam() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
