/*
 * Tests MiMsgAdapter's engine-facing calls against the local game and message servers. Each test
 * ends any earlier adapter, installs a new one, clears the log and builds GameActivity. Results
 * are read as the native callback lines that engine() and awaitEngine return. login() has to come
 * before sends, recording, conferences and log uploads, and it waits for the logged-in connection
 * state. For the conference test, report() and awaitReport() drive the main looper in steps of 300
 * ms so that the live speaker levels can be read.
 */
package com.mi.msg;

import static com.evrivel.ue4.Steps.awaitEngine;
import static com.evrivel.ue4.Steps.engine;
import static com.evrivel.ue4.Steps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrivel.server.GameServer;
import com.evrivel.server.GameServerRunner;
import com.evrivel.server.MiMsgServer;
import com.evrivel.ue4.GameActivity;
import com.mi.mimsgsdk.service.aidl.RetValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(GameServerRunner.class)
public class MiMsgAdapterTest {
	private ActivityController<GameActivity> game;
	private MiMsgAdapter adapter;

	@Before
	public void startGame() throws Exception {
		GameServer.start();
		// Ends any adapter left from an earlier test before the new one is installed and the game
		// creates its channels.
		MiMsgAdapter.onDestroy();
		MiMsgAdapter.miMsgAdapter = new MiMsgAdapter();
		ShadowLog.clear();
		game = Robolectric.buildActivity(GameActivity.class).setup();
		adapter = MiMsgAdapter.miMsgAdapter;
	}

	private void login(MiMsgAdapter user, String uid) throws InterruptedException {
		user.AndroidThunkJava_MiMsgInitSDK(uid, "skey", "100000002", "token", "pid");
		// Blocks until the engine gets the connection state line that login is expected to
		// produce.
		awaitEngine("nativeOnConnectionStateChanged(4)");
	}

	@Test
	public void createAndInitLogInAlsoWhenTheGameIsCreatedAgain() throws Exception {
		// Creating the game activity already tells the engine about the global adapter.
		assertTrue(engine().contains("nativeSetGlobalMiMsg()"));
		login(adapter, "alice");
		// The login channel's init callback comes first, as GameActivity creates the channels first.
		assertEquals(Arrays.asList("onInitSuccess(200, Succes., )", "nativeSetGlobalMiMsg()", "nativeOnInitResult(0, ok)", "nativeOnConnectionStateChanged(4)"), engine());

		// The game's activity is destroyed and created again while the process lives on.
		game.pause().stop().destroy();
		// Ends the old adapter as the process would when the activity dies, and clears the log so
		// the second check sees only the new activity's lines.
		MiMsgAdapter.onDestroy();
		ShadowLog.clear();
		Robolectric.buildActivity(GameActivity.class).setup();
		assertTrue(engine().contains("nativeSetGlobalMiMsg()"));
		login(MiMsgAdapter.miMsgAdapter, "alice");
	}

	@Test
	public void sendsAreRefusedBeforeLoginAndAnsweredAfter() throws Exception {
		File clip = new File(game.get().getCacheDir(), "clip.wav");
		Files.write(clip.toPath(), new byte[] {1, 2, 3});
		// Both sends are refused while no user is logged in.
		assertFalse(adapter.AndroidThunkJava_MiMsgSendTextMessage("bob", "hello", MiMsgAdapter.CHANNEL_USER, 7, null));
		assertFalse(adapter.AndroidThunkJava_MiMsgSendAudioMessage(clip.getPath(), 1500, "bob", MiMsgAdapter.CHANNEL_USER, 8, null));
		login(adapter, "alice");

		assertTrue(adapter.AndroidThunkJava_MiMsgSendTextMessage("bob", "hello", MiMsgAdapter.CHANNEL_ROOM, 7, null));
		// A room text send with id 7 is answered as message type 1 with its text.
		awaitEngine("nativeOnDataSendResponse(0, 1, 7, hello)");
		assertTrue(adapter.AndroidThunkJava_MiMsgSendAudioMessage(clip.getPath(), 1500, "bob", MiMsgAdapter.CHANNEL_USER, 8, null));
		// An audio send is answered as type 2 with the URL of the uploaded clip, and the server
		// holds the same three bytes under that URL.
		String url = awaitEngine("nativeOnDataSendResponse(0, 2, 8, ").replaceAll(".*, (.*)\\)", "$1");
		assertArrayEquals(new byte[] {1, 2, 3}, MiMsgServer.files.get(url));
	}

	@Test
	public void messageToUserLoggedInHereIsReceived() throws Exception {
		login(adapter, "alice");
		// Sends to the logged-in user, so the same client receives the message back, along with
		// the tag bytes.
		adapter.AndroidThunkJava_MiMsgSendTextMessage("alice", "hi me", MiMsgAdapter.CHANNEL_USER, 9, "tag".getBytes(StandardCharsets.UTF_8));
		String line = awaitEngine("nativeOnReceiveMessage(");
		assertTrue(line, line.matches("nativeOnReceiveMessage\\(1, 9, \\d+, \\d+, alice, alice, hi me, 0, 1, 746167\\)"));
	}

	@Test
	public void recordsAndPlaysVoiceClips() throws Exception {
		login(adapter, "alice");
		adapter.AndroidThunkJava_MiMsgStartRecord();
		awaitEngine("nativeOnRecordStart()");
		// Records for about 300 ms, which is enough for the 200 ms minimum checked below.
		Thread.sleep(300);
		adapter.AndroidThunkJava_MiMsgStopRecord();
		String line = awaitEngine("nativeOnRecordFinished(");
		// The line holds the clip path and its length in milliseconds, and each regex takes one of
		// the two.
		String path = line.replaceAll("nativeOnRecordFinished\\((.*), (\\d+)\\)", "$1");
		long ms = Long.parseLong(line.replaceAll(".*, (\\d+)\\)", "$1"));
		// The file must be 44 bytes plus 16 per recorded millisecond. For example, 300 ms gives 44
		// + 4800 = 4844 bytes.
		assertTrue(line, ms >= 200 && new File(path).length() == 44 + ms * 16);
		assertTrue(engine().containsAll(Arrays.asList("nativeOnRecordInitializationSucceed()", "nativeOnEndingRecord()")));
		assertTrue(engine().contains("nativeOnRmsChanged(0)"));

		adapter.AndroidThunkJava_MiMsgPlayVoice(path);
		// A clip played to its end reports true.
		awaitEngine("nativeOnPlayEnd(" + path + ", true)");
		// Clears the log so engine().get(0) is the begin line of the second play.
		ShadowLog.clear();
		adapter.AndroidThunkJava_MiMsgPlayVoice(path);
		adapter.AndroidThunkJava_StopPlayVoice();
		// A play stopped early reports false.
		awaitEngine("nativeOnPlayEnd(" + path + ", false)");
		assertEquals("nativeOnPlayBegin(" + path + ")", engine().get(0));
	}

	@Test
	public void conferenceReportsJoinsAndSpeakersAndResumeReappliesTheMic() throws Exception {
		// A steady tone at half of full scale: mic level 50.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 16384);
				return sizeInShorts;
			}
		});
		login(adapter, "alice");
		// bob on a second client in this process
		MiMsgAdapter.miMsgAdapter = new MiMsgAdapter();
		MiMsgAdapter.CreateMiMsg(game.get());
		MiMsgAdapter bob = MiMsgAdapter.miMsgAdapter;
		MiMsgAdapter.miMsgAdapter = adapter;
		ShadowLog.clear();
		login(bob, "bob");
		// bob joins with his mic open, and alice with hers closed.
		bob.AndroidThunkJava_MiMsgJoinConference("42", "bob", true, true, 1);
		adapter.AndroidThunkJava_MiMsgJoinConference("42", "alice", true, false, 1);
		awaitEngine("nativeOnJoinConferenceRes(success)");
		awaitEngine("nativeOnUserJoin(alice)");
		awaitEngine("nativeOnUserJoin(bob)");

		// alice joined with her mic closed: she hears bob, at his level
		List<String> report = awaitReport("nativeOnSpeakers(bob, 50)");
		assertFalse(report.toString(), report.toString().contains("(alice, "));
		adapter.AndroidThunkJava_MiMsgOpenMic();
		// The test expects bob's level of 50 to be halved by the playback volume of 50 to 25, with
		// his own user volume at 100.
		adapter.AndroidThunkJava_MiMsgAdjustPlaybackSignalVolume(50);
		MyVolumeBean volume = new MyVolumeBean();
		volume.uuid = "bob";
		volume.volume = 100;
		adapter.AndroidThunkJava_MiMsgAdjustUsersVolume(new MyVolumeBean[] {volume});
		assertTrue(awaitReport("nativeOnSpeakers(alice, 50)").contains("nativeOnSpeakers(bob, 25)"));
		// Once bob is muted, his line no longer appears in the speaker report.
		adapter.AndroidThunkJava_MiMsgMuteUser("bob", true);
		assertFalse(report().contains("nativeOnSpeakers(bob, 25)"));

		// With the game stopped, alice's mic reports nothing, and resuming the game brings her
		// level back.
		game.pause().stop();
		assertFalse(report().contains("nativeOnSpeakers(alice, 50)"));
		game.restart().resume();
		awaitReport("nativeOnSpeakers(alice, 50)");
		adapter.AndroidThunkJava_MiMsgLeaveConference();
		bob.AndroidThunkJava_MiMsgLeaveConference();
		// Removes the tone source so later tests do not record it.
		ShadowAudioRecord.clearSource();
	}

	/** What the engine receives up to the next speaker report. */
	private static List<String> report() {
		// Clears the log, then runs the main looper for 300 ms, so the lines returned are only
		// those from that period.
		ShadowLog.clear();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return engine();
	}

	/** The first speaker report with that line (the mics' levels come in real time). */
	private static List<String> awaitReport(String line) throws InterruptedException {
		// Polls every 50 ms for up to 10 s, because the levels are measured in real time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			List<String> report = report();
			if (report.contains(line)) {
				return report;
			}
		}
		fail("no speaker report with " + line);
		// Never reached, since fail throws first.
		return null;
	}

	@Test
	public void uploadsLogs() throws Exception {
		login(adapter, "alice");
		adapter.AndroidThunkJava_UploadLogs("alice");
		String url = awaitEngine("nativeOnUploadLogResponse(0, ").replaceAll(".*, (.*)\\)", "$1");
		// The log file is stored under logs/th.zenbeno.loginsdk, named after the user, and holds
		// the line for alice's init.
		assertTrue(url, url.endsWith("/logs/th.zenbeno.loginsdk/alice.log"));
		assertTrue(new String(MiMsgServer.files.get(url), StandardCharsets.UTF_8).contains("init alice"));
	}

	@Test
	public void uploadImageAnswersWithTheStoredFilesUrl() throws Exception {
		File image = new File(game.get().getCacheDir(), "shot.jpg");
		Files.write(image.toPath(), new byte[] {9, 8, 7});
		AtomicReference<RetValue> answer = new AtomicReference<>();
		// UploadImage returns true when the upload starts, and the answer comes later through the
		// callback.
		assertTrue(MiMsgAdapter.UploadImage(image.getPath(), answer::set));
		waitFor(() -> answer.get() != null);
		assertEquals(0, answer.get().retCode);
		// A zero retCode means success, and retMsg is the URL under which the server stored the
		// image's bytes.
		assertArrayEquals(new byte[] {9, 8, 7}, MiMsgServer.files.get(answer.get().retMsg));
	}
}
