// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): a text message body.
package com.mi.mimsgsdk.message;

public class TextBody extends MiMsgBody {
	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
