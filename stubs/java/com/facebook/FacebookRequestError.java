// Stand-in for the Facebook Android SDK (4.x): the error of a Graph request.
package com.facebook;

public class FacebookRequestError {
	private final String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		// Gives only the message; the SDK's text also holds the HTTP status and error codes.
		return "{FacebookRequestError: " + errorMessage + "}";
	}
}
