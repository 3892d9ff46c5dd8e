// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): a voice message body: its file (local path, then uploaded URL) and length in ms.
package com.mi.mimsgsdk.message;

public class AudioBody extends MiMsgBody {
	private long length;
	private String url;

	public void setLength(long length) {
		this.length = length;
	}

	public long getLength() {
		return length;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
