/*
 * Tests LoginSDKManager, which the game uses to read and end the session a login leaves behind.
 * The first test logs in through the real login screen, then builds a separate GameActivity and a
 * new manager to check the status, user id and account type, and then logs out. The second test
 * checks that the manager's Facebook logout and disconnect calls each clear the current Facebook
 * access token.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrivel.server.GameServerRunner;
import com.evrivel.server.LoginServer;
import com.evrivel.ue4.GameActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameServerRunner.class)
public class LoginSDKManagerTest {

	@Test
	public void givesTheLastLoginAndLogsOut() throws Exception {
		OwnAccountTest.account("manager01", "secret12");
		assertEquals("login.onSuccess", OwnAccountTest.login(LoginScreen.open(true), "manager01", "secret12"));
		// This key is the same one OwnAccountTest.account writes: "w3/" followed by the name. The
		// server's userId for the account is the value the manager must report.
		String userId = LoginServer.accounts.get("w3/manager01").userId;
		// The manager gets only a fresh GameActivity and no reference to the login screen, so its
		// answers come from state the earlier login stored.
		LoginSDKManager manager = new LoginSDKManager(Robolectric.buildActivity(GameActivity.class).setup().get());
		assertTrue(manager.getLoginStatus());
		assertEquals(userId, manager.getLoginUserId());
		assertEquals(AccountType.ACCOUNT_TYPE_W3, manager.getLoginUserType(userId));

		// After logout, the user id and password read back as empty strings rather than null.
		manager.logout();
		assertFalse(manager.getLoginStatus());
		assertEquals("", manager.getLoginUserId());
		assertEquals("", manager.getLoginUserPassword());
	}

	static void signInFacebook() {
		// Installs a current Facebook token for the test user with the email permission, so each
		// logout call has a session to clear.
		AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookActivity.userId, new HashSet<>(Collections.singleton("email"))));
	}

	@Test
	public void facebookLogoutAndDisconnectSignTheUserOut() {
		LoginSDKManager manager = new LoginSDKManager(Robolectric.buildActivity(GameActivity.class).setup().get());
		signInFacebook();
		manager.logoutFacebook();
		// Idling the main looper runs any work the call posted there before the token is checked.
		ShadowLooper.idleMainLooper();
		assertNull(AccessToken.getCurrentAccessToken());

		signInFacebook();
		manager.disconnectFromFacebook();
		ShadowLooper.idleMainLooper();
		assertNull(AccessToken.getCurrentAccessToken());
	}
}
