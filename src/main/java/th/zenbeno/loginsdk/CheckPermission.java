package th.zenbeno.loginsdk;

import android.os.Build;

/**
 * Version checks used before asking for permissions at run time.
 */
public class CheckPermission {
	/**
	 * Run-time permissions exist from Android M (API 23).
	 */
	public static boolean isAndroidM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
