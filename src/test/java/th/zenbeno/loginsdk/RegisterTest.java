/*
 * Drives the login screen's registration form against the test game server. A valid form must
 * create the account and report success. Each failing input check must show its own toast and send
 * nothing. The server's shared LoginServer.accounts map is what the assertions read to tell
 * whether a request reached the server.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ToggleButton;

import com.evrivel.server.LoginServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivel.server.GameServerRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameServerRunner.class)
public class RegisterTest {

	/**
	 * Fields are looked up by name through screen.page and typed first, because the register click
	 * is what runs validation and sends the request.
	 */
	static void fill(LoginScreen screen, String id, String password, String confirm, String email) {
		screen.type("mEtUserIdRegis", id);
		screen.type("mEtPasswordRegis", password);
		screen.type("mEtConfirmPasswordRegis", confirm);
		screen.type("mEtEmailRegis", email);
		((Button) screen.page("mBtRegis")).performClick();
	}

	@Test
	public void registrationCreatesTheAccount() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		((ToggleButton) screen.page("mTgRegis")).performClick();
		fill(screen, "NewPlayer", "secret12", "secret12", "new@example.com");
		assertEquals("regis.onSuccess", screen.next());
		// The lookup key joins the "w3" type with the ID in lower case, so "NewPlayer" is found
		// under "w3/newplayer".
		LoginServer.Account account = LoginServer.accounts.get("w3/newplayer");
		assertEquals(account.userId, screen.last().getUserId());
		// The server holds the MD5.CMD5 digest of the typed password, not the plain text.
		assertEquals(MD5.CMD5("secret12"), account.password);
		assertEquals("new@example.com", account.email);
		// The loading dialog is gone and the register button works again.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertTrue(shown instanceof AlertDialog || !shown.isShowing());
		assertTrue(((Button) screen.page("mBtRegis")).isEnabled());
		// The server's message is shown; OK closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the OK click's handling run before isFinishing is read.
		ShadowLooper.idleMainLooper();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void inputChecksStopTheRequestWithTheirMessage() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		// Each row is ID, password, confirmation, e-mail and expected toast, with only one check
		// failing per row; for example, "abc" passes the empty-ID check but is 3 characters, below
		// the minimum of 6.
		String[][] cases = {
				{ "", "secret12", "secret12", "a@example.com", "Please enter your ID." },
				{ "abc", "secret12", "secret12", "a@example.com", "The ID must be 6 to 12 characters." },
				{ "checked1", "", "", "a@example.com", "Please enter the password." },
				{ "checked1", "12345", "12345", "a@example.com", "The password must be 6 to 12 characters." },
				{ "checked1", "checked1", "checked1", "a@example.com", "The ID must differ from the password." },
				{ "checked1", "secret12", "secret13", "a@example.com", "The password does not match its confirmation." },
				{ "checked1", "secret12", "secret12", "", "Please enter your e-mail." } };
		for (String[] c : cases) {
			fill(screen, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		screen.type("mEtUserIdLogin", "abc");
		((Button) screen.page("mBtLogin")).performClick();
		assertEquals("The ID must be 6 to 12 characters.", ShadowToast.getTextOfLatestToast());
		// The pause leaves time for any request that did go out to reach the server before the
		// account map and event list are checked.
		Thread.sleep(200);
		assertFalse(LoginServer.accounts.containsKey("w3/checked1"));
		assertTrue(screen.events.isEmpty());
	}
}
