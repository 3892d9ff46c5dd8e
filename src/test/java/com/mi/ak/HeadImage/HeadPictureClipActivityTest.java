/*
 * Tests the head-picture flow from picking through clipping to upload. HeadPictureUpload starts a
 * gallery or camera request from the game activity. The test answers that request, which opens
 * HeadPictureClipActivity, and then drives the clip view with touches and buttons. Uploads land in
 * MiMsgServer, and the engine is told the stored URL. The drag test draws the clip view into a
 * bitmap through a fake surface holder and saves a screenshot under target.
 */
package com.mi.ak.HeadImage;

import static com.evrivel.ue4.Steps.awaitEngine;
import static com.evrivel.ue4.Steps.started;
import static com.evrivel.ue4.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.MiMsgServer;
import com.evrivel.ue4.GameActivity;
import com.mi.msg.MiMsgAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import th.zenbeno.loginsdk.R;

@RunWith(GameServerRunner.class)
public class HeadPictureClipActivityTest {
	private ActivityController<GameActivity> game;

	@Before
	public void startGame() throws Exception {
		GameServer.start();
		// Ends any adapter left from an earlier test before a new one is installed and the game is
		// created.
		MiMsgAdapter.onDestroy();
		MiMsgAdapter.miMsgAdapter = new MiMsgAdapter();
		ShadowLog.clear();
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	/** A 600x400 picture, red on the left half, blue on the right. */
	private static void writePicture(File file) throws Exception {
		// The colours meet at x = 300, so the clip mark's centre starts on the border, and where
		// it ends up shows which way the picture moved.
		Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(picture).drawRect(300, 0, 600, 400, blue);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The clip screen that the game's activity result opens, laid out. */
	private HeadPictureClipActivity openClipScreen(Intent request, Intent result) throws InterruptedException {
		// Answering the game's request opens the clip screen. Idling the main looper then lets it
		// lay out, so the views have sizes.
		shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, result);
		HeadPictureClipActivity clip = started(game.get(), HeadPictureClipActivity.class);
		ShadowLooper.idleMainLooper();
		return clip;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state, which gives a single-pointer
		// event at the view's coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void pickedPictureIsDraggedClippedAndUploaded() throws Exception {
		File picked = new File(game.get().getCacheDir(), "picked.png");
		writePicture(picked);
		HeadPictureUpload.Pick();
		// Pick starts a request for a result, and the test answers it with the picture file's URI.
		Intent pick = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		HeadPictureClipActivity clip = openClipScreen(pick, new Intent().setData(Uri.fromFile(picked)));

		// The system's surface under the window, which the clip view draws on.
		HeadPictureScaleView view = clip.findViewById(R.id.clip_view);
		Bitmap surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The view draws through lockCanvas. Returning a canvas on the surface bitmap captures
		// what it draws.
		view.surfaceChanged(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(surface);
			}
		}, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		// Drag the picture left: the mark's centre moves from the colours' border into the blue.
		touch(view, MotionEvent.ACTION_DOWN, 200, 100);
		// The move goes 100 px to the left, from x = 200 to x = 100, which pulls the blue half
		// under the mark.
		touch(view, MotionEvent.ACTION_MOVE, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);

		// The decor view's drawing does not include the surface, so the surface bitmap is painted
		// on top at the clip view's place in the window.
		View decor = clip.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		canvas.drawBitmap(surface, at[0], at[1], null);
		// Saves the composed screen as target/head_picture_clip.png, where it can be looked at
		// after the run.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/head_picture_clip.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		clip.findViewById(R.id.button_upload).performClick();
		String line = awaitEngine("nativeOnImageUploaded(");
		// Keeps the text after the last ", " up to the closing bracket, which is the URL the file
		// was stored under.
		String url = line.replaceAll(".*, (.*)\\)", "$1");
		Bitmap avatar = BitmapFactory.decodeByteArray(MiMsgServer.files.get(url), 0, MiMsgServer.files.get(url).length);
		// The uploaded avatar may be at most 128 px on its longer side, and the message shows its
		// size if it is larger.
		assertTrue(avatar.getWidth() + "x" + avatar.getHeight(), Math.max(avatar.getWidth(), avatar.getHeight()) <= 128);
		int centre = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
		// The avatar's centre must be mostly blue, which proves the drag moved the clip area.
		assertTrue(Integer.toHexString(centre), Color.blue(centre) > 200 && Color.red(centre) < 60);
		assertTrue(clip.isFinishing());
	}

	@Test
	public void refusedUploadShowsTheErrorText() throws Exception {
		File picked = new File(game.get().getCacheDir(), "picked.png");
		writePicture(picked);
		HeadPictureUpload.Pick();
		Intent pick = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		HeadPictureClipActivity clip = openClipScreen(pick, new Intent().setData(Uri.fromFile(picked)));
		String error = clip.getString(R.string.head_picture_upload_error);
		// The flag is static, so the finally block resets it even if the wait fails and later
		// tests still get their uploads.
		MiMsgServer.refuseUploads = true;
		try {
			clip.findViewById(R.id.button_upload).performClick();
			waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			MiMsgServer.refuseUploads = false;
		}
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// A refused upload leaves the clip screen open.
		assertFalse(clip.isFinishing());
	}

	/** The device's media provider, as far as the camera request needs it: a file's scan gives the file itself. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns the scanned path as a file URI under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void cameraPhotoOpensTheClipScreenAndCancelCloses() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		HeadPictureUpload.Camera();
		Intent camera = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written where the camera request asked for its output.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(photo.getPath()));
		// A camera result carries no data, so the clip screen must take the photo's URI from the
		// request itself.
		HeadPictureClipActivity clip = openClipScreen(camera, null);
		assertEquals(photo, clip.getIntent().getData());
		clip.findViewById(R.id.button_cancel).performClick();
		assertTrue(clip.isFinishing());
	}
}
