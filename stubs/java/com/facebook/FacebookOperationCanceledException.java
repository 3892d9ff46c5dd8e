// Stand-in for the Facebook Android SDK (4.x): the exception of an operation that the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
