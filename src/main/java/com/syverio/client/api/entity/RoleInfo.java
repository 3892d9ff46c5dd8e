package com.syverio.client.api.entity;

/**
 * The game's role, handed to the channels on entering the game and on level-up.
 */
public class RoleInfo {
	/**
	 * SYVERIO.onEvent logs this roleId, or null when no RoleInfo is given.
	 */
	private String roleId;

	public String getRoleId() {
		return this.roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
