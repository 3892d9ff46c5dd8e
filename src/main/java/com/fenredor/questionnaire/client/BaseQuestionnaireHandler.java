/*
 * Gives questionnaire handlers their shared parts: buildEventBody flattens the current
 * questionnaire and a role record into a JSONObject of event fields, and each lifecycle call
 * reports an event through onEvent, then for finish and fresh calls a subclass hook. Questionnaire
 * data and the SDK version come from the service given to the constructor, and the channel comes
 * from the static QuestionnaireConfig filled by QSFactory.init.
 */
package com.fenredor.questionnaire.client;

import android.text.TextUtils;
import android.util.Log;

import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseQuestionnaireHandler implements QuestionnaireHandler {
	protected QuestionnaireService service = null;

	public BaseQuestionnaireHandler(QuestionnaireService service) {
		this.service = service;
	}

	/** 构造事件参数 **/
	protected JSONObject buildEventBody(QuestionnaireInfo questionnaireInfo, QRoleInfo roleInfo) {
		// Builds a new object on each call, and a null argument leaves out its group of keys, so
		// two nulls give {}. Strings go in only when non-empty, while roleLevel, roleVipLevel and
		// the two age fields always go in, as 0 if unset.
		JSONObject body = new JSONObject();
		if (questionnaireInfo != null) {
			try {
				if (!TextUtils.isEmpty(questionnaireInfo.getId())) {
					body.put("questionnaireId", questionnaireInfo.getId());
				}
				if (!TextUtils.isEmpty(questionnaireInfo.getName())) {
					body.put("questionnaireName", questionnaireInfo.getName());
				}
				if (!TextUtils.isEmpty(this.service.getVersion())) {
					body.put("questionnaireSdkVersion", this.service.getVersion());
				}
			} catch (JSONException e) {
				// A JSON failure here ends only the questionnaire group; the role group below
				// still runs.
				Log.w(QuestionnaireHandler.class.getName(), "buildEventBody() error", e);
			}
		}
		if (roleInfo != null) {
			try {
				body.put("roleLevel", roleInfo.getRoleLevel());
				body.put("roleVipLevel", roleInfo.getRoleVipLevel());
				// Keys differ from JSONUtil.putRoleInfo: account goes out as accountId, zoneId as
				// zone and serverId as server.
				if (!TextUtils.isEmpty(roleInfo.getAccount())) {
					body.put("accountId", roleInfo.getAccount());
				}
				if (!TextUtils.isEmpty(QuestionnaireConfig.getChannel())) {
					body.put("channel", QuestionnaireConfig.getChannel());
				}
				if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
					body.put("roleId", roleInfo.getRoleId());
				}
				if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
					body.put("roleName", roleInfo.getRoleName());
				}
				if (!TextUtils.isEmpty(roleInfo.getRoleType())) {
					body.put("roleType", roleInfo.getRoleType());
				}
				if (!TextUtils.isEmpty(roleInfo.getZoneId())) {
					body.put("zone", roleInfo.getZoneId());
				}
				if (!TextUtils.isEmpty(roleInfo.getZoneName())) {
					body.put("zoneName", roleInfo.getZoneName());
				}
				if (!TextUtils.isEmpty(roleInfo.getServerId())) {
					body.put("server", roleInfo.getServerId());
				}
				if (!TextUtils.isEmpty(roleInfo.getServerName())) {
					body.put("serverName", roleInfo.getServerName());
				}
				if (!TextUtils.isEmpty(roleInfo.getGender())) {
					body.put("gender", roleInfo.getGender());
				}
				if (!TextUtils.isEmpty(roleInfo.getPartyName())) {
					body.put("partyName", roleInfo.getPartyName());
				}
				// These last three each have their own Throwable catch, so one failing field is
				// logged and skipped without losing the next.
				try {
					body.put("ageInGame", roleInfo.getAgeInGame());
				} catch (Throwable t) {
					Log.w(QuestionnaireHandler.class.getName(), "warn when set AgeInGame." + "msg:" + t.getMessage());
				}
				try {
					body.put("accountAgeInGame", roleInfo.getAccountAgeInGame());
				} catch (Throwable t) {
					Log.w(QuestionnaireHandler.class.getName(), "warn when set AccountAgeInGame." + "msg:" + t.getMessage());
				}
				try {
					if (!TextUtils.isEmpty(roleInfo.getRoleFigure()))
						body.put("roleFigure", roleInfo.getRoleFigure());
				} catch (Throwable t) {
					Log.w(QuestionnaireHandler.class.getName(), "warn when set RoleFigure." + "msg:" + t.getMessage());
				}
			} catch (JSONException e) {
				// Keys put before the failing one stay in the returned body.
				Log.w(QuestionnaireHandler.class.getName(), "warn when buildEventBody. msg:" + e.getMessage());
			}
		}
		return body;
	}

	public void doQuestionnaireFinished() {
		// The event goes out before the hook, and with no current questionnaire the hook gets null
		// gift info.
		onEvent("questionnaire.finish", "finish a questionnaire.");
		doFinishQuestionnaire(service.getQuestionnaireInfo() == null ? null : this.service.getQuestionnaireInfo().getGiftInfo());
	}

	public void doQuestionnaireFreshed() {
		onEvent("questionnaire.fresh", "fresh questionnaire info.");
		QuestionnaireInfo info = this.service.getQuestionnaireInfo();
		doFreshQuestionnaire(info == null ? null : info.getName());
	}

	public void doQuestionnaireOpened() {
		onEvent("questionnaire.open", "open a questionnaire.");
	}

	protected abstract void doFinishQuestionnaire(String giftInfo);

	protected abstract void doFreshQuestionnaire(String questionnaireName);

	/**
	 * Empty by default, so events are dropped unless a subclass overrides it.
	 */
	protected void onEvent(String eventId, String label) {
	}
}
