// Stand-in for the messaging and voice SDK's manager (com.mi.mimsgsdk): does the client-side
// bookkeeping in process. Users logged in in this process receive each other's user messages;
// files (images, voice clips, logs) go to the game server stand-in's upload endpoint, which answers
// with their URL; voice clips are recorded from the microphone (AudioRecord) as WAV files and played
// through AudioTrack; conferences and their members are kept in process. Callbacks arrive on the
// main thread.
package com.mi.mimsgsdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrivel.server.GameServer;
import com.mi.mimsgsdk.callback.UploadImageCallback;
import com.mi.mimsgsdk.message.AudioBody;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.voip.MiEngineCallback;
import com.mi.mimsgsdk.voip.Speaker;
import com.mi.mimsgsdk.voip.VolumeBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class MsgSdkManager {
	private static final int LOGGED_IN = 4;
	private static final int CHANNEL_USER = 1, CHANNEL_ROOM = 2, CHANNEL_GROUP = 3;
	private static final int UPLOAD_TIMEOUT = 30000;
	/** Voice: 16-bit mono PCM at this rate, read and written 100 ms at a time. */
	private static final int RATE = 8000;
	private static final String UPLOAD_URL = GameServer.BASE_URL + "/mimsg/upload";

	/** Users logged in in this process, by uid: the receivers of user messages. */
	private static final Map<String, MsgSdkManager> online = new ConcurrentHashMap<>();
	/** Members of each conference, by conference id. */
	private static final Map<Long, Set<MsgSdkManager>> conferences = new ConcurrentHashMap<>();
	private static final AtomicLong lastSeq = new AtomicLong();

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final StringBuffer log = new StringBuffer();
	private AudioRecordListener audioListener;
	private MiEngineCallback engineCallback;
	private IMXMsgCallback msgCallback;
	private volatile String uid;

	private volatile boolean recording;
	private volatile Object playing;
	private Thread capture;
	private volatile int micLevel;

	private volatile Long conferenceId;
	private volatile boolean micOpen, audioOn;
	private int indicationMs;
	private final Runnable speakerReport = this::reportSpeakers;
	private final Set<String> mutedUsers = ConcurrentHashMap.newKeySet();
	private final Map<String, Integer> userVolumes = new ConcurrentHashMap<>();
	private volatile int playbackVolume = 100;

	public MsgSdkManager(Context context) {
		this.context = context;
	}

	public void audioMsgSdkInit(Context context, AudioRecordListener listener) {
		audioListener = listener;
	}

	public void voipMsgSdkInit(MiEngineCallback callback, Context context) {
		engineCallback = callback;
	}

	/** Logs in as uid (all that the stand-in needs): reports the result, then state 4. */
	public void init(String uid, String pSkey, String appId, String b2Token, String pId, final IMXMsgCallback callback) {
		log("init " + uid + " app " + appId);
		msgCallback = callback;
		if (this.uid != null) {
			online.remove(this.uid, this);
		}
		if (uid == null || uid.isEmpty()) {
			this.uid = null;
			post(() -> callback.onInitResult(new RetValue(-1, "no user id")));
			return;
		}
		this.uid = uid;
		online.put(uid, this);
		post(() -> {
			callback.onInitResult(new RetValue(0, "ok"));
			callback.onConnectionStateChanged(LOGGED_IN);
		});
	}

	/**
	 * Sends on the worker thread: a voice clip's file is uploaded first and its URL sent in place of
	 * the local path; a user message reaches the user logged in as its "to". Then the send response.
	 */
	public void sendMessage(final int channel, final MiMessage message, final int timeoutMs) {
		worker.execute(() -> {
			RetValue ret = new RetValue(0, "ok");
			if (message.body instanceof AudioBody) {
				AudioBody audio = (AudioBody) message.body;
				ret = upload(new File(audio.getUrl()), timeoutMs);
				if (ret.retCode == 0) {
					audio.setUrl(ret.retMsg);
				}
			}
			if (ret.retCode == 0) {
				message.msgSeq = lastSeq.incrementAndGet();
				final MsgSdkManager receiver = channel == CHANNEL_USER ? online.get(message.to) : null;
				if (receiver != null) {
					post(() -> receiver.msgCallback.onReceiveMessage(channel, message));
				}
			}
			log("send " + message.msgId + " on " + channel + " to " + message.to + ": " + ret.retCode);
			final RetValue result = ret;
			post(() -> msgCallback.onDataSendResponse(channel, result, message));
		});
	}

	public void sendAudioMessage(int channel, MiMessage message, int timeoutMs) {
		sendMessage(channel, message, timeoutMs);
	}

	public boolean sendUserMessage(MiMessage message, int timeoutMs) {
		sendMessage(CHANNEL_USER, message, timeoutMs);
		return true;
	}

	public boolean sendRoomMessage(MiMessage message, int timeoutMs) {
		sendMessage(CHANNEL_ROOM, message, timeoutMs);
		return true;
	}

	public boolean sendGroupMessage(MiMessage message, int timeoutMs) {
		sendMessage(CHANNEL_GROUP, message, timeoutMs);
		return true;
	}

	/** False when there is no such file; else uploads it and answers with retCode 0 and its URL. */
	public boolean uploadImage(final String path, final UploadImageCallback callback) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		worker.execute(() -> {
			final RetValue ret = upload(new File(path), UPLOAD_TIMEOUT);
			post(() -> callback.onResponse(ret));
		});
		return true;
	}

	/** Uploads this manager's log as dir/uid.log; the answer carries its URL. */
	public void uploadLogs(final String dir, int type, int days, boolean all, final String uid) {
		worker.execute(() -> {
			final RetValue ret = upload(dir + "/" + uid + ".log", log.toString().getBytes(StandardCharsets.UTF_8), UPLOAD_TIMEOUT);
			post(() -> msgCallback.onUploadLogsResponse(ret));
		});
	}

	public void destroy() {
		exitConference();
		recording = false;
		playing = null;
		if (uid != null) {
			online.remove(uid, this);
		}
		worker.shutdown();
	}

	public void startRecord() {
		if (!recording) {
			recording = true;
			updateCapture();
		}
	}

	public void stopRecord() {
		recording = false;
	}

	/** Plays a voice clip (a local path or a URL) on its own thread; a new play stops the last one. */
	public void playVoiceWithUrl(final String url) {
		final Object token = new Object();
		playing = token;
		new Thread(() -> play(url, token), "MsgSdk play").start();
	}

	public void stopPlayVoice() {
		playing = null;
	}

	/** Joins: this member and those already in hear of each other; the mic and audio start open. */
	public void enterConference(final long id, int type) {
		if (uid == null) {
			post(() -> engineCallback.onJoinConferenceFailed(new RetValue(-1, "not logged in")));
			return;
		}
		exitConference();
		log("enter conference " + id);
		Set<MsgSdkManager> members = conferences.computeIfAbsent(id, key -> ConcurrentHashMap.newKeySet());
		members.add(this);
		conferenceId = id;
		micOpen = true;
		audioOn = true;
		post(() -> engineCallback.onJoinRes(Message.obtain(null, 0, id)));
		for (final MsgSdkManager member : members) {
			post(() -> engineCallback.onUserJoin(member.uid));
			if (member != this) {
				post(() -> member.engineCallback.onUserJoin(uid));
			}
		}
		updateCapture();
	}

	public void exitConference() {
		Long id = conferenceId;
		if (id == null) {
			return;
		}
		log("exit conference " + id);
		Set<MsgSdkManager> members = conferences.get(id);
		members.remove(this);
		if (members.isEmpty()) {
			conferences.remove(id);
		}
		conferenceId = null;
		final String me = uid;
		post(() -> engineCallback.onUserLeave(me));
		for (final MsgSdkManager member : members) {
			post(() -> member.engineCallback.onUserLeave(me));
		}
	}

	/** Reports the speakers every intervalMs while in a conference. */
	public void enableAudioVolumeIndication(int intervalMs, int smooth) {
		indicationMs = intervalMs;
		main.removeCallbacks(speakerReport);
		main.postDelayed(speakerReport, intervalMs);
	}

	public void openMic() {
		micOpen = true;
		updateCapture();
	}

	public void closeMic() {
		micOpen = false;
	}

	public void startAudio() {
		audioOn = true;
	}

	public void stopAudio() {
		audioOn = false;
	}

	public void muteUser(String uid, boolean mute) {
		if (mute) {
			mutedUsers.add(uid);
		} else {
			mutedUsers.remove(uid);
		}
	}

	/** Percent of the heard volume, 100 as received. */
	public void adjustPlaybackSignalVolume(int volume) {
		playbackVolume = volume;
	}

	public void adjustUsersVolume(Set<VolumeBean> volumes) {
		for (VolumeBean volume : volumes) {
			userVolumes.put(volume.uid, volume.volume);
		}
	}

	/**
	 * The members heard speaking: this one while its mic is open, at its mic level; the others with
	 * an open mic while audio plays and they are not muted, at their level scaled by the volumes set.
	 */
	private void reportSpeakers() {
		Long id = conferenceId;
		Set<MsgSdkManager> members = id == null ? null : conferences.get(id);
		if (members == null) {
			return;
		}
		List<Speaker> speakers = new ArrayList<>();
		for (MsgSdkManager member : members) {
			if (member == this && micOpen) {
				speakers.add(new Speaker(uid, micLevel));
			} else if (member != this && member.micOpen && audioOn && !mutedUsers.contains(member.uid)) {
				Integer userVolume = userVolumes.get(member.uid);
				speakers.add(new Speaker(member.uid, member.micLevel * playbackVolume / 100 * (userVolume == null ? 100 : userVolume) / 100));
			}
		}
		engineCallback.onSpeakers(speakers);
		main.postDelayed(speakerReport, indicationMs);
	}

	private synchronized void updateCapture() {
		if (capture == null && (recording || conferenceId != null && micOpen)) {
			capture = new Thread(this::capture, "MsgSdk capture");
			capture.start();
		}
	}

	/**
	 * Reads the microphone while a clip records or the mic is open in a conference: keeps its level
	 * (0-100) and writes each clip to a WAV file in the cache folder.
	 */
	private void capture() {
		short[] buffer = new short[RATE / 10];
		AudioRecord input = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(buffer.length * 2,
				AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		if (input.getState() != AudioRecord.STATE_INITIALIZED) {
			synchronized (this) {
				capture = null;
			}
			if (recording) {
				recording = false;
				post(() -> audioListener.onRecordInitializationFailed());
			}
			input.release();
			return;
		}
		input.startRecording();
		RandomAccessFile clip = null;
		File clipFile = null;
		long clipSamples = 0, read = 0, start = System.nanoTime();
		try {
			while (true) {
				boolean record, more;
				synchronized (this) {
					record = recording;
					more = record || conferenceId != null && micOpen;
					if (!more) {
						capture = null;
					}
				}
				if (record && clip == null) {
					clipFile = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
					clip = new RandomAccessFile(clipFile, "rw");
					clip.setLength(0);
					clip.write(new byte[44]);
					clipSamples = 0;
					post(() -> {
						audioListener.onRecordInitializationSucceed();
						audioListener.onRecordStart();
					});
				} else if (!record && clip != null) {
					clip.seek(0);
					clip.write(wavHeader(clipSamples));
					clip.close();
					clip = null;
					final String path = clipFile.getPath();
					final long ms = clipSamples * 1000 / RATE;
					post(() -> {
						audioListener.onEndingRecord();
						if (ms > 0) {
							audioListener.onRecordFinished(path, ms);
						} else {
							audioListener.onRecordFailed();
						}
					});
				}
				if (!more) {
					break;
				}
				pace(start, read);
				read += buffer.length;
				int n = input.read(buffer, 0, buffer.length);
				if (n > 0) {
					long sum = 0;
					for (int i = 0; i < n; i++) {
						sum += buffer[i] * buffer[i];
					}
					final int level = (int) (Math.sqrt(sum / n) * 100 / 32768);
					micLevel = level;
					if (clip != null) {
						ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
						bytes.asShortBuffer().put(buffer, 0, n);
						clip.write(bytes.array());
						clipSamples += n;
						post(() -> audioListener.onRmsChanged(level));
					}
				}
			}
		} catch (IOException | InterruptedException e) {
			synchronized (this) {
				capture = null;
				recording = false;
			}
			post(() -> audioListener.onRecordFailed());
		} finally {
			input.stop();
			input.release();
		}
	}

	/** Plays a WAV clip of this SDK's format; reports whether it played to its end. */
	private void play(final String url, Object token) {
		post(() -> audioListener.onPlayBegin(url));
		boolean completed = false;
		AudioTrack output = null;
		try (InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url)) {
			byte[] clip = in.readAllBytes();
			output = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, RATE / 5, AudioTrack.MODE_STREAM);
			output.play();
			long start = System.nanoTime();
			int offset = 44;
			while (playing == token && offset < clip.length) {
				pace(start, (offset - 44) / 2);
				int n = Math.min(RATE / 5, clip.length - offset);
				output.write(clip, offset, n);
				offset += n;
			}
			completed = offset >= clip.length;
		} catch (IOException | InterruptedException e) {
			log("play " + url + ": " + e);
		} finally {
			if (output != null) {
				output.release();
			}
		}
		final boolean ended = completed;
		post(() -> audioListener.onPlayEnd(url, ended));
	}

	/** Waits until that many samples are due since start, as a device's audio input and output block. */
	private static void pace(long start, long samples) throws InterruptedException {
		while (samples * 1000000000L / RATE > System.nanoTime() - start) {
			Thread.sleep(10);
		}
	}

	private static byte[] wavHeader(long samples) {
		int size = (int) samples * 2;
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
		return header.array();
	}

	private RetValue upload(File file, int timeoutMs) {
		try {
			return upload(file.getName(), Files.readAllBytes(file.toPath()), timeoutMs);
		} catch (IOException e) {
			return new RetValue(-1, String.valueOf(e));
		}
	}

	/** Stores the bytes on the game server stand-in under name; answers with retCode 0 and their URL. */
	private RetValue upload(String name, byte[] data, int timeoutMs) {
		log("upload " + name + ", " + data.length + " bytes");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL + "?name=" + URLEncoder.encode(name, "UTF-8")).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new RetValue(connection.getResponseCode(), connection.getResponseMessage());
			}
			try (InputStream in = connection.getInputStream()) {
				return new RetValue(0, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			return new RetValue(-1, String.valueOf(e));
		}
	}

	private void log(String line) {
		log.append(System.currentTimeMillis()).append(' ').append(line).append('\n');
	}

	private void post(Runnable callback) {
		main.post(callback);
	}
}
