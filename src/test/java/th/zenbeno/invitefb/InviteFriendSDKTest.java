/*
 * Tests the Facebook invite-friend screen end to end. InviteFriend starts StartActivity, which
 * starts InviteFriendSDK with the invite user id and server URLs. The screen signs in, loads
 * friends from the FacebookActivity stub, and loads the invited count and gift tiers from
 * InviteServer. friendsAndServer resets the stubs' static state and fills six friends in a fixed
 * order. start and open bring the screen up for a player, while cell, name and giftBox read it.
 * Native graphics let images load and a screenshot be drawn.
 */
package th.zenbeno.invitefb;

import static com.evrivel.ue4.Steps.answerFacebook;
import static com.evrivel.ue4.Steps.started;
import static com.evrivel.ue4.Steps.type;
import static com.evrivel.ue4.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.InviteServer;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.InviteFriend;
import th.zenbeno.loginsdk.R;
import th.zenbeno.loginsdk.WebActivity;

@RunWith(GameServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteFriendSDKTest {
	/**
	 * Grid positions follow this array, so position i in the tests shows NAMES[i] with friend id
	 * "300" plus i.
	 */
	static final String[] NAMES = { "Anan Sukjai", "Mali Rattana", "John Carter", "Nok Wong", "Ploy Chan", "Somchai Dee" };

	@Before
	public void friendsAndServer() throws Exception {
		GameServer.start();
		AccessToken.setCurrentAccessToken(null);
		FacebookActivity.friends.clear();
		FacebookActivity.invitableFriends = true;
		WebDialog.recipients.clear();
		for (int i = 0; i < NAMES.length; i++) {
			// Each friend entry is an id, a name and a picture URL; ids run from 3000 to 3005.
			FacebookActivity.friends.add(new String[] { "300" + i, NAMES[i], GameServer.BASE_URL + "/invite/image/friend_300" + i + ".png" });
		}
	}

	/** Opens the invite screen as the game does for the game's player and signs in to Facebook. */
	static InviteFriendSDK start(String gameId, String userId) throws InterruptedException {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		InviteFriend inviteFriend = new InviteFriend(game);
		// GAME_ID is a static field that picks the game InviteServer answers for; "9999" makes it
		// answer with the unknown-game error.
		Consts.GAME_ID = gameId;
		inviteFriend.setInviteUserId(userId);
		inviteFriend.runInviteFriendSDK();
		// The inner started() finds StartActivity launched by the game; the outer one finds the
		// InviteFriendSDK that StartActivity launches.
		InviteFriendSDK sdk = started(started(game, StartActivity.class), InviteFriendSDK.class);
		answerFacebook(sdk); // sign-in
		return sdk;
	}

	/** Opens the invite screen of a player who invited the given friends and waits for the friend grid. */
	static InviteFriendSDK open(String userId, String... invited) throws Exception {
		// InviteServer keys invites by "gameId/userId", so the list is seeded under game 1001,
		// which open then passes to start.
		InviteServer.invited.put("1001/" + userId, new ArrayList<String>(Arrays.asList(invited)));
		final InviteFriendSDK sdk = start("1001", userId);
		waitFor(() -> sdk.findViewById(R.id.mBtSendInvitation).getVisibility() == View.VISIBLE);
		return sdk;
	}

	static View cell(InviteFriendSDK sdk, int position) {
		// getChildAt indexes the grid's laid-out children, so a cell exists only once the grid has
		// shown it; name returns null until then.
		return ((GridView) sdk.findViewById(R.id.mGvFriend)).getChildAt(position);
	}

	/** The name in the grid's cell at position, or null before the grid shows it. */
	static String name(InviteFriendSDK sdk, int position) {
		View cell = cell(sdk, position);
		return cell == null ? null : ((TextView) cell.findViewById(R.id.mTvName)).getText().toString();
	}

	static int giftBox(InviteFriendSDK sdk, int id) {
		// Returns the drawable resource the gift image was created from, which separates states
		// such as selector_gift_box_5_claim from selector_gift_box_5.
		return shadowOf(((ImageView) sdk.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void inviteFriendOpensTheInviteScreenOnlyWithAnInviteUserId() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		InviteFriend inviteFriend = new InviteFriend(game);
		// With no invite user id set, nothing is started; once it is set, the intent goes to
		// StartActivity.
		inviteFriend.runInviteFriendSDK();
		assertNull(shadowOf(game).getNextStartedActivity());

		inviteFriend.setInviteUserId("player-3");
		inviteFriend.runInviteFriendSDK();
		Intent start = shadowOf(game).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		Activity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
		Intent sdk = shadowOf(startActivity).getNextStartedActivity();
		assertEquals(InviteFriendSDK.class.getName(), sdk.getComponent().getClassName());
		assertEquals("player-3", sdk.getStringExtra("invite_user_id"));
		assertEquals(GameServer.BASE_URL + "/invite/friends", sdk.getStringExtra(ConstsInvite.KEY_URL_GET_FRIEND_AMOUNT));
		// Language and rotation come through as static ConstsInvite fields, not as intent extras,
		// so KEY_LANGUAGE is absent.
		assertEquals("EN", ConstsInvite.strSetLanguage);
		assertEquals(ConstsInvite.ROTATE_PORTRAIT, ConstsInvite.strSetRotation);
		assertFalse(sdk.hasExtra(ConstsInvite.KEY_LANGUAGE));
		assertTrue(startActivity.isFinishing());
	}

	@Test
	public void inviteScreenShowsFriendsInvitedCountAndGiftBoxes() throws Exception {
		// Two seeded names appear in the grid (positions 1 and 3) and one does not. The count
		// reads 3 because every seeded name is counted, while only those two cells get the check
		// mark.
		final InviteFriendSDK sdk = open("player-4", "Mali Rattana", "Nok Wong", "Old Friend");
		GridView grid = (GridView) sdk.findViewById(R.id.mGvFriend);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < NAMES.length; i++) {
			assertEquals(NAMES[i], ((TextView) cell(sdk, i).findViewById(R.id.mTvName)).getText().toString());
			assertEquals(NAMES[i], i == 1 || i == 3 ? View.VISIBLE : View.GONE, cell(sdk, i).findViewById(R.id.mVChecked).getVisibility());
		}
		assertEquals("Invited friends 3", ((TextView) sdk.findViewById(R.id.mTvInvitedFriend)).getText().toString());
		assertEquals(R.drawable.selector_gift_box_5_claim, giftBox(sdk, R.id.mIvGift5));
		assertEquals(R.drawable.selector_gift_box_200_claim, giftBox(sdk, R.id.mIvGift200));

		waitFor(() -> ((ImageView) cell(sdk, 5).findViewById(R.id.mIvImage)).getDrawable() != null);
		View decor = sdk.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		// The screenshot is written under target and nothing is asserted on it.
		try (FileOutputStream png = new FileOutputStream("target/invite_friend_sdk.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}

		((EditText) sdk.findViewById(R.id.mEtSearch)).setText("ch");
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void sendingInvitationsReachesTheFirstGift() throws Exception {
		// Gives every MediaPlayer data source a 300 ms duration and no preparation delay, so
		// ShadowMediaPlayer can prepare whatever the screen plays.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		final InviteFriendSDK sdk = open("player-5", "Old Friend 1", "Old Friend 2", "Old Friend 3");
		// Positions 0 and 2 are appended after the three seeded names, taking the count to 5. This
		// claims gift_5, switches the 5 box and the 20 box to the drawables asserted below, and
		// opens a dialog listing the tier's two items.
		cell(sdk, 0).performClick();
		cell(sdk, 2).performClick();
		sdk.findViewById(R.id.mBtSendInvitation).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mTvGift) != null);
		assertEquals(Arrays.asList("Old Friend 1", "Old Friend 2", "Old Friend 3", "Anan Sukjai", "John Carter"), InviteServer.invited.get("1001/player-5"));
		assertEquals(Arrays.asList("gift_5"), InviteServer.claimed.get("1001/player-5"));
		assertEquals("Invited friends 5", ((TextView) sdk.findViewById(R.id.mTvInvitedFriend)).getText().toString());
		assertEquals(R.drawable.selector_gift_box_5, giftBox(sdk, R.id.mIvGift5));
		assertEquals(R.drawable.selector_gift_box_20_claim, giftBox(sdk, R.id.mIvGift20));
		assertEquals(View.VISIBLE, cell(sdk, 0).findViewById(R.id.mVChecked).getVisibility());
		Dialog gift = ShadowDialog.getLatestDialog();
		assertEquals("5 friends", ((TextView) gift.findViewById(R.id.mTvGift)).getText().toString());
		LinearLayout items = (LinearLayout) gift.findViewById(R.id.mLlRoot);
		assertEquals(2, items.getChildCount());
		assertEquals("1.Ammo Pack 5", ((TextView) ((LinearLayout) items.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void friendsCheckedWhileSearchingAreInvitedOnceAndOnlyWhileChecked() throws Exception {
		final InviteFriendSDK sdk = open("player-8");
		View screen = sdk.getWindow().getDecorView();
		type(screen, R.id.mEtSearch, "ch");
		// Both search results are checked. After the search is cleared, the second result sits at
		// position 5 and clicking it unchecks it. Only id 3004 reaches the request and one name is
		// recorded, with no duplicate from checking it twice.
		waitFor(() -> "Ploy Chan".equals(name(sdk, 0)) && "Somchai Dee".equals(name(sdk, 1)));
		cell(sdk, 0).performClick();
		cell(sdk, 1).performClick();
		type(screen, R.id.mEtSearch, "");
		waitFor(() -> "Somchai Dee".equals(name(sdk, 5)));
		cell(sdk, 5).performClick();
		sdk.findViewById(R.id.mBtSendInvitation).performClick();
		waitFor(() -> InviteServer.invited.get("1001/player-8").size() == 1);
		assertEquals(Arrays.asList("3004"), WebDialog.recipients);
		assertEquals(Arrays.asList("Ploy Chan"), InviteServer.invited.get("1001/player-8"));
	}

	@Test
	public void shareFanPageAndGiftBoxOpenTheirScreens() throws Exception {
		InviteFriendSDK sdk = open("player-6");
		sdk.findViewById(R.id.mBtShare).performClick();
		// Share starts an activity for result carrying the title and link extras, while the fan
		// page button opens WebActivity with the fan page URL.
		Intent share = shadowOf(sdk).getNextStartedActivityForResult().intent;
		assertEquals("Play FPS with me!", share.getStringExtra("title"));
		assertEquals(GameServer.BASE_URL + "/invite/fanpage", share.getStringExtra("link"));

		sdk.findViewById(R.id.mBtGoFacebook).performClick();
		Intent fanPage = shadowOf(sdk).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), fanPage.getComponent().getClassName());
		assertEquals(GameServer.BASE_URL + "/invite/fanpage", fanPage.getStringExtra("url"));

		sdk.findViewById(R.id.mIvGift50).performClick();
		Intent gifts = shadowOf(sdk).getNextStartedActivity();
		final ShowGiftActivity showGift = Robolectric.buildActivity(ShowGiftActivity.class, gifts).setup().get();
		// The tier layouts fill once the reward list arrives, so the 200 tier is awaited before
		// the 50 tier is read.
		waitFor(() -> ((LinearLayout) showGift.findViewById(R.id.mLlGift200)).getChildCount() == 1);
		LinearLayout tier50 = (LinearLayout) showGift.findViewById(R.id.mLlGift50);
		assertEquals(2, tier50.getChildCount());
		assertEquals("2.Gold 500", ((TextView) ((LinearLayout) tier50.getChildAt(1)).getChildAt(0)).getText().toString());

		// Points the reward URL at a path the stub answers with 404, so a new ShowGiftActivity
		// shows the connection failure alert.
		ConstsInvite.URL_GET_GIFT_REWARD = GameServer.BASE_URL + "/invite/moved"; // answered 404
		Robolectric.buildActivity(ShowGiftActivity.class, gifts).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Connection  to server failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void serverErrorShowsItsMessageAndTryAgainReloads() throws Exception {
		// Game id 9999 makes the server answer with an error whose message shows in an alert.
		// Pressing try again reloads, and the reload is confirmed by a new alert that differs from
		// the first.
		InviteFriendSDK sdk = start("9999", "player-7");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unknown game.", shadowOf(first).getMessage().toString());
		sdk.findViewById(R.id.mBtTryAgain).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
	}

	@Test
	public void friendListRefusedAgainAfterTheRefreshSignInShowsTryAgain() throws Exception {
		// With invitableFriends false, the friend list is refused. The screen signs in again, and
		// when the list is refused a second time it hides the progress bar and shows the try-again
		// layout.
		FacebookActivity.invitableFriends = false;
		final InviteFriendSDK sdk = start("1001", "player-9");
		answerFacebook(sdk); // the sign-in again after the first refusal
		waitFor(() -> sdk.findViewById(R.id.mRlTryAgain).getVisibility() == View.VISIBLE
				&& sdk.findViewById(R.id.mPbGetFriend).getVisibility() == View.GONE);
	}
}
