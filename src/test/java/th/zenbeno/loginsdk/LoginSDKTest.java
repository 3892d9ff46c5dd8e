/*
 * Drives the LoginSDK activity through LoginScreen against the local game server and checks what
 * the user sees and what the listeners receive. It covers the tiles and pages built from the
 * server's login types, cancelling with Close or Back, a theme switch and a language switch, the
 * forgot-password and policy pages, remember-me storage, and the rotating banners. Several tests
 * change static fields on Consts or LoginSDK and restore them in a finally block, because statics
 * outlive a single test. Views on the current page are found through the static
 * LoginSDK.mViewPager, so a test waits for that pager before reading them.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrivel.server.GameServer;
import com.evrivel.server.LoginServer;
import com.evrivel.ue4.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evrivel.server.GameServerRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;

@RunWith(GameServerRunner.class)
public class LoginSDKTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensWithATileAndAPagePerOpenLoginType() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		LinearLayout tiles = screen.view("mHScLoginItem");
		// The tiles are added only after the server's list of login types arrives. Waiting for
		// five tiles also means the pager should hold one page per tile.
		Steps.waitFor(() -> tiles.getChildCount() == 5);
		assertEquals(5, LoginSDK.mViewPager.getAdapter().getCount());
		// The text of the first tile is read from its mTvText child, which is found through the
		// resource lookup by name.
		assertEquals("Winner", ((TextView) tiles.getChildAt(0).findViewById(Consts.getResId(screen.activity, "mTvText", "id"))).getText().toString());
		assertEquals("FPS", ((TextView) screen.view("mTvHeader")).getText().toString());

		// Renders the whole window into an ARGB bitmap of the decor's size and writes it as a PNG
		// under target for visual inspection. mkdirs is needed because FileOutputStream does not
		// create missing folders.
		View decor = screen.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void closeAndBackCancelOnBothListeners() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		((Button) screen.view("mBtClose")).performClick();
		// The registration listener hears the cancel before the login listener, and the test
		// asserts that order.
		assertEquals("regis.onCancel", screen.next());
		assertEquals("login.onCancel", screen.next());
		// The Result passed to the last listener call carries the status "cancel".
		assertEquals("cancel", screen.last().getStatus());
		assertTrue(screen.activity.isFinishing());

		screen = LoginScreen.open(true);
		screen.activity.onBackPressed();
		assertEquals("regis.onCancel", screen.next());
		assertEquals("login.onCancel", screen.next());
		assertTrue(screen.activity.isFinishing());

		// Before the policy is accepted, Back closes the login screen in the same way and leaves the game running.
		screen = LoginScreen.open(false);
		screen.activity.onBackPressed();
		// Here only the registration listener's cancel is asserted, not the login listener's.
		assertEquals("regis.onCancel", screen.next());
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void mankoThemeOnTheGamesPageWiresTheCloseButton() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		// The current theme is kept so that the finally block can put it back. Otherwise the Manko
		// theme would leak into later tests through the static field.
		String theme = Consts.THEME;
		Consts.THEME = Consts.THEME_MANKO;
		// The page selection is set before the re-layout and reset to 99 in the finally block,
		// like the theme.
		Consts.intPageSelect = 1;
		try {
			// The screen lays itself out again in that theme, as it does on the server's check-open answer.
			screen.activity.setupAllFirst();
			((Button) screen.view("mBtClose")).performClick();
			assertEquals("regis.onCancel", screen.next());
		} finally {
			Consts.THEME = theme;
			Consts.intPageSelect = 99;
		}
	}

	@Test
	public void theGamesLanguagePicksTheTexts() throws Exception {
		// setLanguage sets static state. The finally block clears Consts.bSetLanguage so that
		// later tests get the default texts.
		LoginSDK.setLanguage("TH");
		try {
			LoginScreen screen = LoginScreen.open(true);
			// A page's views exist only once the pager has created that fragment's view, so the
			// test waits for both.
			Steps.waitFor(() -> LoginSDK.mViewPager != null && screen.page("mBtLogin") != null);
			// The Thai texts expected on the login button and the password hint.
			assertEquals("เข้าสู่ระบบ", ((Button) screen.page("mBtLogin")).getText().toString());
			assertEquals("รหัสผ่าน", ((EditText) screen.page("mEtPasswordLogin")).getHint().toString());
		} finally {
			Consts.bSetLanguage = false;
		}
	}

	@Test
	public void forgotPasswordOpensTheRowsPage() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		((TextView) screen.page("mTvForgotPassword")).performClick();
		// Steps.started waits for the ForgotPasswordActivity that the click launched and returns
		// it.
		ForgotPasswordActivity forgot = Steps.started(screen.activity, ForgotPasswordActivity.class);
		WebView page = forgot.findViewById(Consts.getResId(forgot, "mWvWebView", "id"));
		// The forgot page is served by the local game server, so its URL begins with the server's
		// base URL.
		assertEquals(GameServer.BASE_URL + "/login/forgot", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void thePolicyIsAskedUntilAllowedThenStorageIsAsked() throws Exception {
		// Opening with false stores the policy as not accepted, so the policy dialog is shown.
		LoginScreen screen = LoginScreen.open(false);
		// The dialog appears after the screen is set up, so the test waits for it before reading
		// it.
		Steps.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog policy = ShadowDialog.getLatestDialog();
		WebView page = policy.findViewById(Consts.getResId(screen.activity, "mWebView", "id"));
		assertEquals(GameServer.BASE_URL + "/login/policy", shadowOf(page).getLastLoadedUrl());
		((Button) policy.findViewById(Consts.getResId(screen.activity, "mBtAllow", "id"))).performClick();
		assertTrue(new AppPreferences(screen.activity).getPolicyAllowed());
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void rememberMeAsksForStorageAndALoginPrefillsTheNextScreen() throws Exception {
		OwnAccountTest.account("player04", "secret12");
		LoginScreen screen = LoginScreen.open(true);
		ToggleButton remember = screen.page("mTgRemember");
		// Without the storage permission, the first click on remember-me shows an alert dialog.
		remember.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Once the permission is granted, the toggle is reset and clicked again, and this time it
		// ends up checked.
		shadowOf(screen.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		remember.setChecked(false);
		remember.performClick();
		assertTrue(remember.isChecked());
		assertEquals("login.onSuccess", OwnAccountTest.login(screen, "player04", "secret12"));
		// Remembered accounts go into a file in CATCH_DIR, named with the MD5 of a fixed string
		// plus ".atp".
		String file = Consts.CATCH_DIR + "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";
		// The file content is AES-decoded with the SDK's master key and parsed as JSON holding an
		// Accounts array, whose first entry must be this user.
		JSONObject saved = new JSONObject(AES256Cipher.AES_Decode(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"), Consts.deB64(Consts.MASTER_KEY_SDK)));
		assertEquals("player04", saved.getJSONArray("Accounts").getJSONObject(0).getString("Username"));

		// A fresh login screen reads that file and fills in both the user id and the password.
		LoginScreen next = LoginScreen.open(true);
		Steps.waitFor(() -> LoginSDK.mViewPager != null && next.page("mEtUserIdLogin") != null);
		assertEquals("player04", ((EditText) next.page("mEtUserIdLogin")).getText().toString());
		assertEquals("secret12", ((EditText) next.page("mEtPasswordLogin")).getText().toString());
	}

	@Test
	public void bannersShowChangeEveryFiveSecondsAndReportClicks() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		FrameLayout banners = screen.view("mFlBanner");
		// The banner frame holds two children, and child 1 counts as shown once its image has
		// loaded.
		Steps.waitFor(() -> banners.getChildCount() == 2 && ((ImageView) banners.getChildAt(1)).getDrawable() != null);
		banners.getChildAt(1).performClick();
		// Clicking this banner opens a Play Store market link, and the click is reported to the
		// server under id "2" without blocking, so the test waits for it.
		assertEquals("market://details?id=com.evrivel.fps.second", shadowOf(screen.activity).getNextStartedActivity().getDataString());
		Steps.waitFor(() -> LoginServer.bannerClicks.contains("2"));

		View shown = banners.getChildAt(1);
		// Advancing the main looper by five seconds triggers a rotation. The new banner is added
		// as the last child and must be a different ImageView.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View next = banners.getChildAt(banners.getChildCount() - 1);
		assertTrue(next != shown && next instanceof ImageView);
		next.performClick();
		// Clicking the other banner reports id "1" and opens NoticesActivity with the server's
		// notice URL.
		Steps.waitFor(() -> LoginServer.bannerClicks.contains("1"));
		Intent notice = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(NoticesActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(GameServer.BASE_URL + "/login/notice", notice.getStringExtra("url"));
	}
}
