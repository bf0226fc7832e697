/*
 * Role data passed unchanged from U8SDK.submitExtraData through U8User to the user plugin. Every
 * field except dataType is text, so numeric values such as levels travel as strings.
 */
package com.u8.sdk;

/**
 * Role data the game submits. dataType tells which event it is, e.g. 2 create role, 4 level up,
 * 17 main task.
 */
public class UserExtraData {

	/**
	 * Stays 0 until setDataType is called.
	 */
	private int dataType;
	private String age;
	private String extrasParams;
	private String moneyNum;
	private String partyID;
	private String partyName;
	private String pro;
	private String roleCreateTime;
	private String roleID;
	/**
	 * Held as a String like "10", so the plugin receives text rather than a number.
	 */
	private String roleLevel;
	private String roleName;
	private String serverID;
	private String serverName;
	private String sex;
	private String vipLevel;
	private String mainTaskId;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setExtrasParams(String extrasParams) {
		this.extrasParams = extrasParams;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}

	public void setPartyID(String partyID) {
		this.partyID = partyID;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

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

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getMainTaskId() {
		return mainTaskId;
	}

	public void setMainTaskId(String mainTaskId) {
		this.mainTaskId = mainTaskId;
	}
}
