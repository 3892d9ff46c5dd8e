/*
 * Checks MallActivity, a top-up web page. It loads a URL built from the saved user id, a fixed
 * segment, today's date and the server id extra, and the local server must answer that URL. An SSL
 * error is cancelled after the user taps OK, and Close notifies the top-up listener once and
 * finishes the activity. The user id and the listener are both set before the activity is built.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.ue4.Steps;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameServerRunner.class)
public class MallActivityTest {

	@Test
	public void mallPageIsSignedAndClosingTellsTheListener() throws Exception {
		GameServer.start();
		new AppPreferences(RuntimeEnvironment.getApplication()).saveUserID("10042");
		// The listener is a no-argument callback here. An AtomicInteger lets the method reference
		// count the calls.
		final AtomicInteger closed = new AtomicInteger();
		new LoginSDKListener().setTopupMallListener(closed::incrementAndGet);
		// The server id "3|77" appears unchanged in the page's URL path.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallActivity.class).putExtra(Params.SERVER_ID, "3|77");
		MallActivity activity = Robolectric.buildActivity(MallActivity.class, intent).setup().get();

		WebView page = activity.findViewById(R.id.mWvWebView);
		String url = shadowOf(page).getLastLoadedUrl();
		// The date segment is today's local date in yyyyMMdd form, for example 20240105.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Only the prefix is asserted. Whatever follows the final slash is not checked.
		assertTrue(url, url.startsWith(Consts.URL_MORE + "10042/1001/" + day + "/3|77/"));
		// "|" is percent-encoded as %7C before the request, so the server receives a valid path
		// and must answer 200.
		assertEquals(200, ((HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection()).getResponseCode());

		// The page comes with an expired certificate and the user taps OK: the load is cancelled, not continued.
		final StringBuilder answer = new StringBuilder();
		// Calls the page's WebViewClient directly with a handler stub that records which choice
		// was made.
		shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
			public void proceed() { answer.append("proceed"); }
			public void cancel() { answer.append("cancel"); }
		}, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, url));
		// The positive button is the OK the user taps. The looper is then idled so the handler's
		// answer is recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("cancel", answer.toString());

		// Steps.click clicks the view with that id inside the decor view.
		Steps.click(activity.getWindow().getDecorView(), R.id.mBtClose);
		assertEquals(1, closed.get());
		assertTrue(activity.isFinishing());
	}
}
