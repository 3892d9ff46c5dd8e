/*
 * Holds one top-up option's id, name, image URL and target URL, plus the bCheck flag that
 * TopupAdapter sets so only one entry is true.
 */
package th.zenbeno.loginsdk;

public class TopupInfo {
	
	public String strTopupId;
	public String strTopupName;
	public String strTopupImage;
	public String strTopupUrl;
	public boolean bCheck;
	
	public TopupInfo(String strTopupId, String strTopupName, String strTopupImage, String strTopupUrl, boolean bCheck) {
		this.strTopupId = strTopupId;
		this.strTopupName = strTopupName;
		this.strTopupImage = strTopupImage;
		this.strTopupUrl = strTopupUrl;
		this.bCheck = bCheck;
	}
}
