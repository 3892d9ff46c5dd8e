// Stand-in for the Facebook Android SDK (4.x): the share dialog. It opens FacebookActivity, where
// the stand-in user confirms the share; the share then succeeds with a new post id when its content
// can be posted (a link with an http(s) content URL, photos with their bitmaps) and fails otherwise.
// The result comes back through the caller's onActivityResult and its CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
	public static final int SHARE_REQUEST_CODE = 0xFACE + 1;

	private static int sPostCount;

	private final Activity activity;
	private ShareContent content;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Always true in this stub; the SDK returns false when neither the app nor a web dialog can
	 * show that type.
	 */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String error = error(content);
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (error != null) {
					callback.onError(new FacebookException(error));
				} else {
					// The first post in a process gets FacebookActivity.userId + "_1001", the next
					// "_1002".
					callback.onSuccess(new Sharer.Result(FacebookActivity.userId + "_" + (1000 + ++sPostCount)));
				}
			}
		});
	}

	public void show(ShareContent content) {
		this.content = content;
		Intent dialog = new Intent(activity, FacebookActivity.class).putExtra(FacebookActivity.EXTRA_DIALOG, "share");
		if (content instanceof ShareLinkContent) {
			// The title and link that the dialog shows.
			dialog.putExtra("title", ((ShareLinkContent) content).getContentTitle())
					.putExtra("link", String.valueOf(((ShareLinkContent) content).getContentUrl()));
		}
		activity.startActivityForResult(dialog, SHARE_REQUEST_CODE);
	}

	/** Why the content can't be posted, or null. */
	private static String error(ShareContent content) {
		if (content instanceof ShareLinkContent) {
			String scheme = ((ShareLinkContent) content).getContentUrl() == null ? null : ((ShareLinkContent) content).getContentUrl().getScheme();
			return "http".equals(scheme) || "https".equals(scheme) ? null : "Content URL must be an http:// or https:// url.";
		}
		if (content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty()) {
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				if (photo.getBitmap() == null) {
					return "A photo to share needs its bitmap.";
				}
			}
			return null;
		}
		return "Nothing to share.";
	}
}
