/*
 * Plain holder of three strings (id, name, URI) and a boolean status, filled as given.
 */
package th.zenbeno.loginsdk;

public class NotificationSoundInfo {
	
	public String strNotiId;
	public String strNotiName;
	public String strNotiUri;
	public boolean bStatus;
	
	public NotificationSoundInfo(String strNotiId, String strNotiName, String strNotiUri, boolean bStatus) {
		this.strNotiId = strNotiId;
		this.strNotiName = strNotiName;
		this.strNotiUri = strNotiUri;
		this.bStatus = bStatus;
	}
}
