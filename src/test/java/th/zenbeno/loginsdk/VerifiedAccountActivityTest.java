/*
 * Tests the screen that binds a guest user ID to a new ID and password. setUp starts the server,
 * sets a device ANDROID_ID, and registers a VerifiedListener on LoginSDKListener that records
 * callbacks in results. open builds the activity with a user ID and an account type and returns
 * its decor view; fill types the four fields and submits. Tests then wait for a callback or, for
 * input checks, read the latest toast right after the click.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.LoginServer;
import com.evrivel.ue4.Steps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameServerRunner.class)
public class VerifiedAccountActivityTest {
	final List<String> results = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		// A device ID is needed: as the last test shows, a submit without one stops at an alert
		// before any request.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		new LoginSDKListener().setVerifiedAccountListener(new LoginSDKListener.VerifiedListener() {
			public void onSuccess(String strSuc) {
				results.add("success " + strSuc);
			}

			public void onFailed(String strFail) {
				results.add("failed " + strFail);
			}
		});
	}

	/** Opens the screen with the extras that the winner channel's bindAccount gives. */
	View open(String userId) {
		// The one-argument form always uses the W3 account type.
		return open(userId, AccountType.ACCOUNT_TYPE_W3);
	}

	View open(String userId, String accountType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifiedAccountActivity.class)
				.putExtra(Params.USER_ID, userId).putExtra(Params.ACCOUNT_TYPE, accountType);
		return Robolectric.buildActivity(VerifiedAccountActivity.class, intent).setup().get().getWindow().getDecorView();
	}

	public static void fill(View screen, String username, String password, String confirm, String email) {
		Steps.type(screen, R.id.mEtUsername, username);
		Steps.type(screen, R.id.mEtPassword, password);
		Steps.type(screen, R.id.mEtConfirmPassword, confirm);
		Steps.type(screen, R.id.mEtEmail, email);
		Steps.click(screen, R.id.mBtSubmit);
	}

	@Test
	public void refusedBindAndWrongSignatureFail() throws Exception {
		// Putting "taken77" into the server's accounts first makes the bind be refused, and the
		// failure JSON carries MsgCode "1102".
		LoginServer.accounts.put("w3/taken77", new LoginServer.Account("guest-1", "taken77", "w3", "", ""));
		fill(open("guest-10078"), "taken77", "secret12", "secret12", "taken77@example.com");
		Steps.waitFor(() -> results.size() == 1);
		// The text after the "failed " prefix is parsed as JSON to read MsgCode.
		assertEquals("1102", new JSONObject(results.get(0).substring("failed ".length())).getString("MsgCode"));

		View screen = open("guest-10079");
		// With a different secret key the request's signature does not match what the server
		// expects, which the server answers with MsgCode "6191254".
		Consts.SECRET_KEY = "not-the-game-key";
		fill(screen, "winner79", "secret12", "secret12", "winner79@example.com");
		Steps.waitFor(() -> results.size() == 2);
		assertEquals("6191254", new JSONObject(results.get(1).substring("failed ".length())).getString("MsgCode"));
	}

	@Test
	public void anEmailAccountTakesAnAddressOfMoreThanTwelveCharacters() throws Exception {
		// With the H1 type the username is a 20-character e-mail address, above the 12 a plain ID
		// allows, and an empty e-mail field is accepted; the account is still stored under "w3/".
		fill(open("guest-10081", AccountType.ACCOUNT_TYPE_H1), "player81@example.com", "secret12", "secret12", "");
		Steps.waitFor(() -> results.size() == 1);
		assertTrue(results.get(0).startsWith("success "));
		assertEquals("guest-10081", LoginServer.accounts.get("w3/player81@example.com").userId);
	}

	@Test
	public void inputIsCheckedBeforeAnyRequest() throws Exception {
		View screen = open("guest-10080");
		// Each call fixes only the field the previous check rejected, so the toasts follow the
		// order of the screen's checks: ID present, ID length, password present, password length,
		// ID differs, confirmation matches, then e-mail form.
		fill(screen, "", "", "", "");
		assertEquals("Please enter your ID.", ShadowToast.getTextOfLatestToast());
		fill(screen, "win80", "", "", "");
		assertEquals("The ID must be 6 to 12 characters.", ShadowToast.getTextOfLatestToast());
		fill(screen, "winner80", "", "", "");
		assertEquals("Please enter the password.", ShadowToast.getTextOfLatestToast());
		fill(screen, "winner80", "12345", "12345", "");
		assertEquals("The password must be 6 to 12 characters.", ShadowToast.getTextOfLatestToast());
		fill(screen, "winner80", "winner80", "winner80", "");
		assertEquals("The ID must differ from the password.", ShadowToast.getTextOfLatestToast());
		fill(screen, "winner80", "secret12", "secret13", "");
		assertEquals("The password does not match its confirmation.", ShadowToast.getTextOfLatestToast());
		// "winner80@example" is rejected by the e-mail check, whose message is the Thai-language
		// toast.
		fill(screen, "winner80", "secret12", "secret12", "winner80@example");
		assertEquals("กรุณากรอกอีเมล", ShadowToast.getTextOfLatestToast());

		// With ANDROID_ID removed, the submit stops at an alert dialog: no callback fires and no
		// account is created.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		fill(screen, "winner80", "secret12", "secret12", "winner80@example.com");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(results.isEmpty());
		assertNull(LoginServer.accounts.get("w3/winner80"));
	}
}
