/*
 * Holds the player's role and account details as one mutable record that the JSON builders read.
 * The constructor is private, so the public static instance is the only object of this type, and
 * every setter call changes state seen by every reader. BaseQuestionnaireHandler.buildEventBody
 * and JSONUtil.putRoleInfo each copy fields from it into JSON, and the mission, quest and ext
 * fields are read only by putRoleInfo.
 */
package com.fenredor.questionnaire.client;

public class QRoleInfo {
	/**
	 * Shared by all callers and not final, so code reading this field gets whatever object it
	 * holds at that moment.
	 */
	public static QRoleInfo instance = new QRoleInfo();
	private String account = null;
	/**
	 * The four int fields have no unset marker: they start at 0 and the JSON builders always write
	 * them, so an unset level goes out as 0.
	 */
	private int accountAgeInGame = 0;
	private int ageInGame = 0;
	/**
	 * putRoleInfo first tries to parse this text as a JSON object and nests it when that works.
	 */
	private String ext = null;
	private String gender = null;
	private String missionId = null;
	private String missionName = null;
	private String partyName = null;
	private String questId = null;
	private String questName = null;
	private String roleFigure = null;
	private String roleId = null;
	private int roleLevel;
	private String roleName = null;
	private String roleType = null;
	private int roleVipLevel;
	private String serverId = null;
	private String serverName = null;
	private String zoneId = null;
	private String zoneName = null;

	private QRoleInfo() {
	}

	public String getAccount() {
		return this.account;
	}

	public int getAccountAgeInGame() {
		return this.accountAgeInGame;
	}

	public int getAgeInGame() {
		return this.ageInGame;
	}

	public String getExt() {
		return this.ext;
	}

	public String getGender() {
		return this.gender;
	}

	public String getMissionId() {
		return this.missionId;
	}

	public String getMissionName() {
		return this.missionName;
	}

	public String getPartyName() {
		return this.partyName;
	}

	public String getQuestId() {
		return this.questId;
	}

	public String getQuestName() {
		return this.questName;
	}

	public String getRoleFigure() {
		return this.roleFigure;
	}

	public String getRoleId() {
		return this.roleId;
	}

	public int getRoleLevel() {
		return this.roleLevel;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public String getRoleType() {
		return this.roleType;
	}

	public int getRoleVipLevel() {
		return this.roleVipLevel;
	}

	public String getServerId() {
		return this.serverId;
	}

	public String getServerName() {
		return this.serverName;
	}

	public String getZoneId() {
		return this.zoneId;
	}

	public String getZoneName() {
		return this.zoneName;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccountAgeInGame(int accountAgeInGame) {
		this.accountAgeInGame = accountAgeInGame;
	}

	public void setAgeInGame(int ageInGame) {
		this.ageInGame = ageInGame;
	}

	/**
	 * Stored as given; no parsing happens until putRoleInfo reads it.
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}

	public void setMissionName(String missionName) {
		this.missionName = missionName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setQuestId(String questId) {
		this.questId = questId;
	}

	public void setQuestName(String questName) {
		this.questName = questName;
	}

	public void setRoleFigure(String roleFigure) {
		this.roleFigure = roleFigure;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setRoleVipLevel(int roleVipLevel) {
		this.roleVipLevel = roleVipLevel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * The two builders write zoneId and serverId under different keys: zone and server in
	 * buildEventBody, zoneId and serverId in putRoleInfo.
	 */
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
}
