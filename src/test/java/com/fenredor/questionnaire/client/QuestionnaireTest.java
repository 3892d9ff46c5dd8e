package com.fenredor.questionnaire.client;

import static com.evrivel.ue4.Steps.awaitEngine;
import static com.evrivel.ue4.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.evrivel.server.GameServer;
import com.evrivel.server.QuestionnaireServer;
import com.evrivel.ue4.GameActivity;
import com.fenredor.questionnaire.client.impl.QuestionnaireActivity;
import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.fenredor.questionnaire.client.impl.QuestionnaireServiceImpl;
import com.garleria.questionnaire.QuestionnaireHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evrivel.server.GameServerRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import th.zenbeno.loginsdk.R;

@RunWith(GameServerRunner.class)
public class QuestionnaireTest {
	private GameActivity game;
	private QuestionnaireService service;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		QuestionnaireConfig.setUrl(QuestionnaireServer.FRESH_URL);
		QuestionnaireConfig.QUESTIONNAIRE_AUTO_CLOSE_URL = QuestionnaireServer.AUTO_CLOSE_URL;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// QRoleInfo.instance is shared between tests, so ext is reset and only the test that sets
		// "vip" sees a plain-text ext.
		QRoleInfo.instance.setExt(null);
		QSFactory.init("fps", "winner");
		service = QSFactory.instance();
		((QuestionnaireServiceImpl) service).setHandler(new QuestionnaireHandler(service, game));
	}

	private void fresh(String roleId, String roleName) throws InterruptedException {
		QRoleInfo.instance.setRoleId(roleId);
		QRoleInfo.instance.setRoleName(roleName);
		QRoleInfo.instance.setRoleLevel(12);
		// Cleared before the request so awaitEngine cannot match a line from an earlier fresh.
		ShadowLog.clear();
		service.freshQuestionnaireAsync();
		assertEquals("doFreshQuestionnaire(" + QuestionnaireServer.NAME + ")", awaitEngine("doFreshQuestionnaire("));
	}

	@Test
	public void freshFillsTheInfoAndTellsTheEngineAlsoForAPlainTextExt() throws Exception {
		QRoleInfo.instance.setExt("vip");
		fresh("r1", "Alice");
		QuestionnaireInfo info = service.getQuestionnaireInfo();
		assertEquals(QuestionnaireServer.QN_ID, info.getId());
		assertEquals(QuestionnaireServer.GIFT_INFO, info.getGiftInfo());
		assertEquals(QuestionnaireServer.AUTO_CLOSE_URL, info.getCallbackUrl());
	}

	@Test
	public void showOpensThePageFullScreenOrInADialogAndCloseCloses() throws Exception {
		fresh("r2", "Bob");
		// 100 by 100 starts a separate full-screen activity; the later 80-by-60 call opens a
		// dialog instead.
		service.showQuestionnaireDialog(game, 100, 100);
		QuestionnaireActivity activity = started(game, QuestionnaireActivity.class);
		String url = shadowOf((WebView) activity.findViewById(R.id.questionnaireActivityWebView)).getLastLoadedUrl();
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Bob, did you enjoy"));
		}
		activity.findViewById(R.id.questionnaireActivityCloseButton).performClick();
		assertTrue(activity.isFinishing());

		service.showQuestionnaireDialog(game, 80, 60);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.questionnaireDialogWebView)).getLastLoadedUrl());
		dialog.findViewById(R.id.questionnaireDialogCloseButton).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void reachingTheCallbackPageFinishesRefreshesAndAutoCloses() throws Exception {
		fresh("r3", "Carol");
		service.showQuestionnaireDialog(game, 80, 80);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView webView = dialog.findViewById(R.id.questionnaireDialogWebView);
		ShadowWebView browser = shadowOf(webView);
		// Robolectric's WebView does not load pages, so the page-load callbacks are invoked by
		// hand.
		browser.performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl(browser.getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
		// Image loading must be unblocked once the page has loaded.
		assertFalse(webView.getSettings().getBlockNetworkImage());
		// A confirm that the page's script asks is answered, so the script goes on.
		JsResult confirm = new JsResult(result -> { });
		assertTrue(browser.getWebChromeClient().onJsConfirm(webView, browser.getLastLoadedUrl(), "Send your answers?", confirm));
		assertTrue(confirm.getResult());

		ShadowLog.clear();
		// A query string on the callback URL must still be recognized as the callback page.
		webView.loadUrl(service.getQuestionnaireInfo().getCallbackUrl() + "?answer=yes");
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("doFinishQuestionnaire(" + QuestionnaireServer.GIFT_INFO + ")", awaitEngine("doFinishQuestionnaire("));
		// The fresh that follows finishing reports null, and the stored info is then null.
		assertEquals("doFreshQuestionnaire(null)", awaitEngine("doFreshQuestionnaire("));
		assertNull(service.getQuestionnaireInfo());
	}
}
