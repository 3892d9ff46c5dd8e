// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): the playback volume (percent) and pan set for one conference member.
package com.mi.mimsgsdk.voip;

public class VolumeBean {
	public final String uid;
	public final float pan;
	public final int volume;

	public VolumeBean(String uid, float pan, int volume) {
		this.uid = uid;
		this.pan = pan;
		this.volume = volume;
	}
}
