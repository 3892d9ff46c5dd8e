/*
 * Tests NotificationSDK and the push screens against the local GameServer and PushServer. It
 * covers registering for a GCM token, turning push off and on, local pushes scheduled as alarms,
 * incoming GCM messages that become notifications whose taps open the matching screen, the web
 * screens, and the ringtone picker. setUp starts the server, gives the device an ANDROID_ID, and
 * builds a GameActivity and a new SDK before every test. register and setting each install a
 * listener, make the call and wait until the listener fills a one-element array, so callers get
 * the result as a return value.
 */
package th.zenbeno.loginsdk;

import static com.evrivel.ue4.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;
import android.provider.Settings;

import com.evrivel.server.GameServer;
import com.evrivel.server.PushServer;
import com.evrivel.ue4.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evrivel.server.GameServerRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(GameServerRunner.class)
public class PushNotificationTest {

	/**
	 * Both are built anew in setUp for each test.
	 */
	GameActivity game;
	NotificationSDK sdk;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		// A device has an ANDROID_ID, which the SDK's device id comes from.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8f3c2a1b9d7e6f50");
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The winner channel creates the SDK in its onCreate with the Activity and its package.
		sdk = new NotificationSDK(game, game.getPackageName());
	}

	NotificationSDK.RegisNotificationResult register() throws InterruptedException {
		// A one-element array is used because a lambda cannot assign a local variable. The call
		// runs without blocking, and waitFor polls until the listener has stored its result.
		final NotificationSDK.RegisNotificationResult[] result = new NotificationSDK.RegisNotificationResult[1];
		sdk.setRegisNotificationListener(r -> result[0] = r);
		sdk.regisNotification();
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void registrationGivesTheTokenAndSavesIt() throws Exception {
		NotificationSDK.RegisNotificationResult result = register();
		assertTrue(result.getStatus());
		// The token comes from the push server and starts with "gcm-". The SDK keeps it, and the
		// server records it under the device's UUID.
		assertTrue(result.getNotificationToken().startsWith("gcm-"));
		assertEquals(result.getNotificationToken(), sdk.getNotificationId());
		assertTrue(sdk.getRegisNotificationStatus());
		assertEquals(result.getNotificationToken(), PushServer.tokens.get(Consts.getUUID(game)));

		// GCM refuses a missing sender id: the listener gets the failed result.
		Consts.PUSH_NOTIFICATION_ID = "";
		// The second register call replaces the listener and returns the new, failed result.
		assertFalse(register().getStatus());
	}

	@Test
	public void startEmptiesTheImageCacheAndKeepsItsFolder() throws Exception {
		// An old file is placed in the image cache. Building a new SDK must delete it and leave
		// the folder in place.
		File images = new File(Consts.CATCH_DIR_IMAGE);
		images.mkdirs();
		new File(images, "old.png").createNewFile();
		new NotificationSDK(game, game.getPackageName());
		assertTrue(images.isDirectory());
		assertEquals(0, images.list().length);
	}

	NotificationSDK.SettingNotificationResult setting(Runnable call) throws InterruptedException {
		// The same wait-for-listener pattern as register, but for on/off setting results.
		final NotificationSDK.SettingNotificationResult[] result = new NotificationSDK.SettingNotificationResult[1];
		sdk.setSettingNotificationListener(r -> result[0] = r);
		call.run();
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void settingTurnsPushOffAndOn() throws Exception {
		String token = register().getNotificationToken();
		// The method reference is passed as the Runnable that setting runs.
		NotificationSDK.SettingNotificationResult off = setting(sdk::setDeactiveNotification);
		assertTrue(off.getStatus());
		// The off answer carries the server's code and message. The setting "0" then appears in
		// the result, in the SDK and on the server under this token.
		assertEquals("101", off.getServerCode());
		assertEquals("Notifications off", off.getServerMessage());
		assertEquals("0", off.getSettingNotification());
		assertEquals("0", sdk.getSettingNotification());
		assertEquals("0", PushServer.settings.get(token));

		assertEquals("1", setting(sdk::setActiveNotification).getSettingNotification());
		assertEquals("1", sdk.getSettingNotification());
		assertEquals("1", PushServer.settings.get(token));
	}

	@Test
	public void localPushesAreScheduledPostedAndCancelled() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		register();
		// Registration makes the SDK schedule one alarm per local-push row from the server. There
		// are two rows here, and they are scheduled without blocking, so the test waits.
		waitFor(() -> alarms.getScheduledAlarms().size() == 2);
		// Row i fires time_wait * (i + 1) days after the server's date, at the server's time.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Only the calendar day is compared. 86400000 ms is one day, so row 0 falls one day ahead
		// and row 1 two days ahead, which means time_wait is one day.
		assertEquals(day.format(new Date(System.currentTimeMillis() + 86400000L)), day.format(new Date(scheduled.get(0).getTriggerAtMs())));
		assertEquals(day.format(new Date(System.currentTimeMillis() + 2 * 86400000L)), day.format(new Date(scheduled.get(1).getTriggerAtMs())));

		// Firing the first alarm and idling the looper lets its receiver post the notification
		// with the app title and the row's text.
		alarms.fireAlarm(scheduled.get(0));
		ShadowLooper.idleMainLooper();
		List<Notification> posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("FPS", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your daily reward is waiting.", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

		setting(sdk::setDeactiveNotification);
		// Turning push off cancels every scheduled local push.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * Holds the most recent notification that push saw, so a test can keep its PendingIntent.
	 */
	Notification last;

	/** Delivers a GCM data message as the system does and returns what tapping its notification opens. */
	Intent push(String... extras) throws Exception {
		// Every notification is cleared first, so that the size()==1 wait below matches only this
		// push's notification.
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		// The action and category of a GCM receive broadcast addressed to this package.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(game.getPackageName());
		// Extras come in key/value pairs. An odd count would throw when extras[i + 1] is read.
		for (int i = 0; i < extras.length; i += 2) {
			gcm.putExtra(extras[i], extras[i + 1]);
		}
		game.sendOrderedBroadcast(gcm, null);
		ShadowLooper.idleMainLooper();
		// The receiver hands the message to a service, which Robolectric only records.
		// GcmMessageHandler is then built with that intent and run by hand.
		Intent service = shadowOf(game.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GcmMessageHandler.class, service).create().handleIntent();
		waitFor(() -> shadowOf(manager).size() == 1);
		Notification notification = last = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Tonight's event", notification.extras.getString(Notification.EXTRA_TEXT));
		// What a tap opens is the intent saved in the notification's content PendingIntent.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void incomingPushesPostNotificationsThatOpenTheirScreens() throws Exception {
		// A plain "msg" push opens the game itself.
		assertEquals(GameActivity.class.getName(), push("type", "msg", "msg", "Tonight's event", "sound", "default").getComponent().getClassName());
		// A message without a type (or sound) posts nothing and the service carries on.
		Robolectric.buildIntentService(GcmMessageHandler.class, new Intent().putExtra("msg", "Tonight's event")).create().handleIntent();

		// An "img" push opens PushContentActivity with the "web" link as url and the text as
		// message.
		Intent image = push("type", "img", "msg", "Tonight's event", "img", GameServer.BASE_URL + "/push/image", "web", GameServer.BASE_URL + "/push/page");
		assertEquals(PushContentActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(GameServer.BASE_URL + "/push/page", image.getStringExtra("url"));
		assertEquals("Tonight's event", image.getStringExtra("message"));
		// Each notification keeps its own tap: a later push does not change what an earlier one opens.
		push("type", "img", "msg", "Tonight's event", "img", GameServer.BASE_URL + "/push/image", "web", GameServer.BASE_URL + "/push/other");
		assertEquals(GameServer.BASE_URL + "/push/page", image.getStringExtra("url"));

		Intent video = push("type", "vdo", "msg", "Tonight's event", "img", GameServer.BASE_URL + "/push/video.mp4");
		// The video notification's PendingIntent is kept, and a later video push must not cancel
		// it.
		PendingIntent videoTap = last.contentIntent;
		push("type", "vdo", "msg", "Tonight's event", "img", GameServer.BASE_URL + "/push/other.mp4");
		assertFalse(shadowOf(videoTap).isCanceled());
		// StreamVdoActivity's first content child is a VideoView that is playing the pushed video
		// URL.
		Activity stream = Robolectric.buildActivity(StreamVdoActivity.class, video).setup().get();
		VideoView player = (VideoView) ((ViewGroup) stream.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(GameServer.BASE_URL + "/push/video.mp4", shadowOf(player).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		// A YouTube link in a video push produces an intent of type "web" whose message is the
		// link.
		Intent youtube = push("type", "vdo", "msg", "Tonight's event", "img", "https://www.youtube.com/watch?v=fps");
		assertEquals("web", youtube.getStringExtra("type"));
		assertEquals("https://www.youtube.com/watch?v=fps", youtube.getStringExtra("message"));

		// A "dj" push shows "dj: " followed by its rid. A later dj push leaves the earlier
		// intent's message at 4711.
		Intent room = push("type", "dj", "msg", "Tonight's event", "rid", "4711");
		Activity host = Robolectric.buildActivity(NotificationActivity.class, room).setup().get();
		assertEquals("dj: 4711", ((TextView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		push("type", "dj", "msg", "Tonight's event", "rid", "4712");
		assertEquals("4711", room.getStringExtra("message"));
	}

	@Test
	public void webScreensLoadTheirPageAndTheirButtonsWork() throws Exception {
		// InfoActivity shows the app title and the info URL. Home restores that URL after another
		// page was loaded, and Close finishes the activity.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		WebView page = info.findViewById(R.id.mWvWebView);
		assertEquals("FPS", ((TextView) info.findViewById(R.id.mTvHeader)).getText().toString());
		assertEquals(Consts.URL_INFO, shadowOf(page).getLastLoadedUrl());
		page.loadUrl(GameServer.BASE_URL + "/push/page");
		info.findViewById(R.id.mBtHome).performClick();
		assertEquals(Consts.URL_INFO, shadowOf(page).getLastLoadedUrl());
		info.findViewById(R.id.mBtClose).performClick();
		assertTrue(info.isFinishing());

		// The same intent, with a url and a message, is given to both WebActivity and
		// PushContentActivity.
		Intent open = new Intent().putExtra("url", GameServer.BASE_URL + "/push/page").putExtra("message", "Tonight's event");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
		assertEquals(GameServer.BASE_URL + "/push/page", shadowOf((WebView) web.findViewById(R.id.mWvWebView)).getLastLoadedUrl());

		PushContentActivity content = Robolectric.buildActivity(PushContentActivity.class, open).setup().get();
		assertEquals("Tonight's event", ((TextView) content.findViewById(R.id.mTvHeader)).getText().toString());
		assertEquals(GameServer.BASE_URL + "/push/page", shadowOf((WebView) content.findViewById(R.id.mWvWebView)).getLastLoadedUrl());
		// Close goes back to the game.
		content.findViewById(R.id.mBtClose).performClick();
		// Close starts GameActivity before finishing the content screen.
		assertEquals(GameActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
		assertTrue(content.isFinishing());
	}

	/** The device's media store: two internal ringtones. */
	public static class Ringtones extends ContentProvider {
		/**
		 * Returns a cursor with the caller's projection. Rows go only to the internal audio URI,
		 * and each row has four values, so the projection must name four columns. Other URIs get
		 * an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { 1, "Bell", "Bell", "bell" });
				cursor.addRow(new Object[] { 2, "Chime", "Chime", "chime" });
			}
			return cursor;
		}

		/**
		 * The provider only answers queries. Every other operation returns null or zero.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	@Test
	public void soundSettingListsRingtonesAndPlaysTheTappedOne() throws Exception {
		// A device without sounds shows an empty list.
		sdk.settingNotificationSound(game);
		// With no media provider registered yet, the list is empty.
		assertEquals(0, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mListView)).getAdapter().getCount());

		// Registers the provider under the "media" authority that MediaStore audio URIs use, so
		// the SDK's query reaches it.
		Robolectric.buildContentProvider(Ringtones.class).create("media");
		// The URI of the second row, id 2, with media info of 2000 ms duration and no preparation
		// delay, so the player can start it.
		Uri chime = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, chime), new ShadowMediaPlayer.MediaInfo(2000, 0));

		sdk.settingNotificationSound(game);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mListView);
		SettingNotificationAdapter adapter = (SettingNotificationAdapter) list.getAdapter();
		assertEquals(2, adapter.getCount());
		// Passing a null convertView makes the adapter build a new row.
		View row = adapter.getView(1, null, list);
		assertEquals("Chime", ((TextView) row.findViewById(R.id.mTvNotiName)).getText().toString());
		// Tapping a row plays it through the adapter's own MediaPlayer and checks that row's
		// toggle. Newly built rows show the checked state: on for row 1 and off for row 0.
		row.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(adapter.mediaPlayer).getState());
		assertTrue(((ToggleButton) adapter.getView(1, null, list).findViewById(R.id.mTgCheck)).isChecked());
		assertFalse(((ToggleButton) adapter.getView(0, null, list).findViewById(R.id.mTgCheck)).isChecked());
	}
}
