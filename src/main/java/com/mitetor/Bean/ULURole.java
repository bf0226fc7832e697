/*
 * Carries the role data that ULUManager copies into requests: putRole writes all six fields into a
 * request body, and openPage adds five of them to a page URL. vipLevel is an int while the level
 * is a String, so putRole sends it as a JSON number and openPage as its decimal text.
 */
package com.mitetor.Bean;

public class ULURole {
    private String roleLevel;
    private String roleName;
    private String serverName;
    private String serverId;
    private int vipLevel;
    private String roleId;

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
