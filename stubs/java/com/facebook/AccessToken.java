// Stand-in for the Facebook Android SDK (4.x): the signed-in user's access token, kept in memory.
package com.facebook;

import java.util.Set;

public final class AccessToken {
	private static AccessToken sCurrent;

	private final String token;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String userId, Set<String> permissions) {
		this.token = token;
		this.userId = userId;
		// Keeps the given set itself, unlike the SDK, which stores an unmodifiable copy.
		this.permissions = permissions;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		sCurrent = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
