/*
 * Builds its only view in code: a VideoView with playback controls, pointed at the URI parsed from
 * the "url" extra and started at once.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the pushed video given as the "url" extra, full screen.
 */
public class StreamVdoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		VideoView mVvVideo = new VideoView(this);
		setContentView(mVvVideo);
		mVvVideo.setMediaController(new MediaController(this));
		mVvVideo.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		mVvVideo.start();
	}
}
