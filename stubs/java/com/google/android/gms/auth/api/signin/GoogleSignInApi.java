// Stand-in for Google Play services: starts the sign-in screen (SignInActivity) and reads its result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

	public Intent getSignInIntent(GoogleApiClient client) {
		GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
		Intent intent = new Intent(client.getContext(), SignInActivity.class);
		intent.putExtra(SignInActivity.EXTRA_AUTH_CODE_CLIENT, options.serverClientIdForAuthCode);
		intent.putExtra(SignInActivity.EXTRA_ID_TOKEN_CLIENT, options.serverClientIdForIdToken);
		intent.putExtra(SignInActivity.EXTRA_EMAIL, options.email);
		return intent;
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		// Any failure reads as cancelled here; the SDK keeps the actual status code.
		if (data == null || data.getStringExtra(SignInActivity.EXTRA_ID) == null) {
			return new GoogleSignInResult(null, "SIGN_IN_CANCELLED");
		}
		String photo = data.getStringExtra(SignInActivity.EXTRA_PHOTO);
		return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_ID),
				data.getStringExtra(SignInActivity.EXTRA_ID_TOKEN), data.getStringExtra(SignInActivity.EXTRA_AUTH_CODE),
				data.getStringExtra(SignInActivity.EXTRA_EMAIL), data.getStringExtra(SignInActivity.EXTRA_NAME),
				photo == null ? null : android.net.Uri.parse(photo)), "SUCCESS");
	}
}
