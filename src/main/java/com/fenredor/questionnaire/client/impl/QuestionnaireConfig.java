/*
 * Holds process-wide static settings: the game id and channel set by QSFactory.init, an account,
 * and the questionnaire server URL, which setUrl can replace.
 */
package com.fenredor.questionnaire.client.impl;

public class QuestionnaireConfig {
	private static String gameId = null;

	private static String channel = null;

	private static String account = null;

	private static String QUESTIONNAIRE_SERVER_URL = "http://survey.example/questionnaireservice/fresh2.do";

	public static String QUESTIONNAIRE_AUTO_CLOSE_URL = "http://survey.example/questionnaireservice/autoclose.html";

	/**
	 * Starts as QUESTIONNAIRE_SERVER_URL, copied once when the class loads, and getUrl returns it
	 * until setUrl replaces it.
	 */
	private static String url = QUESTIONNAIRE_SERVER_URL;

	public static String getAccount() {
		return account;
	}

	public static String getChannel() {
		return channel;
	}

	public static String getGameId() {
		return gameId;
	}

	public static String getUrl() {
		return url;
	}

	public static void setAccount(String account) {
		QuestionnaireConfig.account = account;
	}

	public static void setChannel(String channel) {
		QuestionnaireConfig.channel = channel;
	}

	public static void setGameId(String gameId) {
		QuestionnaireConfig.gameId = gameId;
	}

	public static void setUrl(String url) {
		QuestionnaireConfig.url = url;
	}
}
