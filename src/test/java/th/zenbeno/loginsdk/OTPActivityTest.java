/*
 * Checks OTPActivity. Its web page carries the user id and app version from the intent, fixed
 * fields and a checksum, and the local server must answer that URL with 200. Home reloads the info
 * page, and Close finishes the activity.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameServerRunner.class)
public class OTPActivityTest {

	@Test
	public void otpPageLoadsSignedAndItsButtonsWork() throws Exception {
		GameServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPActivity.class)
				.putExtra(Params.USER_ID, "otp-player").putExtra(Params.APP_VERSION, "1.0.3");
		OTPActivity activity = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.mWvWebView);

		String url = shadowOf(web).getLastLoadedUrl();
		// cmd is empty, phone_number is "none" and platform is "Android". The checksum value after
		// chksum= is not asserted.
		assertTrue(url, url.startsWith(Consts.URL_WEB_OTP + "?cmd=&version=1.0.3&acc_code=otp-player&phone_number=none&platform=Android&chksum="));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

		Steps.click(activity.getWindow().getDecorView(), R.id.mBtHome);
		// Home replaces whatever page is shown with Consts.URL_INFO.
		assertEquals(Consts.URL_INFO, shadowOf(web).getLastLoadedUrl());
		Steps.click(activity.getWindow().getDecorView(), R.id.mBtClose);
		assertTrue(activity.isFinishing());
	}
}
