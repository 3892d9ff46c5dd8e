/*
 * Tests logins with the game's own "w3" accounts against the local LoginServer: success with the
 * right password, failure with a wrong one, and rejection of replies signed with another secret,
 * in both the timeline and the no-timeline reply form. account and login are static helpers that
 * other tests in the package also use. Tests that change LoginServer's static secretKey or
 * withTimeline rely on restoreServer to put them back after each test.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.evrivel.server.GameServer;
import com.evrivel.server.LoginServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import com.evrivel.server.GameServerRunner;

@RunWith(GameServerRunner.class)
public class OwnAccountTest {

	/**
	 * Runs after every test, including failed ones, so the changed server statics never leak into
	 * the next test.
	 */
	@After
	public void restoreServer() {
		LoginServer.secretKey = "game-secret-key";
		LoginServer.withTimeline = true;
	}

	static void account(String name, String password) {
		// Stores the MD5 of the password, not the password itself, under the key "w3/" followed by
		// the name, with a fixed email.
		LoginServer.accounts.put("w3/" + name, new LoginServer.Account(name, "w3", MD5.CMD5(password), "player@example.com"));
	}

	/**
	 * Types into the current page's two fields, clicks the login button and returns the next
	 * unread listener event, for example "login.onSuccess".
	 */
	static String login(LoginScreen screen, String id, String password) throws Exception {
		screen.type("mEtUserIdLogin", id);
		screen.type("mEtPasswordLogin", password);
		Button login = screen.page("mBtLogin");
		login.performClick();
		return screen.next();
	}

	@Test
	public void loginSucceedsWithTheRightPasswordAndOpensTheNotices() throws Exception {
		account("player01", "secret12");
		LoginScreen screen = LoginScreen.open(true);
		// The id is typed with a capital P while the account is stored as player01, and the login
		// still succeeds.
		assertEquals("login.onSuccess", login(screen, "Player01", "secret12"));
		assertEquals(LoginServer.accounts.get("w3/player01").userId, screen.last().getUserId());
		assertEquals("w3", screen.last().getLoginWith());
		assertTrue(new AppPreferences(screen.activity).getLoginStatus());
		// A successful login starts NoticesActivity with the server's notice URL and finishes the
		// login screen.
		Intent notices = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(NoticesActivity.class.getName(), notices.getComponent().getClassName());
		assertEquals(GameServer.BASE_URL + "/login/notice", notices.getStringExtra("url"));
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void aWrongPasswordFails() throws Exception {
		account("player02", "secret12");
		LoginScreen screen = LoginScreen.open(true);
		assertEquals("login.onFailed", login(screen, "player02", "secret99"));
		// The Result carries the server's message code unchanged.
		assertEquals("1103", screen.last().getMessageCode());
		// The server's message is put away with Back, and the user can try again.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// After the alert is cancelled, the login button is enabled again for another try.
		assertTrue(((Button) screen.page("mBtLogin")).isEnabled());
	}

	@Test
	public void aReplyIsAcceptedOnlyWithTheSKeyOfTheGameSecret() throws Exception {
		account("player03", "secret12");
		LoginScreen screen = LoginScreen.open(true);
		// The server now signs its replies with a different secret, so the client rejects the
		// reply and reports onFailed with this code.
		LoginServer.secretKey = "another-secret";
		assertEquals("login.onFailed", login(screen, "player03", "secret12"));
		assertEquals("6191254", screen.last().getMessageCode());

		// The older form: no timeline in the reply, SKey over secret and user id only.
		LoginServer.withTimeline = false;
		// A new screen is opened for each further attempt.
		screen = LoginScreen.open(true);
		assertEquals("login.onFailed", login(screen, "player03", "secret12"));
		assertEquals("6191254", screen.last().getMessageCode());
		LoginServer.secretKey = "game-secret-key";
		screen = LoginScreen.open(true);
		assertEquals("login.onSuccess", login(screen, "player03", "secret12"));
		// A reply without a timeline gives an empty timeline in the Result, not null.
		assertEquals("", screen.last().getTimeline());
	}
}
