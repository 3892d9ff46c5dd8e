// Stand-in for Google Play services: the result of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
	private final String errorMessage;

	public ConnectionResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
