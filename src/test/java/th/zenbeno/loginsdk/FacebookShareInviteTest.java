package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import th.zenbeno.invitefb.ConstsInvite;
import th.zenbeno.invitefb.InviteFriendSDK;
import th.zenbeno.invitefb.StartActivity;

@RunWith(GameServerRunner.class)
public class FacebookShareInviteTest {
	final StringBuilder result = new StringBuilder();

	/** Lets the Facebook stand-in answer what the activity started for a result (a login or a dialog). */
	public static void answerFacebook(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), next.intent.getComponent().getClassName());
		Activity facebook = Robolectric.buildActivity(FacebookActivity.class, next.intent).setup().get();
		shadow.receiveResult(next.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@Before
	public void signedOut() {
		AccessToken.setCurrentAccessToken(null);
		FacebookActivity.friends.clear();
		FacebookActivity.friends.add(new String[] { "2001", "Anan Sukjai", GameServer.BASE_URL + "/invite/image/friend_2001.png" });
		FacebookActivity.friends.add(new String[] { "2002", "Mali Rattana", GameServer.BASE_URL + "/invite/image/friend_2002.png" });
	}

	@Test
	public void shareLinkSignsInAndReportsThePost() {
		new LoginSDKListener().setShareFacebookListener(new LoginSDKListener.ShareFacebookListener() {
			public void onSuccess(String id, String response) { result.append(id + " " + response); }
			public void onCancel() { result.append("cancel"); }
			public void onFailed(String strFail) { result.append("failed " + strFail); }
		});
		Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareFacebookActivity.class)
				.putExtra("message", "FPS season 2").putExtra("description", "New maps")
				.putExtra("content_url", GameServer.BASE_URL + "/invite/fanpage").putExtra("image_url", "");
		Activity activity = Robolectric.buildActivity(ShareFacebookActivity.class, share).setup().get();
		answerFacebook(activity); // sign-in
		answerFacebook(activity); // share dialog
		assertTrue(result.toString(), result.toString().matches(FacebookActivity.userId + "_\\d+ Facebook share Success"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameRequestSignsInAndReportsTheRecipients() {
		new LoginSDKListener().setInviteFriendFBListener(new LoginSDKListener.InviteFriendFBListener() {
			public void onSuccess(String id) { result.append(id); }
			public void onCancel() { result.append("cancel"); }
			public void onFailed(String strFail) { result.append("failed " + strFail); }
		});
		Activity activity = Robolectric.buildActivity(InviteFriendFB.class).setup().get();
		answerFacebook(activity); // sign-in
		answerFacebook(activity); // game request dialog
		assertEquals("[2001, 2002]", result.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inviteFriendOpensTheInviteScreenOnlyWithAnInviteUserId() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		InviteFriend inviteFriend = new InviteFriend(game);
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
		assertEquals("EN", ConstsInvite.strSetLanguage);
		assertEquals(ConstsInvite.ROTATE_PORTRAIT, ConstsInvite.strSetRotation);
		assertFalse(sdk.hasExtra(ConstsInvite.KEY_LANGUAGE));
		assertTrue(startActivity.isFinishing());
	}
}
