/*
 * Accepts every JavaScript confirm without showing it, and turns network images back on once
 * loading reaches 100 percent if they were blocked.
 */
package com.fenredor.questionnaire.client.impl;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class QuestionnaireWebChromeClient extends WebChromeClient {
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100 && view.getSettings().getBlockNetworkImage()) {
			view.getSettings().setBlockNetworkImage(false);
		}
	}
}
