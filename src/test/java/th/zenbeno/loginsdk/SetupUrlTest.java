/*
 * Loads the SDK settings with Consts.setUpSystem and checks that parsing ran through to the last
 * keys. It also checks that every service URL, including each login row's URL, begins with the
 * test server's base URL followed by a slash.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.evrivel.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivel.server.GameServerRunner;

@RunWith(GameServerRunner.class)
public class SetupUrlTest {

	@Test
	public void settingsParseWholeAndPointAtTheGameServer() {
		Consts.setUpSystem(RuntimeEnvironment.getApplication());
		// The last keys are read only when no key before them is missing.
		assertEquals("true", Consts.ALERT_MESSAGE);
		// The test settings yield five login rows once the whole file is read.
		assertEquals(5, Consts.listLogin.size());
		for (String url : new String[] { Consts.URL_INFO, Consts.URL_NOTICES, Consts.URL_GET_BANNER, Consts.URL_VERIFIED,
				Consts.URL_REGIS_PUSH_NOTIFICATION, Consts.URL_GET_REWARD, Consts.CHECK_OPEN_LOGIN_URL, Consts.COUNT_SHARED_URL }) {
			assertTrue(url, url.startsWith(GameServer.BASE_URL + "/"));
		}
		for (LoginInfo row : Consts.listLogin) {
			assertTrue(row.strLoginUrl, row.strLoginUrl.startsWith(GameServer.BASE_URL + "/"));
		}
	}
}
