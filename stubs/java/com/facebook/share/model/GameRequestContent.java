// Stand-in for the Facebook Android SDK (4.x): a game request's message (the stand-in dialog shows
// no title).
package com.facebook.share.model;

public final class GameRequestContent {
	private final String message;

	private GameRequestContent(Builder builder) {
		message = builder.message;
	}

	public String getMessage() {
		return message;
	}

	public static final class Builder {
		private String message;

		/**
		 * The title is dropped in this stub; the SDK's GameRequestContent keeps it.
		 */
		public Builder setTitle(String title) {
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
