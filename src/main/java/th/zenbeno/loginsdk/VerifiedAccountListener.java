package th.zenbeno.loginsdk;

/**
 * Holds the listener of VerifiedAccountDialog in a static field, as LoginSDKListener does for the
 * other screens.
 */
public class VerifiedAccountListener {
	/**
	 * Holds one listener at a time; setting another replaces it.
	 */
	public static VerifiedListener mVerifiedListener = null;

	public interface VerifiedListener {
		public void onSuccessListener(String strSuc);
		public void onFailedListener(String strFail);
	}
}
