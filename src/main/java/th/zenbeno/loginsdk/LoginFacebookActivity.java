/*
 * Runs the Facebook login flow from onCreate. It initializes the SDK if needed, registers the
 * callbacks and asks for public_profile and email. On success, a Graph "me" request fetches id,
 * name, email and picture, and the account goes to PageFragment.LoginSocial. Cancel, SDK errors
 * and an empty profile each report to the static login listener when one is set. Each callback
 * ends by finishing the screen. The SDK's login screen answers through onActivityResult, which
 * must be forwarded to the callback manager or no callback fires.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Screen with no layout that signs in with Facebook, reads the profile and hands the account to
 * the social login of the login screen; cancel and errors go to the login listener.
 */
public class LoginFacebookActivity extends Activity {
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		// Created and registered before the login starts, so the result delivered later through
		// onActivityResult has a handler.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				loginSocial(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				if (LoginSDKListener.mLoginListener != null) {
					LoginSDKListener.mLoginListener.onCancel(LoginSDK.GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.TRUE, AccountType.ACCOUNT_TYPE_FACEBOOK, "", "", "", "", "", ""));
				}
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				failed();
			}
		});
		// Started only after registration, so no result can arrive before the callbacks exist.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
	}

	private void loginSocial(final AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object == null) {
					failed();
					return;
				}
				JSONObject picture = object.optJSONObject("picture");
				// A profile without a picture object yields an empty URL; otherwise the URL is
				// read from the nested data object.
				String strPicture = picture == null ? "" : picture.optJSONObject("data").optString("url");
				// The account id is the Facebook user id prefixed with "fb@", and the access token
				// is passed as the credential, followed by email, name and picture.
				PageFragment.LoginSocial("fb@" + accessToken.getUserId(), accessToken.getToken(), AccountType.ACCOUNT_TYPE_FACEBOOK,
						object.optString("email"), object.optString("name"), strPicture);
				// The Facebook session is not kept once the game server has the account.
				if (LoginSDK.bFacebookSessionAutoDelete) {
					LoginManager.getInstance().logOut();
				}
				finish();
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,picture");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void failed() {
		if (LoginSDKListener.mLoginListener != null) {
			LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED, "", "", "", "", Consts.FALSE, Consts.TRUE, AccountType.ACCOUNT_TYPE_FACEBOOK, "", "", "", "", "", ""));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
