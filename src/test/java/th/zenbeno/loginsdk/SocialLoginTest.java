/*
 * Covers the login paths that use no form: guest, Facebook, Google and Twitter, run against the
 * test servers and their sign-in activities. Each test opens the screen, picks a page with show,
 * and clicks that page's button. It then answers the sign-in activity the click started, using the
 * Steps helpers, and reads the next reported event and the last login result. The login-with code
 * ("gu", "fb", "gp", "tw") and the user ID held in LoginServer.accounts tie each result to the
 * provider that was used.
 */
package th.zenbeno.loginsdk;

import static com.evrivel.ue4.Steps.answer;
import static com.evrivel.ue4.Steps.answerFacebook;
import static com.evrivel.ue4.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.evrivel.server.GameServer;
import com.evrivel.server.LoginServer;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evrivel.server.GameServerRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import th.zenbeno.loginsdk.manko.LoginGoogle;

@RunWith(GameServerRunner.class)
public class SocialLoginTest {

	@Test
	public void guestLoginGivesTheDevicesGuestAccount() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		screen.show(4);
		((Button) screen.page("mBtGuest")).performClick();
		assertEquals("login.onSuccess", screen.next());
		assertEquals("gu", screen.last().getLoginWith());
		// The guest user ID must equal the one kept in the app preferences for this device.
		assertEquals(screen.last().getUserId(), new AppPreferences(screen.activity).getGuestID());
	}

	@Test
	public void facebookSignInLogsInWithTheFacebookAccountOrReportsTheCancel() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		screen.show(1);
		((Button) screen.page("mBtLoginFacebook")).performClick();
		// The click must have started LoginFacebookActivity; answerFacebook then hands it a
		// signed-in result.
		LoginFacebookActivity facebook = started(screen.activity, LoginFacebookActivity.class);
		answerFacebook(facebook);
		assertEquals("login.onSuccess", screen.next());
		assertEquals("fb", screen.last().getLoginWith());
		// Accounts made through Facebook are keyed "fb/fb@" plus the Facebook user ID.
		assertEquals(LoginServer.accounts.get("fb/fb@" + FacebookActivity.userId).userId, screen.last().getUserId());
		assertEquals(FacebookActivity.userEmail, screen.last().getProfileEmail());
		assertEquals(FacebookActivity.userName, screen.last().getProfileName());

		screen = LoginScreen.open(true);
		screen.show(1);
		((Button) screen.page("mBtLoginFacebook")).performClick();
		facebook = started(screen.activity, LoginFacebookActivity.class);
		// With the true flag the answer comes back as a cancel: the screen reports onCancel and
		// the bridge activity finishes.
		answer(facebook, FacebookActivity.class, true);
		assertEquals("login.onCancel", screen.next());
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void googleSignInLogsInWithTheGoogleAccountOrFails() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		screen.show(2);
		// On the Google and Twitter pages the shared mBtLoginFacebook view is labelled "Log in",
		// so the same view ID starts each provider's sign-in.
		assertEquals("Log in", ((Button) screen.page("mBtLoginFacebook")).getText().toString());
		((Button) screen.page("mBtLoginFacebook")).performClick();
		LoginGoogle google = started(screen.activity, LoginGoogle.class);
		answer(google, SignInActivity.class, false);
		assertEquals("login.onSuccess", screen.next());
		assertEquals("gp", screen.last().getLoginWith());
		assertEquals(LoginServer.accounts.get("gp/gp@" + SignInActivity.accountId).userId, screen.last().getUserId());
		assertEquals(SignInActivity.accountEmail, screen.last().getProfileEmail());

		// This activity is built on its own rather than through a click, yet its failure still
		// shows up as the screen's next event.
		google = Robolectric.buildActivity(LoginGoogle.class).setup().get();
		answer(google, SignInActivity.class, true);
		assertEquals("login.onFailed", screen.next());
		assertTrue(google.isFinishing());

		// The mlive theme's sign-in screen reports a failed sign-in once.
		int calls = screen.events.size();
		th.zenbeno.loginsdk.mlive.LoginGoogle mlive = Robolectric.buildActivity(th.zenbeno.loginsdk.mlive.LoginGoogle.class).setup().get();
		answer(mlive, SignInActivity.class, true);
		assertEquals("login.onFailed", screen.next());
		assertEquals(calls + 1, screen.events.size());
	}

	@Test
	public void twitterSignInLogsInWithTheTwitterAccount() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		screen.show(3);
		assertEquals("Log in", ((Button) screen.page("mBtLoginFacebook")).getText().toString());
		((Button) screen.page("mBtLoginFacebook")).performClick();
		// The Twitter page opens in a dialog whose content view holds the WebView as its first
		// child.
		WebView webView = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertTrue(page, page.startsWith(GameServer.BASE_URL + "/login/twitter?callback="));
		// The user signs in on the page, which sends the browser back to the app.
		HttpURLConnection signIn = (HttpURLConnection) new URL(page + "&screen_name=bird_player").openConnection();
		signIn.setInstanceFollowRedirects(false);
		assertEquals(302, signIn.getResponseCode());
		// The client must claim the redirect URL by returning true, and complete the login from
		// it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, signIn.getHeaderField("Location")));
		assertEquals("login.onSuccess", screen.next());
		assertEquals("tw", screen.last().getLoginWith());
		assertEquals("bird_player", screen.last().getProfileName());
	}
}
