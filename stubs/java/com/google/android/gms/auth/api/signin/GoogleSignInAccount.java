// Stand-in for Google Play services: the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
	private final String id, idToken, serverAuthCode, email, displayName;
	private final Uri photoUrl;

	GoogleSignInAccount(String id, String idToken, String serverAuthCode, String email, String displayName, Uri photoUrl) {
		this.id = id;
		this.idToken = idToken;
		this.serverAuthCode = serverAuthCode;
		this.email = email;
		this.displayName = displayName;
		this.photoUrl = photoUrl;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getPhotoUrl() {
		return photoUrl;
	}
}
