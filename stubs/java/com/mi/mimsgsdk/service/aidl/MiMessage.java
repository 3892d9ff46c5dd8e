// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): one chat message.
package com.mi.mimsgsdk.service.aidl;

import com.mi.mimsgsdk.message.MiMsgBody;

public class MiMessage {
	public long msgId;
	public long msgSeq;
	public int sendTime;
	public String from;
	public String to;
	public int bodyType;
	public MiMsgBody body;
}
