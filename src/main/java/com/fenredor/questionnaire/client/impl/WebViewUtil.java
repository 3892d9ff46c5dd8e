/*
 * Sets the WebView's settings and installs a fresh page client and browser client on every call.
 * The url goes to the page client and is not loaded here.
 */
package com.fenredor.questionnaire.client.impl;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenredor.questionnaire.client.QuestionnaireService;

public class WebViewUtil {
	/** JavaScript on, network images after the page loads, and the questionnaire's clients. */
	public static void initWebView(Context context, WebView webView, String url, QuestionnaireService service, Object container) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(true);
		webView.setWebViewClient(new QuestionnaireWebViewClient(context, url, service, container));
		webView.setWebChromeClient(new QuestionnaireWebChromeClient());
	}
}
