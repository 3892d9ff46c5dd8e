// Stand-in for the Facebook Android SDK (4.x): the title and message of a game request.
package com.facebook.share.model;

public final class GameRequestContent {
	private final String title;
	private final String message;

	private GameRequestContent(Builder builder) {
		title = builder.title;
		message = builder.message;
	}

	public String getMessage() {
		return message;
	}

	public static final class Builder {
		private String title;
		private String message;

		public Builder setTitle(String title) {
			this.title = title;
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
