// Stand-in for the Facebook Android SDK (4.x): Graph requests, answered in process for the
// signed-in stand-in user (FacebookActivity's user) and delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private String graphPath;
	private Bundle parameters;
	private HttpMethod httpMethod;
	private Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setGraphPath(String graphPath) {
		this.graphPath = graphPath;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * Builds the answer at once on the calling thread and returns nothing, while the SDK sends the
	 * request on a background task and returns it; only the callback is posted to the main thread.
	 */
	public void executeAsync() {
		final GraphResponse response = new GraphResponse(answer());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	/** The answer for the signed-in stand-in user, or null without a valid token. */
	private JSONObject answer() {
		String path = graphPath.replaceAll("^/+|/+$", "");
		// AccessToken here has no equals of its own, so only the very object set as current
		// passes, while the SDK's token compares by value.
		if (accessToken == null || !accessToken.equals(AccessToken.getCurrentAccessToken())
				|| !accessToken.getUserId().equals(FacebookActivity.userId)) {
			return null;
		}
		try {
			if (path.equals("me") && httpMethod == HttpMethod.GET) {
				JSONObject me = new JSONObject().put("id", FacebookActivity.userId).put("name", FacebookActivity.userName);
				if (accessToken.getPermissions().contains("email")) {
					me.put("email", FacebookActivity.userEmail);
				}
				return me;
			}
			if ((path.equals("me/friends") || path.equals("me/invitable_friends") && FacebookActivity.invitableFriends) && httpMethod == HttpMethod.GET
					&& accessToken.getPermissions().contains("user_friends")) {
				// The stand-in user's friends, up to "limit" (25 a page by default), and how many there are.
				int limit = Integer.parseInt(parameters.getString("limit", "25"));
				JSONArray data = new JSONArray();
				for (String[] friend : FacebookActivity.friends) {
					if (data.length() < limit) {
						data.put(new JSONObject().put("id", friend[0]).put("name", friend[1])
								.put("picture", new JSONObject().put("data", new JSONObject().put("url", friend[2]))));
					}
				}
				return new JSONObject().put("data", data).put("summary", new JSONObject().put("total_count", FacebookActivity.friends.size()));
			}
			if (path.equals("me/permissions") && httpMethod == HttpMethod.DELETE) {
				accessToken.getPermissions().clear();
				return new JSONObject().put("success", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
