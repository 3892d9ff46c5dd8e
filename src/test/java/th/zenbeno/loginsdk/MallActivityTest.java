package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

@RunWith(GameServerRunner.class)
public class MallActivityTest {

	@Test
	public void mallPageIsSignedAndClosingTellsTheListener() throws Exception {
		GameServer.start();
		new AppPreferences(RuntimeEnvironment.getApplication()).saveUserID("10042");
		final AtomicInteger closed = new AtomicInteger();
		new LoginSDKListener().setTopupMallListener(closed::incrementAndGet);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallActivity.class).putExtra(Params.SERVER_ID, "3|77");
		MallActivity activity = Robolectric.buildActivity(MallActivity.class, intent).setup().get();

		String url = shadowOf((WebView) activity.findViewById(R.id.mWvWebView)).getLastLoadedUrl();
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(url, url.startsWith(Consts.URL_MORE + "10042/1001/" + day + "/3|77/"));
		assertEquals(200, ((HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection()).getResponseCode());

		Steps.click(activity.getWindow().getDecorView(), R.id.mBtClose);
		assertEquals(1, closed.get());
		assertTrue(activity.isFinishing());
	}
}
