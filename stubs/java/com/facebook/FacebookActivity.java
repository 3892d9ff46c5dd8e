// Stand-in for the Facebook Android SDK (4.x): the Activity that signs the user in. It signs in the
// stand-in user (the static fields below, which a run or test may change) at once, with a new
// token for the requested permissions, and returns the result to the caller; without an
// application id in the manifest it returns an error, as the real SDK refuses to log in.
// Started for a share or game request dialog, the user confirms the dialog as it is.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookActivity extends Activity {
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_DIALOG = "dialog";

	/** The stand-in Facebook user that signs in. */
	public static String userId = "100004211000001";
	public static String userName = "Stand-in Player";
	public static String userEmail = "player@example.com";
	/** The stand-in user's friends, each {id, name, picture URL}; a run or test fills the list. */
	public static final List<String[]> friends = new CopyOnWriteArrayList<String[]>();
	/** Whether Graph gives the app the user's invitable friends; Facebook answers an error to an app without that access. */
	public static boolean invitableFriends = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);
		if (getIntent().hasExtra(EXTRA_DIALOG)) {
			setResult(RESULT_OK, getIntent());
			finish();
			return;
		}
		Intent result = new Intent();
		result.putExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
		if (FacebookSdk.getApplicationId() == null) {
			result.putExtra(EXTRA_ERROR, "No Facebook application id in the manifest (" + FacebookSdk.APPLICATION_ID_PROPERTY + ").");
		} else {
			result.putExtra(EXTRA_USER_ID, userId);
			// The token is random and no server checks it, unlike a real token that Facebook
			// issues.
			result.putExtra(EXTRA_TOKEN, "EAA" + UUID.randomUUID().toString().replace("-", ""));
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
