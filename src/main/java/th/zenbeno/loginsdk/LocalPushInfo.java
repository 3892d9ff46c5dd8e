/*
 * Holds a title and a message string, set by the constructor.
 */
package th.zenbeno.loginsdk;

public class LocalPushInfo {
	
	public String strTitle;
	public String strMessage;
	
	public LocalPushInfo(String strTitle, String strMessage) {
		this.strTitle = strTitle;
		this.strMessage = strMessage;
	}
}
