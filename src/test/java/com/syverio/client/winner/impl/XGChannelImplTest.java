/*
 * Tests the winner channel as the game reaches it through SYVERIO, with the GameServer,
 * LoginServer and TopupServer stubs answering the SDK. startGame starts the servers, fixes the
 * ANDROID_ID and builds the GameActivity before each test. The screens the channel opens are found
 * with started() and driven with type and click. What reaches the game is read with awaitEngine,
 * which returns the engine call text beginning with a given prefix. Pay and share callbacks append
 * to results, which is copy-on-write so the test can read it while callbacks add to it.
 */
package com.syverio.client.winner.impl;

import static com.evrivel.ue4.Steps.answer;
import static com.evrivel.ue4.Steps.answerFacebook;
import static com.evrivel.ue4.Steps.click;
import static com.evrivel.ue4.Steps.awaitEngine;
import static com.evrivel.ue4.Steps.started;
import static com.evrivel.ue4.Steps.type;
import static com.evrivel.ue4.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.LoginServer;
import com.evrivel.server.TopupServer;
import com.evrivel.ue4.GameActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.ShareInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import th.zenbeno.loginsdk.AppPreferences;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.InviteFriendFB;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.MD5;
import th.zenbeno.loginsdk.MallActivity;
import th.zenbeno.loginsdk.NoticesActivity;
import th.zenbeno.loginsdk.OTPActivity;
import th.zenbeno.loginsdk.Params;
import th.zenbeno.loginsdk.R;
import th.zenbeno.loginsdk.ShareFacebookActivity;
import th.zenbeno.loginsdk.TopupSerialActivity;
import th.zenbeno.loginsdk.VerifiedAccountActivity;
import th.zenbeno.loginsdk.VerifiedAccountActivityTest;

/** The winner channel as the game reaches it: through SYVERIO, from the running GameActivity. */
@RunWith(GameServerRunner.class)
public class XGChannelImplTest {
	GameActivity game;
	final List<String> results = new CopyOnWriteArrayList<>();

	@Before
	public void startGame() throws Exception {
		GameServer.start();
		// A fixed ANDROID_ID keeps the device values the SDK reads from Settings.Secure the same
		// in every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "6a7b8c9d0e1f2a3b");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void startUpInitsTheGameAndOpensTheNotices() throws Exception {
		// awaitEngine returns the whole formatted engine call, so assertions compare the code, the
		// message and the trailing argument together.
		assertEquals("onInitSuccess(200, Succes., )", awaitEngine("onInitSuccess"));
		assertEquals(GameServer.BASE_URL + "/login/notice", started(game, NoticesActivity.class).getIntent().getStringExtra("url"));
	}

	LoginSDK login() throws Exception {
		// Creates the parent directory of Consts.CATCH_DIR and stores the policy as allowed before
		// opening login. The wait lasts until the login button is in the layout, because the
		// started screen may not have inflated its views yet.
		new File(Consts.CATCH_DIR).getParentFile().mkdirs();
		new AppPreferences(game).savePolicyAllowed(true);
		SYVERIO.getInstance().login(game, "");
		final LoginSDK screen = started(game, LoginSDK.class);
		waitFor(() -> screen.findViewById(R.id.mBtLogin) != null);
		return screen;
	}

	/**
	 * Fills the id and password on a fresh login screen and presses login; the answer reaches the
	 * game later, through awaitEngine.
	 */
	void login(String id, String password) throws Exception {
		View screen = login().getWindow().getDecorView();
		type(screen, R.id.mEtUserIdLogin, id);
		type(screen, R.id.mEtPasswordLogin, password);
		click(screen, R.id.mBtLogin);
	}

	@Test
	public void loginGivesTheGameTheAuthInfo() throws Exception {
		// The account is stored under "w3/winner01" with the password as MD5.CMD5 of the plain
		// text, so logging in with "secret12" matches it.
		LoginServer.Account account = new LoginServer.Account("winner01", "w3", MD5.CMD5("secret12"), "winner01@example.com");
		LoginServer.accounts.put("w3/winner01", account);
		login("winner01", "secret12");
		// Strips the "onLoginSuccess(200, " prefix and the final parenthesis, leaving the JSON
		// auth info handed to the game.
		JSONObject auth = new JSONObject(awaitEngine("onLoginSuccess(200, ").substring("onLoginSuccess(200, ".length()).replaceAll("\\)$", ""));
		assertEquals("winner", auth.getString("channelId"));
		assertEquals("1", auth.getString("planId"));
		assertEquals(account.userId, auth.getString("uid"));
	}

	@Test
	public void loginFailsOnAWrongPasswordAndCancelsOnClose() throws Exception {
		LoginServer.accounts.put("w3/winner02", new LoginServer.Account("winner02", "w3", MD5.CMD5("secret12"), "winner02@example.com"));
		login("winner02", "secret99");
		assertEquals("onLoginFail(1100, login failed., )", awaitEngine("onLoginFail"));
		// A second login screen is opened after the failed attempt; pressing its close button
		// reports onLoginCancel with code 1200.
		click(login().getWindow().getDecorView(), R.id.mBtClose);
		assertEquals("onLoginCancel(1200, )", awaitEngine("onLoginCancel"));
	}

	/**
	 * Pays an order whose trade number is "T-" plus the name and whose uid is "10001__" plus the
	 * name; the OTP intent shows the channel passing on the part after the double underscore as
	 * the user id. Each callback is recorded in results as "code gameTradeNo channelMsg".
	 * additionalParams "MALL" opens the mall; otherwise the serial top-up opens, or the OTP page
	 * for a user that TopupServer lists.
	 */
	PayInfo pay(String uid, String additionalParams) {
		PayInfo payInfo = new PayInfo();
		payInfo.setGameTradeNo("T-" + uid);
		payInfo.setUid("10001__" + uid);
		payInfo.setServerId("3");
		payInfo.setRoleId("77");
		payInfo.setAdditionalParams(additionalParams);
		SYVERIO.getInstance().pay(game, payInfo, new PayCallBack() {
			public void onPaySuccess(PayInfo info, PayResult result) { record(result); }
			public void onPayFail(PayInfo info, PayResult result) { record(result); }
			public void onPayCancel(PayInfo info, PayResult result) { record(result); }
			public void onPayOthers(PayInfo info, PayResult result) { record(result); }
		}, "winner");
		return payInfo;
	}

	void record(PayResult result) {
		results.add(result.getCode() + " " + result.getGameTradeNo() + " " + result.getChannelMsg());
	}

	@Test
	public void paySerialTopUpReportsTheServersAnswer() throws Exception {
		// Registers a serial worth 70. The credit asserted below ends with the player, the serial,
		// server id 3, role id 77, an empty field and this 70.
		TopupServer.serials.put("9000000000000077", 70);
		pay("serial-player", "");
		TopupSerialActivity topup = started(game, TopupSerialActivity.class);
		final ListView list = topup.findViewById(R.id.mLvSelectTopup);
		// The list fills from the server, and the row's logo loads on its own, so both are awaited
		// before the row is clicked.
		waitFor(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		final ImageView icon = row.findViewById(R.id.mIvLogo);
		waitFor(() -> icon.getDrawable() != null);
		row.performClick();
		View screen = topup.getWindow().getDecorView();
		type(screen, R.id.mEtSerial, "9000000000000077");
		click(screen, R.id.mBtSubmit);
		waitFor(() -> results.size() == 1);
		// The channel message is the server's JSON answer, so the recorded line starts with code
		// 200, the trade number and that JSON.
		assertTrue(results.get(0), results.get(0).startsWith("200 T-serial-player {\"code\":\"000\""));
		assertTrue(TopupServer.credits.toString(), TopupServer.credits.stream().anyMatch(c -> c.endsWith("|serial-player|9000000000000077|3|77||70")));
		assertTrue(topup.isFinishing());
	}

	@Test
	public void payOpensTheOtpPageTheMallOrCancels() throws Exception {
		TopupServer.otpUsers.add("otp-player");
		pay("otp-player", null);
		assertEquals("otp-player", started(game, OTPActivity.class).getIntent().getStringExtra(Params.USER_ID));

		pay("mall-player", "MALL");
		click(started(game, MallActivity.class).getWindow().getDecorView(), R.id.mBtClose);
		pay("serial-player", null);
		click(started(game, TopupSerialActivity.class).getWindow().getDecorView(), R.id.mBtClose);
		// The OTP payment has recorded nothing by now; only the closed mall (2090) and closed
		// serial top-up (2100) appear, each with an empty channel message.
		assertEquals("[2090 T-mall-player , 2100 T-serial-player ]", results.toString());
	}

	@Test
	public void exitTellsTheGameToShowItsOwnDialog() {
		final int[] exits = {0};
		// Under the winner channel, exit calls the game's callback directly, exactly once, with no
		// dialog of its own.
		SYVERIO.getInstance().exit(game, () -> exits[0]++, "");
		assertEquals(1, exits[0]);
	}

	@Test
	public void bindAccountBindsTheLoggedInUser() throws Exception {
		// bindAccount binds the user id saved in AppPreferences, so the answer carries 10088 and
		// LoginServer maps the new winner88 account to that id.
		new AppPreferences(game).saveUserID("10088");
		SYVERIO.getInstance().bindAccount(game, "");
		View screen = started(game, VerifiedAccountActivity.class).getWindow().getDecorView();
		VerifiedAccountActivityTest.fill(screen, "winner88", "secret12", "secret12", "winner88@example.com");
		String line = awaitEngine("onXGGenericCallBack(");
		assertTrue(line, line.startsWith("onXGGenericCallBack(200, bindAccount, {"));
		JSONObject json = new JSONObject(line.substring("onXGGenericCallBack(200, bindAccount, ".length(), line.length() - 1));
		assertEquals("1101", json.getString("MsgCode"));
		assertEquals("10088", json.getString("UserID"));
		// SKey is MD5.CMD5 applied twice to "game-secret-key|10088|timeline", with timeline taken
		// from the same answer.
		assertEquals(MD5.CMD5(MD5.CMD5("game-secret-key|10088|" + json.getString("timeline"))), json.getString("SKey"));
		assertEquals("10088", LoginServer.accounts.get("w3/winner88").userId);
	}

	@Test
	public void shareIsPostedThroughTheFacebookShare() throws Exception {
		// With no current access token, each share must sign in to Facebook first, so the first
		// screen answered is the sign-in.
		AccessToken.setCurrentAccessToken(null);
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setShareTitle("FPS season 2");
		shareInfo.setShareContent("New maps");
		shareInfo.setShareLinkUrl(GameServer.BASE_URL + "/invite/fanpage");
		shareInfo.setSharePictureUrl(GameServer.BASE_URL + "/invite/image/friend_2001.png");
		ShareCallBack callBack = new ShareCallBack() {
			public void onShareSuccess(Object result) { results.add("success " + result); }
			public void onShareFail(Object message) { results.add("fail " + message); }
		};
		// The user backs out of the Facebook sign-in: the game hears that the share was cancelled.
		assertTrue(SYVERIO.getInstance().xgShareViaChannel(game, shareInfo, callBack));
		ShareFacebookActivity share = started(game, ShareFacebookActivity.class);
		answer(share, FacebookActivity.class, true);
		assertEquals("[fail The sharing has been cancelled.]", results.toString());
		assertTrue(share.isFinishing());

		results.clear();
		SYVERIO.getInstance().xgShareViaChannel(game, shareInfo, callBack);
		share = started(game, ShareFacebookActivity.class);
		answerFacebook(share); // sign-in
		answerFacebook(share); // share dialog
		assertEquals("[success Facebook share Success]", results.toString());
		assertTrue(share.isFinishing());

		// Offline the share fails at once and opens nothing more.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Clearing the game's started intents makes started() find the share screen opened by this
		// third call, not an earlier one.
		shadowOf(game).clearNextStartedActivities();
		SYVERIO.getInstance().xgShareViaChannel(game, shareInfo, callBack);
		share = started(game, ShareFacebookActivity.class);
		assertEquals("[success Facebook share Success, fail Please check internet connection.]", results.toString());
		assertNull(shadowOf(share).getNextStartedActivity());
		assertTrue(share.isFinishing());
	}

	@Test
	public void genericMethodsAnswerTheGameByName() throws Exception {
		SYVERIO core = SYVERIO.getInstance();
		// callMethod returns "success" at once and answers the game later through
		// onXGGenericCallBack, tagged with its third argument so each answer can be matched to its
		// call.
		assertEquals("success", core.callMethod("registNotification", "", "regist"));
		assertEquals("onXGGenericCallBack(200, regist, REGIST NOTIFICATION SUCCESS)", awaitEngine("onXGGenericCallBack(200, regist"));
		core.callMethod("getNotificationId", "", "id");
		assertTrue(awaitEngine("onXGGenericCallBack(200, id, ").startsWith("onXGGenericCallBack(200, id, gcm-"));
		core.callMethod("setSettingNotificationListener", "", "setting");
		// Turning notifications off also makes the listener registered under "setting" answer with
		// serverCode 101 and isActive false, awaited after the "off" answer.
		core.callMethod("setDeActiveNotification", "", "off");
		assertEquals("onXGGenericCallBack(200, off, setDeActiveNotification finish.)", awaitEngine("onXGGenericCallBack(200, off"));
		assertEquals("onXGGenericCallBack(200, setting, {\"serverCode\":\"101\",\"serverMsg\":\"Notifications off\",\"isActive\":\"false\"})",
				awaitEngine("onXGGenericCallBack(200, setting"));
		core.callMethod("setActiveNotification", "", "on");
		assertEquals("onXGGenericCallBack(200, on, setActiveNotification finish.)", awaitEngine("onXGGenericCallBack(200, on,"));

		AccessToken.setCurrentAccessToken(null);
		// Leaves a single friend, id 2001, so the invite answer lists exactly that id.
		FacebookActivity.friends.clear();
		FacebookActivity.friends.add(new String[] { "2001", "Anan Sukjai", GameServer.BASE_URL + "/invite/image/friend_2001.png" });
		core.callMethod("inviteFriend", "", "invite");
		InviteFriendFB invite = started(game, InviteFriendFB.class);
		answerFacebook(invite); // sign-in
		answerFacebook(invite); // game request dialog
		assertEquals("onXGGenericCallBack(200, invite, [2001])", awaitEngine("onXGGenericCallBack(200, invite"));
		assertTrue(invite.isFinishing());
	}
}
