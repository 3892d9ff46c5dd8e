package th.zenbeno.invitefb;

/**
 * One reward item of a gift tier, as the gift list gives it.
 */
public class GiftRewardInfo {
	public String strItemId;
	public String strItemName;
	/**
	 * The quantity is kept as text, as the list gives it. Parse it before doing any arithmetic.
	 */
	public String strItemQty;
	public String strItemPicturePath;

	public GiftRewardInfo(String strItemId, String strItemName, String strItemQty, String strItemPicturePath) {
		this.strItemId = strItemId;
		this.strItemName = strItemName;
		this.strItemQty = strItemQty;
		this.strItemPicturePath = strItemPicturePath;
	}
}
