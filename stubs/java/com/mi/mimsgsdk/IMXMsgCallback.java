// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): login, message and upload callbacks.
package com.mi.mimsgsdk;

import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.video.VideoBody;

import java.util.List;

public interface IMXMsgCallback {
	void onDownloadMediaFileResponse(int requestId, RetValue retValue);

	/** 4 is logged in. */
	void onConnectionStateChanged(int state);

	void onDataSendResponse(int channel, RetValue retValue, MiMessage message);

	void onInitResult(RetValue retValue);

	boolean onReceiveMessage(int channel, MiMessage message);

	boolean onReceiveOldGroupMessage(String requestId, List<MiMessage> messages);

	boolean onReceiveOldUserMessage(List<MiMessage> messages);

	void onUploadVideoResponse(RetValue retValue, VideoBody body);

	void onUploadLogsResponse(RetValue retValue);
}
