/*
 * Holds process-wide values for the invite screens as static fields and adds two small display
 * helpers and a log wrapper. The fields are key names, gift reward identifiers, language and
 * rotation codes, and mutable URL and mode strings. Those mutable strings start empty or false and
 * are public and non-final, so any code in the process can set them and every reader sees the same
 * value. Nothing here ties the URL or mode fields to the key constants; the link between them is
 * left to callers.
 */
package th.zenbeno.invitefb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

public class ConstsInvite {
	/**
	 * This path is built once, when the class is first loaded, from the external storage root plus
	 * a fixed subpath, and it is not refreshed later.
	 */
	public static String CATCH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/th.zenbeno.loginsdk";
	/**
	 * bIntent and bAnimation are plain static flags that start false.
	 */
	public static boolean bIntent = false;
	public static final String KEY_URL_FACEBOOK_FANPAGE   = "KEY_URL_FACEBOOK_FANPAGE";
	public static final String KEY_URL_SEND_INVITE_FRIEND = "KEY_URL_SEND_INVITE_FRIEND";
	public static final String KEY_URL_GET_FRIEND_AMOUNT  = "KEY_URL_GET_FRIEND_AMOUNT";
	public static final String KEY_URL_GIFT_REWARD        = "KEY_URL_GIFT_REWARD";
	public static final String KEY_URL_GET_REWARD         = "KEY_URL_GET_REWARD";
	public static final String KEY_LANGUAGE               = "language";
	public static final String KEY_GAME_ID                = "game_id";
	public static final String KEY_COUNTRY                = "country";
	public static final String KEY_INVITE_MESSAGE         = "KEY_INVITE_MESSAGE";
	public static final String KEY_ROTATION               = "rotation";
	public static final String KEY_INVITE_USER_ID         = "invite_user_id";
	
	/**
	 * Each gift identifier is "gift_" followed by a number, for example GIFT_REWARD_50 is
	 * "gift_50".
	 */
	public static final String GIFT_REWARD_5   = "gift_5";
	public static final String GIFT_REWARD_20  = "gift_20";
	public static final String GIFT_REWARD_50  = "gift_50";
	public static final String GIFT_REWARD_100 = "gift_100";
	public static final String GIFT_REWARD_150 = "gift_150";
	public static final String GIFT_REWARD_200 = "gift_200";
	/**
	 * The URL fields start empty and stay empty until some code assigns them.
	 */
	public static String LINK_FACEBOOK = "";
	public static String URL_SEND_INVITE_FRIEND = "";
	public static String URL_GET_FRIEND_AMOUNT = "";
	public static String URL_GET_GIFT_REWARD = "";
	public static String URL_GET_REWARD = "";
	public static boolean bAnimation = false;
	public static String TH = "TH";
	public static String EN = "EN";
	public static String ID = "ID";
	public static String TC = "TC";
	public static String SC = "SC";
	/**
	 * strSetLanguage and strSetRotation start empty, and nothing here checks them against the code
	 * constants above.
	 */
	public static String strSetLanguage = "";
	public static String ROTATE_PORTRAIT = "ROTATE_PORTRAIT";
	public static String ROTATE_LANDSCAPE = "ROTATE_LANDSCAPE";
	public static String strSetRotation = "";
	
	public static int getDisplayWidth(Activity mActivity)
	{
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		// getMetrics fills the struct from the activity's default display, so the width is in
		// pixels and follows the current orientation.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics.widthPixels;
	}

	public static boolean isTablet(Context context) {
		// This masks the size bits of screenLayout and compares them with LARGE, so large and
		// xlarge screens count as tablets while small and normal ones do not.
		boolean isLargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (isLargeScreen) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every message is logged at error level, whatever its content.
	 */
	public static void debug(String strTag, String strMessage){
		Log.e(strTag, strMessage);
	}
}
