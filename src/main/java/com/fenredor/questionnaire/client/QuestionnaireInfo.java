/*
 * Carries one questionnaire's id, name, page and callback URLs, gift text and finished flag, and
 * renders the text fields into a fixed template string by placeholder substitution.
 */
package com.fenredor.questionnaire.client;

public class QuestionnaireInfo {
	private String callbackUrl = null;

	private String giftInfo = null;

	private String id = null;

	private String name = null;

	private String url = null;

	private boolean questionnaireFinished = false;

	private static final String JSON_TEMPLATE = "{id=\"ID_VALUE\",name=\"NAME_VALUE\",url=\"URL_VALUE\",callbackUrl=\"CALLBACKURL_VALUE\",giftInfo=\"GIFTINFO_VALUE\"}";

	private String setFieldValue(String fieldName, String value, String jsonTemplate) {
		// String.replace swaps every occurrence of the placeholder, and a null value becomes an
		// empty string, so an unset name gives name="".
		return jsonTemplate.replace(fieldName, value == null ? "" : value);
	}

	public String getCallbackUrl() {
		return this.callbackUrl;
	}

	public String getGiftInfo() {
		return this.giftInfo;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getUrl() {
		return this.url;
	}

	public boolean isQuestionnaireFinished() {
		return this.questionnaireFinished;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setGiftInfo(String giftInfo) {
		this.giftInfo = giftInfo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuestionnaireFinished(boolean questionnaireFinished) {
		this.questionnaireFinished = questionnaireFinished;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String toJsonString() {
		String json = JSON_TEMPLATE;
		json = setFieldValue("ID_VALUE", getId(), json);
		json = setFieldValue("NAME_VALUE", getName(), json);
		// CALLBACKURL_VALUE must be replaced before URL_VALUE because it contains URL_VALUE;
		// swapping these two lines would put the page URL into the callback slot with CALLBACK
		// left in front of it.
		json = setFieldValue("CALLBACKURL_VALUE", getCallbackUrl(), json);
		json = setFieldValue("URL_VALUE", getUrl(), json);
		json = setFieldValue("GIFTINFO_VALUE", getGiftInfo(), json);

		return json;
	}
}
