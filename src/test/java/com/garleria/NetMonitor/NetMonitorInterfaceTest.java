/*
 * Exercises NetMonitorInterface end to end against the local game server. Each test starts the
 * server, points MonitorConfig at it, fakes a connected Wi-Fi network, creates GameActivity and
 * builds a monitor whose diagnoseEnd collects reports into a list. Tests call InitMonitor through
 * init(), which waits for a fresh access token. They then drive heartbeats, diagnoses or direct
 * EventManager posts, and check the uploads NetMonitorServer stored since the test began together
 * with the NetMonitor log tag. Teardown calls Destory and waits until the event and heartbeat
 * threads are gone, so each test starts without threads left over from the one before.
 */
package com.garleria.NetMonitor;

import static com.evrivel.ue4.Steps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evrivel.server.GameServer;
import com.evrivel.server.NetMonitorServer;
import com.evrivel.ue4.GameActivity;
import com.melsatix.monitor.common.permission.RequestPermissionActivity;
import com.melsatix.monitor.core.DeviceInfoManager;
import com.melsatix.monitor.core.MonitorConfig;
import com.melsatix.monitor.core.MonitorController;
import com.melsatix.monitor.core.TokenManager;
import com.melsatix.monitor.core.diagnose.ReportManager;
import com.melsatix.monitor.core.event.EventManager;
import com.melsatix.monitor.entity.DiagnoseInfo;
import com.melsatix.monitor.storage.DataStore;
import com.melsatix.monitor.util.DeviceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evrivel.server.GameServerRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(GameServerRunner.class)
public class NetMonitorInterfaceTest {

	/**
	 * A complete heartbeat record in which only target_ip varies. Tests put a unique marker there
	 * so that awaitAccepted and errors can find that record's upload by substring.
	 */
	private static final String RECORD = "{\"device_id\":\"d1\",\"log_type\":\"heart_beat\",\"timestamp\":1,\"target_ip\":\"%s\"}";

	/**
	 * A CopyOnWriteArrayList lets the test thread poll the list's size with waitFor while
	 * diagnoseEnd adds to it from the thread that ends a diagnosis.
	 */
	private final List<DiagnoseInfo> diagnoses = new CopyOnWriteArrayList<>();
	private Application app;
	private NetMonitorInterface monitor;
	/**
	 * Size of the server's shared uploads list when the test began. uploads() skips that many
	 * entries, so an upload from an earlier test can never match.
	 */
	private int firstUpload;

	@Before
	public void setUp() throws Exception {
		// The server is started before its upload count is read, so firstUpload counts only
		// uploads that already exist.
		GameServer.start();
		firstUpload = NetMonitorServer.uploads.size();
		// Set before any InitMonitor call, so logins and uploads go to the local server.
		MonitorConfig.getInstance().setServerHost(GameServer.BASE_URL);
		app = RuntimeEnvironment.getApplication();
		// Wi-Fi counts as the connected network by default. The diagnose cut-off test replaces it
		// with mobile, and the destroy test removes it.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(GameActivity.class).setup();
		// diagnoseEnd is the only override. Every finished diagnosis lands in diagnoses, where the
		// tests read it.
		monitor = new NetMonitorInterface() {
			@Override
			public void diagnoseEnd(DiagnoseInfo info) {
				diagnoses.add(info);
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		monitor.Destory();
		// Destory alone does not wait for the monitor's threads, so teardown blocks until they
		// have ended.
		awaitStopped();
	}

	@Test
	public void initLogsInAndUploadsRecordsOfAnEarlierRun() throws Exception {
		// Seeds the store as an earlier run would have left it, then releases it so init opens it
		// afresh.
		DataStore.getInstance().init(app);
		DataStore.getInstance().insertRecord(1, String.format(RECORD, "uploaded-then"));
		DataStore.getInstance().insertRecord(1, String.format(RECORD, "earlier-run"));
		// Deletes the first stored key before inserting again, so init has to read a store that
		// had a delete between its saves.
		DataStore.getInstance().deleteRecord(DataStore.getInstance().queryAll().keyAt(0));
		DataStore.getInstance().insertRecord(1, String.format(RECORD, "saved-after-a-delete"));
		DataStore.getInstance().release();
		init();
		// The newest login must carry the app id that init passes.
		assertEquals("fps-app", NetMonitorServer.logins.get(NetMonitorServer.logins.size() - 1));
		String token = awaitAccepted("earlier-run").token;
		// The record from the earlier run is sent with the token that init obtained.
		assertEquals(TokenManager.getInstance().getAccessToken(), token);
		awaitAccepted("saved-after-a-delete");
	}

	@Test
	public void setupMonitorAppliesValuesInRangeAndIgnoresOthers() throws Exception {
		init();
		// Every argument lies outside its bound, so each one draws its own warning. For example,
		// the loss rate is a fraction: 0.5 is 50% against a 5% limit, and 5000 ms is under the 10
		// s diagnose interval.
		monitor.SetupMonitor(50, 30000, 450, 200, 100, 2f, 0.5f, 5000, 11);
		assertTrue(logs(Log.WARN).containsAll(List.of("Heartbeat interval time can't less than 100ms.",
				"Heartbeat analysis time can't less than 60000ms.", "Heartbeat timeout can't less than 500ms.",
				"Heartbeat highDelay threshold value can't less than 300ms.",
				"Heartbeat avg highDelay threshold value can't less than 150ms.",
				"Heartbeat over threshold rate value can't more than 1.0.", "Heartbeat loss rate can't more than 5.0%.",
				"Diagnose interval can't less than 10s.", "Diagnose count can't more than 10.")));
		// All values are in range. The debug lines show the rates as percentages: 0.5f prints as
		// 50.00% and 0.03f as 3.00%.
		monitor.SetupMonitor(1000, 120000, 700, 400, 250, 0.5f, 0.03f, 20000, 3);
		monitor.StartHeartbeat("127.0.0.1", 42);
		monitor.StopHeartbeat();
		// The debug lines, which are written in Chinese, pair each setting with the value now in
		// force.
		assertTrue(logs(Log.DEBUG).containsAll(List.of("心跳间隔: 1000ms", "上报间隔: 120000ms", "心跳超时: 700ms",
				"高延迟触发检测阈值: 400ms", "平均延迟触发检测阈值: 250ms", "延迟比例触发检测阈值: 50.00%", "丢包触发检测阈值: 3.00%")));
	}

	@Test
	public void heartbeatUploadsDelaysAndRoomOnStop() throws Exception {
		init();
		// The heartbeat timeout equals the 1000 ms interval, and the upload is expected to report
		// that timeout as delay_top.
		monitor.SetupMonitor(1000, 60000, 1000, 300, 200, 0.3f, 0.02f, 60000, 5);
		monitor.StartHeartbeat("127.0.0.1", 42);
		// Two cache lines mean at least two heartbeats were measured, so delay_list has two or
		// more entries when the heartbeat stops.
		waitFor(() -> logs(Log.DEBUG).stream().filter(m -> m.startsWith("HeartbeatThread current cache")).count() >= 2);
		monitor.StopHeartbeat();
		JSONObject beat = new JSONObject(awaitAccepted("\"heart_beat\"").body);
		assertEquals("127.0.0.1", beat.getString("target_ip"));
		assertEquals(1000, beat.getInt("interval"));
		assertEquals(1000, beat.getInt("delay_top"));
		assertTrue(beat.getJSONArray("delay_list").length() >= 2);
		assertTrue(beat.has("avg_delay") && beat.has("lost_rate"));
		// Stopping the heartbeat also uploads a user_query record that describes the room.
		NetMonitorServer.Upload query = awaitAccepted("user_query");
		assertEquals(TokenManager.getInstance().getAccessToken(), query.token);
		JSONObject room = new JSONObject(query.body);
		// game_num comes from StartHeartbeat's second argument, and user_id and user_name come
		// from init.
		assertEquals("42", room.getString("game_num"));
		assertEquals("role7", room.getString("user_id"));
		assertEquals("Somchai", room.getString("user_name"));
		// The expected value is the server name "Asia-1" passed to InitMonitor with "android"
		// appended.
		assertEquals("Asia-1android", room.getString("server_name"));
		assertEquals("127.0.0.1", room.getString("target_ip"));
		assertEquals(DeviceInfoManager.getInstance().getDeviceId(), room.getString("device_id"));
		assertTrue(Long.parseLong(room.getString("dur_time")) >= 0);
	}

	@Test
	public void diagnoseReachesListenerAndServer() throws Exception {
		init();
		monitor.StartDiagnose("127.0.0.1");
		// A diagnosis runs asynchronously, so the test waits for the listener before it looks for
		// the upload.
		waitFor(() -> diagnoses.size() == 1);
		String uploaded = awaitAccepted("\"diagnose\"").body;
		// The uploaded body must be exactly the listener's report as text.
		assertEquals(diagnoses.get(0).toString(), uploaded);
		JSONObject diagnose = new JSONObject(uploaded);
		assertEquals("127.0.0.1", diagnose.getString("target_ip"));
		assertEquals("role7", diagnose.getString("user_id"));
		assertEquals("s1", diagnose.getString("server_id"));
		assertEquals("google", diagnose.getString("channel"));
		assertEquals("Android", diagnose.getString("device_type"));
		assertTrue(diagnose.getDouble("net_delay") > 0);
		// The report for this local target carries no traceroute hops.
		assertEquals(0, diagnose.getJSONArray("traceroute").length());
		// A copy keeps its own hops when the report goes on to gather those of another.
		DiagnoseInfo copy = diagnoses.get(0).copy();
		// Adds a hop to the original report only, after the copy has been taken.
		diagnoses.get(0).addHop("{\"ip\":\"10.0.0.1\",\"delay\":1.0}");
		assertEquals(uploaded, copy.toString());
	}

	@Test
	public void diagnoseCutOffByDestroyReportsNothingAndTheNextRunReportsItsOwn() throws Exception {
		// On a 4G network a run pings its target only, so the cut-off run ends while the next runs.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// An LTE network type is what makes the connection count as 4G.
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		init();
		monitor.StartDiagnose("127.0.0.1");
		// Gives the first run time to start before Destory cuts it off.
		Thread.sleep(300);
		monitor.Destory();
		awaitStopped();
		init();
		monitor.StartDiagnose("127.0.0.1");
		// Exactly one report means the run that was cut off delivered none and the second run
		// delivered its own.
		waitFor(() -> diagnoses.size() == 1);
		String uploaded = awaitAccepted("\"diagnose\"").body;
		assertEquals(diagnoses.get(0).toString(), uploaded);
		assertTrue(new JSONObject(uploaded).getDouble("net_delay") > 0);
	}

	@Test
	public void heartbeatDiagnosesKeepToCountAndInterval() throws Exception {
		init();
		// Sets the diagnose interval to 10 s and the diagnose count to 2.
		monitor.SetupMonitor(1000, 60000, 1000, 300, 200, 0.3f, 0.02f, 10000, 2);
		// Refused values leave the count 2 and the interval 10 s in force.
		monitor.SetupMonitor(1000, 60000, 1000, 300, 200, 0.3f, 0.02f, 9000, -1);
		// Drives ReportManager directly, so no real heartbeat thread is needed to trigger a delay
		// report.
		ReportManager.getInstance().startHeartbeat();
		ReportManager.getInstance().reportDelay("127.0.0.1");
		waitFor(() -> diagnoses.size() == 1);
		// The second report comes within the 10 s interval, and cancelDiagnose returning false
		// shows that no diagnosis was started.
		ReportManager.getInstance().reportDelay("127.0.0.1");
		assertFalse(ReportManager.getInstance().cancelDiagnose());
		// The test expects a count of 0, unlike -1, to be taken, and expects a fresh heartbeat's
		// delay report to start no diagnosis under it.
		monitor.SetupMonitor(1000, 60000, 1000, 300, 200, 0.3f, 0.02f, 10000, 0);
		ReportManager.getInstance().startHeartbeat();
		ReportManager.getInstance().reportDelay("127.0.0.1");
		assertFalse(ReportManager.getInstance().cancelDiagnose());
	}

	@Test
	public void destroySavesPendingRecordsAndASecondRunHeartbeatsAgain() throws Exception {
		init();
		monitor.SetupMonitor(1000, 60000, 1000, 300, 200, 0.3f, 0.02f, 60000, 5);
		monitor.StartHeartbeat("127.0.0.1", 9);
		// Waits until a heartbeat is cached before the network is taken away.
		waitFor(() -> logs(Log.DEBUG).stream().anyMatch(m -> m.startsWith("HeartbeatThread current cache")));
		// Removes the active network and broadcasts the change. Idling the main looper delivers
		// the broadcast to registered receivers.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// With no network, the event thread keeps the record in its list instead of uploading it.
		waitFor(() -> logs(Log.DEBUG).stream().anyMatch(m -> m.startsWith("EventThread save info to list")));
		monitor.Destory();
		awaitStopped();
		// After Destory, no receiver of the class NetReceiver is still registered with the
		// application.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver.getClass().getSimpleName().equals("NetReceiver")));
		init();
		// The heartbeat saved during the first run is uploaded once the monitor is initialised
		// again.
		awaitAccepted("\"heart_beat\"");
		monitor.StartHeartbeat("127.0.0.1", 10);
		monitor.StopHeartbeat();
		// The room upload of the second run carries its own game number, 10.
		assertEquals("10", new JSONObject(awaitAccepted("user_query").body).getString("game_num"));
	}

	@Test
	public void deviceIdIsTheStoredUuidUntilPhonePermissionIsGranted() throws Exception {
		init();
		// Without READ_PHONE_STATE, the device id is the UUID that DeviceUtil stores.
		assertEquals(DeviceUtil.getUuid(app), DeviceInfoManager.getInstance().getDeviceId());
		// init started RequestPermissionActivity with this intent, and the test replays that
		// intent.
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
		// Gives the telephony manager a device id and grants the permission before the activity
		// asks for it.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, request).setup().get();
		String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, permissions);
		// Delivering the grant makes the manager switch to the telephony device id set above.
		activity.onRequestPermissionsResult(101, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("356938035643809", DeviceInfoManager.getInstance().getDeviceId());
	}

	@Test
	public void uploadRetriesAfterRefreshOnExpiredTokenAndAfterLoginOnInvalidToken() throws Exception {
		init();
		// Moves the current token from the server's valid set to its expired set, so the next
		// upload is refused as expired.
		String expired = TokenManager.getInstance().getAccessToken();
		NetMonitorServer.accessTokens.remove(expired);
		NetMonitorServer.expiredTokens.add(expired);
		int refreshes = NetMonitorServer.refreshes.size();
		EventManager.getInstance().postMessage(42, String.format(RECORD, "after-refresh"));
		// The retry goes out with a new token, after exactly one refresh.
		assertNotEquals(expired, awaitAccepted("after-refresh").token);
		assertEquals(refreshes + 1, NetMonitorServer.refreshes.size());
		// The record was refused once with ExpiredTokenError before the retry was accepted.
		assertEquals(List.of("ExpiredTokenError"), errors("after-refresh"));
		waitFor(() -> logs(Log.DEBUG).stream().anyMatch(m -> m.startsWith("EventThread upload HeartBeat info success") && m.contains("after-refresh")));

		// With no valid tokens left, the server reports the next token as invalid, which leads to
		// a new login instead of a refresh.
		NetMonitorServer.accessTokens.clear();
		int logins = NetMonitorServer.logins.size();
		EventManager.getInstance().postMessage(42, String.format(RECORD, "after-login"));
		String token = awaitAccepted("after-login").token;
		assertEquals(TokenManager.getInstance().getAccessToken(), token);
		assertEquals(logins + 1, NetMonitorServer.logins.size());
		assertEquals(List.of("InvalidTokenError"), errors("after-login"));
	}

	@Test
	public void loginAndUploadAnsweredWithAServerErrorAreTriedAgain() throws Exception {
		// The first server error hits the login inside init. The second is set after init, so it
		// hits the first upload.
		NetMonitorServer.serverErrors.set(1);
		init();
		NetMonitorServer.serverErrors.set(1);
		EventManager.getInstance().postMessage(42, String.format(RECORD, "server-error"));
		EventManager.getInstance().postMessage(42, String.format(RECORD, "next"));
		// The record still reaches the server, so the upload that got the server error was tried
		// again.
		awaitAccepted("server-error");
	}

	@Test
	public void uploadDropsRecordsWithParamErrors() throws Exception {
		init();
		// This record lacks device_id and timestamp, and the next one has a non-numeric timestamp.
		// Each record is expected to be refused once.
		EventManager.getInstance().postMessage(42, "{\"log_type\":\"heart_beat\",\"target_ip\":\"no-device\"}");
		EventManager.getInstance().postMessage(42, "{\"device_id\":\"d1\",\"log_type\":\"heart_beat\",\"timestamp\":\"now\",\"target_ip\":\"bad-time\"}");
		EventManager.getInstance().postMessage(42, String.format(RECORD, "good"));
		awaitAccepted("good");
		// Gives any retry of the bad records time to arrive before the errors are counted. A
		// single error each shows that the records were dropped, not resent.
		Thread.sleep(300);
		assertEquals(List.of("MissingParamsError"), errors("no-device"));
		assertEquals(List.of("ParamsTypeError"), errors("bad-time"));
	}

	/** InitMonitor as the game calls it, then waits for the new token. */
	private void init() throws Exception {
		// The token before init may be null. String.valueOf turns it into "null" so the comparison
		// still works.
		String token = TokenManager.getInstance().getAccessToken();
		monitor.InitMonitor(true, "fps-app", "role7", "Somchai", "s1", "Asia-1", "google");
		// Waits until the token is ready and differs from the old one, so the test knows the login
		// of this call has finished.
		waitFor(() -> MonitorController.getInstance().getTokenReady()
				&& !String.valueOf(token).equals(TokenManager.getInstance().getAccessToken()));
	}

	/** Waits until the monitor's event and heartbeat threads have ended. */
	private static void awaitStopped() throws InterruptedException {
		// Matches the monitor's threads by their names.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("EventHandlerThread") || t.getName().equals("HeartbeatThread")));
	}

	/** The first upload of this test that the server stored and whose body holds part. */
	private NetMonitorServer.Upload awaitAccepted(String part) throws InterruptedException {
		// A body that contains the marker but carries an error is skipped, so only uploads the
		// server accepted count.
		waitFor(() -> uploads().anyMatch(u -> u.error == null && u.body.contains(part)));
		return uploads().filter(u -> u.error == null && u.body.contains(part)).findFirst().get();
	}

	private List<String> errors(String part) {
		// Collects, in arrival order, the errors the server returned for uploads whose body holds
		// the marker.
		return uploads().filter(u -> u.error != null && u.body.contains(part)).map(u -> u.error).collect(Collectors.toList());
	}

	private Stream<NetMonitorServer.Upload> uploads() {
		return NetMonitorServer.uploads.stream().skip(firstUpload);
	}

	private static List<String> logs(int level) {
		// Only messages with the NetMonitor tag and the given level, as ShadowLog recorded them.
		return ShadowLog.getLogsForTag("NetMonitor").stream().filter(l -> l.type == level)
				.map(l -> l.msg).collect(Collectors.toList());
	}
}
