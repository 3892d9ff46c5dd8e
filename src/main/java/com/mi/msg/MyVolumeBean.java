package com.mi.msg;

/**
 * One conference member's playback setting, filled by the engine: pan and volume (percent).
 */
public class MyVolumeBean
{
	/**
	 * uuid names the member that pan and volume apply to.
	 */
	public String uuid;
	public float pan;
	public int volume;
}
