// Stand-in for the Facebook Android SDK (4.x): the game request dialog. It opens FacebookActivity,
// where the stand-in user sends the request to all their friends (FacebookActivity.friends): the
// result holds a new request id and those friends' ids; with no friend to send to the user cancels,
// and a request without a message fails. The result comes back through the caller's
// onActivityResult and its CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
	public static final int GAME_REQUEST_CODE = 0xFACE + 2;

	private static int sRequestCount;

	private final Activity activity;
	private GameRequestContent content;

	public static final class Result {
		private final String requestId;
		private final List<String> requestRecipients;

		private Result(String requestId, List<String> requestRecipients) {
			this.requestId = requestId;
			this.requestRecipients = requestRecipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(GAME_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				List<String> recipients = new ArrayList<String>();
				for (String[] friend : FacebookActivity.friends) {
					recipients.add(friend[0]);
				}
				if (resultCode != Activity.RESULT_OK || recipients.isEmpty()) {
					callback.onCancel();
				} else if (content.getMessage() == null || content.getMessage().isEmpty()) {
					callback.onError(new FacebookException("A game request needs a message."));
				} else {
					// Request ids count up from 2000000001 per process here; in the SDK they come
					// from Facebook.
					callback.onSuccess(new Result(String.valueOf(2000000000L + ++sRequestCount), recipients));
				}
			}
		});
	}

	public void show(GameRequestContent content) {
		this.content = content;
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putExtra(FacebookActivity.EXTRA_DIALOG, "game_request"),
				GAME_REQUEST_CODE);
	}
}
