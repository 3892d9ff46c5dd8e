// Stand-in for the Facebook Android SDK (4.x): Graph request methods.
package com.facebook;

public enum HttpMethod {
	/**
	 * No POST here, unlike the SDK's GET, POST and DELETE.
	 */
	GET, DELETE
}
