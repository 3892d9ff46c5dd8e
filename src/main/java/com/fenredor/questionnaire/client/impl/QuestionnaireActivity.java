/*
 * Shows the questionnaire page full screen. onCreate takes the service from QSFactory, then
 * initView sets the layout, wires the close button to finish the activity, builds the URL through
 * QuestionnaireServiceImpl, hands the WebView to WebViewUtil and loads the URL. Any failure in
 * that setup is logged and closes the activity.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenredor.questionnaire.client.QSFactory;
import com.fenredor.questionnaire.client.QuestionnaireService;

public class QuestionnaireActivity extends Activity {
	private static final String TAG = QuestionnaireActivity.class.getName();
	private QuestionnaireService questionnaireService = null;
	private Activity mActivity = null;
	private WebView webView;

	private void initView() {
		try {
			Log.i(TAG, "showQuestionnaire() start");

			setContentView(RUtil.getLayout(this, "activity_ssquestionnaire"));
			Log.d(TAG, "The ssquestionnaire is-->" + RUtil.getLayout(this, "activity_ssquestionnaire"));

			final int imgBtnNo = RUtil.getId(this, "questionnaireActivityCloseButton");

			Log.d(TAG, "The imgBtnNo is-->" + imgBtnNo);
			ImageButton imgBtn_dialog = (ImageButton) findViewById(imgBtnNo);

			Log.d(TAG, "The imgBtn_dialog is-->" + imgBtn_dialog);
			imgBtn_dialog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (view.getId() == imgBtnNo) {
						QuestionnaireActivity.this.mActivity.finish();
					}

				}

			});
			int webViewId = RUtil.getId(this, "questionnaireActivityWebView");

			Log.d(TAG, "The webViewId is-->" + webViewId);
			this.webView = ((WebView) findViewById(webViewId));

			Log.d(TAG, "The webView is-->" + this.webView);
			// The cast requires the service from QSFactory to be a QuestionnaireServiceImpl; a
			// ClassCastException is caught below and finishes the activity.
			String url = ((QuestionnaireServiceImpl) this.questionnaireService).buildQuestionnaireUrl();

			WebViewUtil.initWebView(getApplicationContext(), this.webView, url, this.questionnaireService, this);
			this.webView.loadUrl(url);

			Log.i(TAG, "showQuestionnaire() end:" + url);
		} catch (Throwable t) {
			Log.w(TAG, "Exception when showQuestionnaire()", t);
			finish();
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Throws when QSFactory.init has not run, and this call sits outside initView's catch, so
		// the error leaves onCreate.
		this.questionnaireService = QSFactory.instance();
		this.mActivity = this;
		initView();
	}

	protected void onDestroy() {
		if (this.webView != null) {
			// The WebView is stopped before it is destroyed; the null check covers an initView
			// that failed before the WebView was found.
			this.webView.stopLoading();
			this.webView.destroy();
		}
		super.onDestroy();
	}
}
