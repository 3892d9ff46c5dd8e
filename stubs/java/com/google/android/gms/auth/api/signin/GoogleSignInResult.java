// Stand-in for Google Play services: the outcome of a Google sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
	private final GoogleSignInAccount account;
	private final String status;

	GoogleSignInResult(GoogleSignInAccount account, String status) {
		this.account = account;
		this.status = status;
	}

	public boolean isSuccess() {
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}

	/**
	 * Returns text in this stub; the SDK returns a Status object.
	 */
	public String getStatus() {
		return "Status{statusCode=" + status + "}";
	}
}
