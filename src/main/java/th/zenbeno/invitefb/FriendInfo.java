package th.zenbeno.invitefb;

/**
 * One Facebook friend in the invite grid: chosen (bCheck), invitable (bActive, false once invited).
 */
public class FriendInfo {
	public String strFriendId;
	public String strFriendName;
	public String strFriendImageUrl;
	public boolean bCheck;
	public boolean bActive;
	/**
	 * bAnimation is not set by the constructor and starts as false.
	 */
	public boolean bAnimation;

	public FriendInfo(String strFriendId, String strFriendName, String strFriendImageUrl, boolean bCheck, boolean bActive) {
		this.strFriendId = strFriendId;
		this.strFriendName = strFriendName;
		this.strFriendImageUrl = strFriendImageUrl;
		this.bCheck = bCheck;
		this.bActive = bActive;
	}
}
