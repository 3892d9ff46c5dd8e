// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): conference (VoIP) callbacks.
package com.mi.mimsgsdk.voip;

import android.os.Message;

import com.mi.mimsgsdk.service.aidl.RetValue;

import java.util.List;

public interface MiEngineCallback {
	void onJoinRes(Message message);

	void onAudioRouteChanged(int route);

	void onJoinConferenceFailed(RetValue retValue);

	void onSpeakers(List<Speaker> speakers);

	void onUserJoin(String uid);

	void onUserLeave(String uid);

	void onUserMute(String uid, boolean mute);

	void onWriteLog(Message message);
}
