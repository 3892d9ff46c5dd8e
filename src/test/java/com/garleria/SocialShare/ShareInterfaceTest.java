/*
 * Tests ShareInterface's picture share, which ShareWechat starts and which goes through
 * ShareFacebookActivity while GameActivity runs against the local game server. Each test installs
 * a new MiMsgAdapter, builds the game activity, and reads the outcome from the nativeShareResult
 * line the engine receives. Pictures come from screenshot(), an 8x8 PNG written to the cache
 * directory. Success needs a readable picture, an installed Facebook app and two answered Facebook
 * steps.
 */
package com.garleria.SocialShare;

import static com.evrivel.ue4.Steps.answerFacebook;
import static com.evrivel.ue4.Steps.awaitEngine;
import static com.evrivel.ue4.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.ue4.GameActivity;
import com.facebook.AccessToken;
import com.mi.msg.MiMsgAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import th.zenbeno.loginsdk.ShareFacebookActivity;

@RunWith(GameServerRunner.class)
public class ShareInterfaceTest {
	GameActivity game;

	@Before
	public void startGame() throws Exception {
		GameServer.start();
		// A new adapter for each test, so none is carried over from the test before.
		MiMsgAdapter.miMsgAdapter = new MiMsgAdapter();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** A screenshot file as the engine writes it. */
	File screenshot() throws Exception {
		File shot = new File(game.getCacheDir(), "shot.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 ARGB bitmap compressed as PNG at quality 100, small enough to keep the upload
		// fast.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(shot.toPath(), png.toByteArray());
		return shot;
	}

	/** The device's media store when the game may not write to storage: it refuses every picture. */
	public static class RefusingMediaStore extends ContentProvider {
		/**
		 * Returning null from insert is how this store refuses each picture.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	@Test
	public void screenshotIsUploadedAndSharedWithTheFacebookApp() throws Exception {
		// The Facebook app gets the picture itself, so a media store that refuses it does not stop the share.
		Robolectric.buildContentProvider(RefusingMediaStore.class).create("media");
		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.facebook.katana";
		facebookApp.activityInfo.name = "com.facebook.katana.ShareActivity";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), facebookApp);
		// With no current token, the share first goes through a Facebook sign-in.
		AccessToken.setCurrentAccessToken(null);
		new ShareInterface().ShareWechat("", screenshot().getPath());
		ShareFacebookActivity share = started(game, ShareFacebookActivity.class);
		answerFacebook(share); // sign-in
		answerFacebook(share); // share dialog
		assertEquals("nativeShareResult(true)", awaitEngine("nativeShareResult"));
	}

	@Test
	public void shareFailsWithoutTheFacebookAppOrAnUpload() throws Exception {
		// A path with no file behind it fails at once, with no Facebook activity involved.
		new ShareInterface().ShareWechat("", new File(game.getCacheDir(), "none.png").getPath());
		assertEquals("nativeShareResult(false)", awaitEngine("nativeShareResult"));

		// Clears the log, so the first nativeShareResult(false) cannot answer the second check.
		ShadowLog.clear();
		AccessToken.setCurrentAccessToken(null);
		// No Facebook app is registered in this test, so the share fails after the sign-in is
		// answered.
		new ShareInterface().ShareWechat("", screenshot().getPath());
		answerFacebook(started(game, ShareFacebookActivity.class)); // sign-in
		assertEquals("nativeShareResult(false)", awaitEngine("nativeShareResult"));
	}

	@Test
	public void applicationIsAvailableOnlyWhenInstalled() {
		ShareInterface share = new ShareInterface();
		// The game's own package counts as installed, and an unknown package does not.
		assertTrue(share.IsApplicationAvilible(game.getPackageName()));
		assertFalse(share.IsApplicationAvilible("com.example.notinstalled"));
	}
}
