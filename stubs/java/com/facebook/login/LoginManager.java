// Stand-in for the Facebook Android SDK (4.x): login through FacebookActivity; the result comes
// back through the caller's onActivityResult and its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
	/** The login's request code, which callers check in onActivityResult (64206). */
	public static final int LOGIN_REQUEST_CODE = 0xFACE;

	private static LoginManager sInstance;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK || data == null) {
					callback.onCancel();
				} else if (data.getStringExtra(FacebookActivity.EXTRA_ERROR) != null) {
					callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
				} else {
					ArrayList<String> permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
					AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
							data.getStringExtra(FacebookActivity.EXTRA_USER_ID), new HashSet<String>(permissions == null ? new ArrayList<String>() : permissions));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	/**
	 * Accepts any permission, where the SDK throws FacebookException for a publish permission.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions == null ? new ArrayList<String>() : permissions));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public void logOut() {
		// Clears only the token, where the SDK also clears the current Profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
