// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): voice clip recording and playback callbacks.
package com.mi.mimsgsdk;

public interface AudioRecordListener {
	void onRecordStart();

	void onEndingRecord();

	void onRmsChanged(int rms);

	void onRecordFinished(String localPath, long lengthMs);

	void onRecordFailed();

	void onRecordInitializationSucceed();

	void onRecordInitializationFailed();

	void onRecordInitializationCancelled();

	void onPlayBegin(String path);

	void onPlayEnd(String path, boolean completed);

	void onAudioCoderInitializationFailed();
}
