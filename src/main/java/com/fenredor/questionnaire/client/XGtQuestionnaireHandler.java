package com.fenredor.questionnaire.client;

/** The handler base that the game extends: BaseQuestionnaireHandler under the game's name for it. */
public abstract class XGtQuestionnaireHandler extends BaseQuestionnaireHandler {
	public XGtQuestionnaireHandler(QuestionnaireService service) {
		super(service);
	}
}
