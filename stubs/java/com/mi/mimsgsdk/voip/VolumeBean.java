// Stand-in for the messaging and voice SDK (com.mi.mimsgsdk): the playback volume (percent) set for one conference member (its pan is not applied).
package com.mi.mimsgsdk.voip;

public class VolumeBean {
	public final String uid;
	public final int volume;

	public VolumeBean(String uid, float pan, int volume) {
		this.uid = uid;
		this.volume = volume;
	}
}
