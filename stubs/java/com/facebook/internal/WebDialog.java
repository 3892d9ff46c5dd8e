// Stand-in for the Facebook Android SDK (4.x): the web dialog, here the "apprequests" one. The
// stand-in user sends the request as it is, on the main thread: its answer holds a new request id
// ("request") and the recipients of "to" ("to[0]", "to[1]", ...); with nobody in "to" the user has
// nobody to send to and cancels. Facebook keeps who received each request (recipients).
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebDialog {
	private static int sRequestCount;
	/** Everyone the stand-in user sent a request to, one entry a recipient of a request, in order. */
	public static final List<String> recipients = new CopyOnWriteArrayList<String>();

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, String action, Bundle parameters) {
			// Context and action are ignored, so every dialog acts as "apprequests".
			this.parameters = parameters == null ? new Bundle() : parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(parameters, listener);
		}
	}

	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Bundle parameters, OnCompleteListener listener) {
		this.parameters = parameters;
		this.listener = listener;
	}

	public void show() {
		final Bundle values = new Bundle();
		String to = parameters.getString("to", "");
		final FacebookException error = to.isEmpty() ? new FacebookOperationCanceledException("User canceled the request.") : null;
		if (error == null) {
			// Request ids count up from 1000000001, unlike Facebook's.
			values.putString("request", String.valueOf(1000000000L + ++sRequestCount));
			String[] recipients = to.split(",");
			for (int i = 0; i < recipients.length; i++) {
				values.putString("to[" + i + "]", recipients[i]);
				WebDialog.recipients.add(recipients[i]);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(error == null ? values : null, error);
				}
			}
		});
	}
}
