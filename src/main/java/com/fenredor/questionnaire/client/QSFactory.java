/*
 * Gates access to the questionnaire service: init stores the game id and channel in
 * QuestionnaireConfig and sets a flag, and instance throws a RuntimeException until that flag is
 * set.
 */
package com.fenredor.questionnaire.client;

import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.fenredor.questionnaire.client.impl.QuestionnaireServiceImpl;

public class QSFactory {
	private static boolean inited = false;

	private QSFactory() {
	}

	public static void init(String gameId, String channel) {
		QuestionnaireConfig.setGameId(gameId);
		QuestionnaireConfig.setChannel(channel);
		inited = true;
	}

	public static QuestionnaireService instance() {
		if (!inited) {
			throw new RuntimeException("QSFactory.init(String gameId,String channel) must be called first.");
		}
		return QuestionnaireServiceImpl.instance;
	}
}
