/*
 * Adapts the questionnaire client's handler to the game: the two hook methods the base class calls
 * are passed on, string argument unchanged, to the GameActivity given at construction.
 */
package com.garleria.questionnaire;

import com.evrivel.ue4.GameActivity;
import com.fenredor.questionnaire.client.QuestionnaireService;
import com.fenredor.questionnaire.client.XGtQuestionnaireHandler;

public class QuestionnaireHandler extends XGtQuestionnaireHandler {
 
    private GameActivity activity = null;
    public QuestionnaireHandler(QuestionnaireService service, GameActivity activity) {
        super(service);
        this.activity = activity;
    }
 
    @Override
    protected void doFinishQuestionnaire(String giftInfo) {
       activity.doFinishQuestionnaire(giftInfo);
    }
 
    @Override
    protected void doFreshQuestionnaire(String questionnaireName) {
        activity.doFreshQuestionnaire(questionnaireName);
    }
}
