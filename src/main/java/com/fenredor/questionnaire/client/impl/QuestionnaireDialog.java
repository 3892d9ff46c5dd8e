/*
 * Shows the questionnaire page in a dialog with the same steps as QuestionnaireActivity, with the
 * close button dismissing instead of finishing. Every dismissal, including the one after a failed
 * setup, runs onDestroy through the dismiss listener, which releases the WebView.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenredor.questionnaire.client.QSFactory;
import com.fenredor.questionnaire.client.QuestionnaireService;

public class QuestionnaireDialog extends Dialog {
	private static final String TAG = QuestionnaireDialog.class.getName();
	/**
	 * Resource lookups and WebView setup use this constructor context rather than the dialog's own
	 * getContext().
	 */
	private Context context = null;
	private Dialog mDialog = null;

	private QuestionnaireService questionnaireService = null;
	private WebView webView;

	public QuestionnaireDialog(Context context) {
		super(context);
		this.context = context;
		// Dialog has no destroy callback, so this dismiss listener is what calls the class's own
		// onDestroy.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				QuestionnaireDialog.this.onDestroy();
			}
		});
	}

	private void initView() {
		try {
			Log.i(TAG, "showQuestionnaire() start");

			setContentView(RUtil.getLayout(this.context, "dialog_ssquestionnaire"));
			Log.d(TAG, "The ssquestionnaire is-->" + RUtil.getLayout(this.context, "dialog_ssquestionnaire"));

			final int imgBtnNo = RUtil.getId(this.context, "questionnaireDialogCloseButton");

			Log.d(TAG, "The imgBtnNo is-->" + imgBtnNo);
			ImageButton imgBtn_dialog = (ImageButton) findViewById(imgBtnNo);

			Log.d(TAG, "The imgBtn_dialog is-->" + imgBtn_dialog);
			imgBtn_dialog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (view.getId() == imgBtnNo) {
						QuestionnaireDialog.this.mDialog.dismiss();
					}

				}

			});
			int webViewId = RUtil.getId(this.context, "questionnaireDialogWebView");

			Log.d(TAG, "The webViewId is-->" + webViewId);
			this.webView = ((WebView) findViewById(webViewId));

			Log.d(TAG, "The webView is-->" + this.webView);
			String url = ((QuestionnaireServiceImpl) this.questionnaireService).buildQuestionnaireUrl();

			WebViewUtil.initWebView(this.context, this.webView, url, this.questionnaireService, this);
			this.webView.loadUrl(url);

			Log.i(TAG, "showQuestionnaire() end:" + url);
		} catch (Throwable t) {
			Log.w(TAG, "Exception when showQuestionnaire()", t);
			// dismiss triggers the listener, so a partly built dialog still has its WebView
			// released.
			dismiss();
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		this.questionnaireService = QSFactory.instance();
		this.mDialog = this;
		initView();
	}

	/**
	 * Not a framework override: it runs only from the dismiss listener, and the null check covers
	 * a WebView that was never found.
	 */
	protected void onDestroy() {
		if (this.webView != null) {
			this.webView.stopLoading();
			this.webView.destroy();
		}
	}
}
