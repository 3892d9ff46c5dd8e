// Stand-in for Google Play services: the Google sign-in screen. It signs in the stand-in account
// (the static fields below, which a run or test may change) at once and returns it with a new ID
// token and auth code when the options asked for them, and the e-mail when asked.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {
	static final String EXTRA_AUTH_CODE_CLIENT = "auth_code_client", EXTRA_ID_TOKEN_CLIENT = "id_token_client";
	static final String EXTRA_ID = "id", EXTRA_ID_TOKEN = "id_token", EXTRA_AUTH_CODE = "auth_code";
	static final String EXTRA_EMAIL = "email", EXTRA_NAME = "name", EXTRA_PHOTO = "photo";

	/** The stand-in Google account that signs in. */
	public static String accountId = "104857600000000000001";
	public static String accountEmail = "player@gmail.example.com";
	public static String accountName = "Stand-in Player";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Intent result = new Intent();
		result.putExtra(EXTRA_ID, accountId);
		result.putExtra(EXTRA_NAME, accountName);
		if (in.getBooleanExtra(EXTRA_EMAIL, false)) {
			result.putExtra(EXTRA_EMAIL, accountEmail);
		}
		if (in.getStringExtra(EXTRA_ID_TOKEN_CLIENT) != null) {
			// Not a signed JWT as Google issues; only the client id and a random suffix.
			result.putExtra(EXTRA_ID_TOKEN, in.getStringExtra(EXTRA_ID_TOKEN_CLIENT) + "." + UUID.randomUUID());
		}
		if (in.getStringExtra(EXTRA_AUTH_CODE_CLIENT) != null) {
			result.putExtra(EXTRA_AUTH_CODE, "4/" + UUID.randomUUID());
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
