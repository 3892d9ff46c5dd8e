/*
 * Plain holder for one banner's nine fields. Each is kept as the string it was given, with no
 * parsing or checks, and the constructor copies its arguments into the public fields in the same
 * order.
 */
package th.zenbeno.loginsdk;

/**
 * One banner of the login screen's carousel, as the banner list sends it.
 */
public class BannerInfo {
	public String strBannerId;
	public String strGameId;
	public String strActionType;
	public String strCheckPackage;
	public String strPackageName;
	public String strPackageUrl;
	public String strImageUrl;
	public String strPosition;
	public String strAnim;

	public BannerInfo(String bannerId, String gameId, String actionType, String checkPackage, String packageName, String packageUrl, String imageUrl, String position, String anim) {
		this.strBannerId = bannerId;
		this.strGameId = gameId;
		this.strActionType = actionType;
		this.strCheckPackage = checkPackage;
		this.strPackageName = packageName;
		this.strPackageUrl = packageUrl;
		this.strImageUrl = imageUrl;
		this.strPosition = position;
		this.strAnim = anim;
	}
}
