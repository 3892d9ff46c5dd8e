// Stand-in for the Facebook Android SDK (4.x): a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject jsonObject;

	public GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	/** The error when the request got no answer (no valid token, a missing permission or an unknown path). */
	public FacebookRequestError getError() {
		// Only a missing answer counts as an error; the SDK reads errors from Graph's reply.
		return jsonObject == null ? new FacebookRequestError("No answer for this request and access token.") : null;
	}
}
