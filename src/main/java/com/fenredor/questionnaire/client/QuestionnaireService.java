/*
 * Questionnaire operations: an asynchronous refresh, the current info and version, and showing the
 * dialog.
 */
package com.fenredor.questionnaire.client;

import android.app.Activity;

public interface QuestionnaireService {
	void freshQuestionnaireAsync();

	QuestionnaireInfo getQuestionnaireInfo();

	String getVersion();

	void showQuestionnaireDialog(Activity activity, int widthPercent, int heightPercent);
}
