// Stand-in for Google Play services: what a Google sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

	final String serverClientIdForAuthCode;
	final String serverClientIdForIdToken;
	final boolean email;

	private GoogleSignInOptions(String serverClientIdForAuthCode, String serverClientIdForIdToken, boolean email) {
		this.serverClientIdForAuthCode = serverClientIdForAuthCode;
		this.serverClientIdForIdToken = serverClientIdForIdToken;
		this.email = email;
	}

	public static final class Builder {
		private String authCode, idToken;
		private boolean email;

		public Builder(GoogleSignInOptions options) {
			authCode = options.serverClientIdForAuthCode;
			idToken = options.serverClientIdForIdToken;
			email = options.email;
		}

		/**
		 * Play services rejects a server client ID that differs from one already requested, but
		 * this stub keeps separate IDs for the auth code and the ID token.
		 */
		public Builder requestServerAuthCode(String serverClientId) {
			authCode = serverClientId;
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			idToken = serverClientId;
			return this;
		}

		public Builder requestEmail() {
			email = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(authCode, idToken, email);
		}
	}
}
