// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): a message body with the app's own bytes.
package com.mi.mimsgsdk.message;

public abstract class MiMsgBody {
	private byte[] content;

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}
}
