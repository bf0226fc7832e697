/*
 * Order data for one payment. U8SDK.placeOrder fills it from the game's order_id, product_id, role
 * and server keys and then passes it to Ulu2SDK.pay. Nothing is checked here.
 */
package com.u8.sdk;

public class PayParams {

	private String orderID;
	/**
	 * Taken from the product_id key, for example ulu_with2_60 in the tests.
	 */
	private String tdProductId;
	private String roleId;
	private String roleName;
	private String serverId;
	private String serverName;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getTdProductId() {
		return tdProductId;
	}

	public void setTdProductId(String tdProductId) {
		this.tdProductId = tdProductId;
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

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
