// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): one conference member heard speaking, with the volume heard.
package com.mi.mimsgsdk.voip;

public class Speaker {
	private final String uid;
	private final int volume;

	public Speaker(String uid, int volume) {
		this.uid = uid;
		this.volume = volume;
	}

	public String getSpeakerUid() {
		return uid;
	}

	public int getVolume() {
		return volume;
	}
}
