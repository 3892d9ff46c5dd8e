/*
 * Callbacks for a questionnaire being finished, refreshed or opened.
 */
package com.fenredor.questionnaire.client;

public interface QuestionnaireHandler {
	void doQuestionnaireFinished();

	void doQuestionnaireFreshed();

	void doQuestionnaireOpened();
}
