/*
 * Holds the SDK's shared, mutable static configuration along with device and UI helper routines.
 * setUpSystem reads a JSON document from a raw resource. setUrl then builds the list of login
 * choices and copies each named URL, id and flag from that JSON into public or protected static
 * fields. setUrl assigns fields one after another inside a single try block, so a missing key
 * stops the copy at that key and every later field keeps its previous value. The other static
 * methods stand alone, covering Base64 text, random strings, screen metrics, banner sizing,
 * directories, device identity, dialogs and resource lookup.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no per-instance state, so every caller shares one
 * copy of each setting.
 */
public class Consts {
	// KEY Parameter
	public static final String RANDOM_CODE = "1234567890";
	public static String SDK_VERSION = "SDK VERSION 4.8.2 22/01/2018 AS prod [ADD FB_SHARE_PHOTO, ICON]";
	// SETTING LANGUAGE ->TH,EN,ID,TC,SC
	public static boolean bSetLanguage = false;
	/**
	 * Paired with bSetLanguage; the codes in the comment above match the TH, EN, ID, TC and SC
	 * constants declared further down.
	 */
	public static String SET_LANGUAGE = "";
	// SETTING PAGE LOGIN
	//@formatter:off
	public static boolean bSetPage = false;
	public static int SET_PAGE = 0;
	public static int intPageSelect = 99;


	/**
	 * Both values are 60 * 1000 = 60000, which is one minute when read as milliseconds.
	 */
	public static int READ_TIME_OUT = 60 * 1000;
	public static int CONNECTION_TIME_OUT = 60 * 1000;
	protected static String KEY_FORGOT_PASSWORD_FOR_ACTIVITY = "forgot_password_url";
	protected static boolean bEnableBanner 		= false;
	protected static boolean bReturnUsernamePassword = false;
	public static String KEY_USER_ID 			= "KEY_USER_ID";
	public static String KEY_APP_VERSION 		= "KEY_APP_VERSION";
	public static String KEY_SERVER_ID 			= "KEY_SERVER_ID";
	public static String KEY_PRODUCT_ID 		= "KEY_PRODUCT_ID";
	public static String GAME_ID 				= "";
	public static String GAME_NAME 				= "";
	public static String LOGIN_SELECT_ON		= "";
	public static String NOTICES_STATUS			= "";
	
	public static String COUNTRY				= "";
	protected static String RETURN_SECRET_KEY_ERROR = "6191254";
	protected static String SECRET_KEY			= "";
	protected static String KEY_SECRET_KEY 		= "KEY_SECRET_KEY";
	protected static String KEY_THEME 			= "KEY_THEME";
	/**
	 * Starts as "default" and is overwritten by setUrl with the KEY_THEME entry from the setup
	 * JSON.
	 */
	protected static String THEME 				= "default";
	protected static String THEME_DEFAULE 		= "default";
	protected static String THEME_THAIPLAY	 	= "thaiplay";
	protected static String THEME_MANKO 		= "manko";
	protected static String THEME_MLIVE 		= "mlive";

	/**
	 * setUrl uses most of these KEY_ values as the literal JSON member names. The setup resource
	 * must therefore spell its keys exactly as these strings, for example "KEY_THEME".
	 */
	protected static String KEY_JSON_LOGIN_CHOICE = "KEY_JSON_LOGIN_CHOICE";
	protected static String KEY_JSON_LOGIN_SELECT_ON = "KEY_JSON_LOGIN_SELECT_ON";
	protected static String KEY_NOTICES_STATUS 	  = "KEY_NOTICES_STATUS";
	protected static String KEY_BANNER_STATUS     = "KEY_BANNER_STATUS";
	protected static String KEY_BANNER_AUTHEN     = "KEY_BANNER_AUTHEN";
	protected static String KEY_LANGUAGE          = "KEY_LANGUAGE";
	protected static String KEY_COUNTRY        	  = "KEY_COUNTRY";
	protected static String KEY_GAME_ID           = "KEY_GAME_ID";
	protected static String KEY_GAME_NAME         = "KEY_GAME_NAME";
	protected static String KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION = "KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION";
	protected static String KEY_SHARE_USER_ACCOUNT_STATUS = "KEY_SHARE_USER_ACCOUNT_STATUS";
	public static String KEY_REGIS = "YOUR_REGIS_KEY";
	// NEW Api
	public static String COUNT_SHARED_URL		= "";
	public static String KEY_COUNT_SHARED 		= "KEY_COUNT_SHARED";;
	public static String POLICY_URL 			= "";
	public static String KEY_POLICY_URL 		= "KEY_POLICY_URL";
	public static String ALERT_MESSAGE 			= "";
	public static String KEY_ALERT_MESSAGE 		= "KEY_ALERT_MESSAGE";
	public static String CHECK_OPEN_LOGIN_URL 	= "";
	
	
	public static String KEY_CHECK_OPEN_LOGIN_SYSTEM = "KEY_CHECK_OPEN_LOGIN_SYSTEM";
	/**
	 * These keys name JSON members such as "URLInfo" rather than repeating the field name. Each
	 * paired URL_ field starts empty and is filled by setUrl.
	 */
	public static String KEY_GET_INFO_URL 		= "URLInfo";
	public static String URL_INFO 				= "";
	public static String KEY_GET_MORE_URL 		= "URLMore";
	public static String URL_MORE 				= "";
	public static String KEY_GET_TOPUP_URL 		= "URLTopupSerial";
	public static String URL_TOPUP 				= "";
	public static String KEY_GET_NOTICES_URL 	= "URLNotices";
	public static String URL_NOTICES 			= "";
	public static String KEY_GET_BANNER_URL 	= "URLGetBanner";
	public static String URL_GET_BANNER 		= "";
	public static String KEY_CLICK_BANNER_URL 	= "URLClickBanner";
	public static String URL_CLICK_BANNER 		= "";
	
	protected static String BANNER_ANIM_NONE = "none";
	protected static String BANNER_ANIM_FADE_IN = "fade in";
	protected static String BANNER_ANIM_UP = "up";
	protected static String BANNER_ANIM_DOWN = "down";
	protected static String BANNER_ANIM_LEFT = "left";
	protected static String BANNER_ANIM_RIGHT = "right";
	/**
	 * Filled by setUrl from the KEY_BANNER_AUTHEN member of the setup JSON.
	 */
	protected static String BANNER_AUTHEN_KEY = "";
	
	public static String KEY_GET_OTP 			= "URLGetOTP";
	public static String URL_GET_OTP 			= "";
	public static String KEY_WEB_OTP 			= "URLWebOTP";
	public static String URL_WEB_OTP 			= "";
	public static String KEY_GET_VERIFIED_URL 	= "URLVerified";
	public static String URL_VERIFIED 			= "";
	public static String GAME_SERVER 			= "";
	protected static String KEY_GAME_SERVER 	= "KEY_GAME_SERVER";
	protected static String MASTER_KEY_SDK 		= "V2wnjeZwGC4nrK8JWXbYAW==";
	protected static String FILE_KEY 				= "V0xvZ2luU0RL";
	
	//ListLangue
	public static String TH 	= "TH";
	public static String EN 	= "EN";
	public static String ID 	= "ID";
	public static String TC 	= "TC";
	public static String SC 	= "SC";
	
	public static String LANGUAGE 			  = "";
	public static String FAILED				  = "failed";
	public static String CANCEL				  = "cancel";
	public static String TRUE				  = "True";
	public static String FALSE				  = "False";
	// SAVE DIRECTORY
	public static String SDK_DIR 			  = "th.zenbeno.loginsdk";
	/**
	 * Evaluated once, when the class is first initialised: the external storage root plus
	 * "/Android/data/th.zenbeno.loginsdk". CATCH_DIR_IMAGE adds "/image" to the same base.
	 */
	public static String CATCH_DIR 			  = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+Consts.SDK_DIR;
	public static String CATCH_DIR_IMAGE 	  = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+Consts.SDK_DIR+"/image";
	//SHARE_USER_ACCOUNT 
	//if status is true -> enable  / false -> disable
	public static String KEY_GET_CONNECTION_SHARE_USER_ACCOUNT = "SHARE_USER_ACCOUNT";
	/**
	 * Compared with SHARE_USER_ACCOUNT_ENABLE in getShareUserAccountStatus, so only the exact
	 * lowercase "true" counts as enabled.
	 */
	public static String SHARE_USER_ACCOUNT_STATUS = "";
	public static String SHARE_USER_ACCOUNT_ENABLE = "true";
	public static String SHARE_USER_ACCOUNT_DISABLE = "false";
	public static String SECRET_KEY_PUSH = "";
	public static String PUSH_NOTIFICATION_ID = "";
	public static String URL_REGIS_PUSH_NOTIFICATION = "";
	public static String URL_SETTING_PUSH_NOTIFICATION = "";
	public static String URL_LOCAL_PUSH_NOTIFICATION = "";
	protected static String KEY_PUSH_ID					= "KEY_PUSH_ID";
	protected static String KEY_SECRET_KEY_PUSH			= "KEY_SECRET_KEY_PUSH";
	protected static String KEY_REGIS_PUSH_URL 			= "URLRegisPush";
	protected static String KEY_SETTING_PUSH_URL 		= "URLSettingPush";
	protected static String KEY_LOCAL_PUSH_URL 			= "URLLocalPush";
	//NEW API
	public static String INVITE_MESSAGE = "";
	public static String URL_INVITE_SENDING = "";
	public static String URL_INVITE_GET_FRIEND_AMOUNT = "";
	public static String URL_GET_GIFT_REWARD = "";
	public static String URL_GET_REWARD = "";
	public static String URL_FACEBOOK_FANPAGE = "";
	public static String KEY_INVITE_MESSAGE = "KEY_INVITE_MESSAGE";
	public static String KEY_URL_INVITE_SENDING = "URLInviteSending";
	public static String KEY_URL_INVITE_GET_FRIEND_AMOUNT = "URLInviteGetFriendAmount";
	public static String KEY_URL_GET_GIFT_REWARD = "URLGetGiftReward";
	public static String KEY_URL_GET_REWARD = "URLGetReward";
	public static String KEY_URL_FACEBOOK_FANPAGE = "URLFacebookFanpage";
	protected static String KEY_STARVISION_APP_ID	= "KEY_INSTALL_APP_ID";
	protected static String STARVISION_APP_ID		= "";
	
	

	//INSTALL_REFERENCE_CHECKIN
	//SETTING
	public static boolean bSetPacketName = false;
	public static boolean bSetUrlInstall = false;
	public static boolean bSetAppBannerID = false;
	public static boolean bSendContact = false;
	public static boolean bGetAccount = false;
	/**
	 * getGoogleUrl returns this value as it stands, which is "" until it is assigned.
	 */
	public static String strUrlInstall = "";
	public static String strPacketNameInstall = "";
	public static String strAppBannerID = "";

	
	//@formatter:on

	public static void Log(String strMessage) {
	}

	/**
	 * Stays null until setUrl runs. Each setUrl call assigns a brand-new list, so a reference
	 * taken earlier keeps pointing at the old list.
	 */
	static ArrayList<LoginInfo> listLogin = null;

	/**
	 * Reads the raw setup text and then applies it. Exceptions are printed and swallowed, so a
	 * failed setup leaves the static fields at their earlier values.
	 */
	public static void setUpSystem(Context mContext) {
		try {
			// If setupUrl fails it returns "", and new JSONObject("") then throws inside setUrl,
			// where it is caught. listLogin has already been replaced by that point, so it ends up
			// as an empty list.
			setUrl(mContext, setupUrl(mContext));
			viewLogSetup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the setup JSON and fills listLogin and the static fields. org.json's getString throws
	 * when a member is absent. Any missing key therefore ends the method at that point, and later
	 * assignments do not happen.
	 */
	private static void setUrl(Context mContext,String strURL) {
    	// ==========================
    	try {
            listLogin 	= new ArrayList<LoginInfo>();
    		listLogin.clear();
    		AppPreferences appPrefs = new AppPreferences(mContext);
            JSONObject jResult = new JSONObject(strURL);
            JSONArray jArrayLogin = jResult.getJSONArray("Login");
            // Read before the loop because each row's type is compared against it.
            LOGIN_SELECT_ON = jResult.getString(KEY_JSON_LOGIN_SELECT_ON).toString();
            for (int i = 0; i < jArrayLogin.length(); i++) {
                JSONObject jRowLogin = jArrayLogin.getJSONObject(i);
	                // A row whose trimmed type equals LOGIN_SELECT_ON is built with true as the
	                // sixth argument, and every other row with false. For example, with
	                // "KEY_JSON_LOGIN_SELECT_ON":"email" and rows typed "email" and "guest", only
	                // the first is flagged. The match is case-sensitive and LOGIN_SELECT_ON is not
	                // trimmed, so " email" matches no row.
	                if (jRowLogin.getString("type").trim().equals(LOGIN_SELECT_ON)) {
		                	listLogin.add(new LoginInfo(
		                					jRowLogin.getString("name").trim(),
		                					jRowLogin.getString("type").trim(),
		                					jRowLogin.getString("login_url").trim(),
		                					jRowLogin.getString("regis_url").trim(),
		                					jRowLogin.getString("forgot_url").trim(),
		                					true,
		                					jRowLogin.getString("regis_require_email").trim(),
		                					jRowLogin.getString("account_is").trim(),false)
		                			);
	                	}  else {
		                	listLogin.add(new LoginInfo(
			                				jRowLogin.getString("name").trim(),
			                				jRowLogin.getString("type").trim(),
			                				jRowLogin.getString("login_url").trim(),
			                				jRowLogin.getString("regis_url").trim(),
			                				jRowLogin.getString("forgot_url").trim(),
			                				false,
			                				jRowLogin.getString("regis_require_email").trim(),
			                				jRowLogin.getString("account_is").trim(),false)
			                			);
	                	}
	                }
            
            // Each of these keys must be present. A JSONException here leaves listLogin filled but
            // every field from this point on unchanged.
            URL_INFO 							=  jResult.getString(KEY_GET_INFO_URL).toString();
            URL_MORE 							=  jResult.getString(KEY_GET_MORE_URL).toString();
            URL_TOPUP 							=  jResult.getString(KEY_GET_TOPUP_URL).toString();
            URL_VERIFIED 						=  jResult.getString(KEY_GET_VERIFIED_URL).toString();
           
            URL_NOTICES 						=  jResult.getString(KEY_GET_NOTICES_URL).toString();
            URL_GET_BANNER 						=  jResult.getString(KEY_GET_BANNER_URL).toString();
            URL_CLICK_BANNER 					=  jResult.getString(KEY_CLICK_BANNER_URL).toString();
            BANNER_AUTHEN_KEY 					=  jResult.getString(KEY_BANNER_AUTHEN).toString();
            
            // The game id is passed to AppPreferences.saveAppId before GAME_ID is set. If the key
            // is missing, neither step happens.
            appPrefs.saveAppId(jResult.getString(KEY_GAME_ID).toString());
    		GAME_ID						 		=  jResult.getString(KEY_GAME_ID).toString();
            GAME_NAME							=  jResult.getString(KEY_GAME_NAME).toString();
        	LANGUAGE							= jResult.getString(KEY_LANGUAGE).toString();
        	GAME_SERVER							= jResult.getString(KEY_GAME_SERVER).toString();       	
        	COUNTRY     						= jResult.getString(KEY_COUNTRY).toString();
        	SHARE_USER_ACCOUNT_STATUS			= jResult.getString(KEY_SHARE_USER_ACCOUNT_STATUS).toString();
        	SECRET_KEY          				= jResult.getString(KEY_SECRET_KEY).toString();
        	NOTICES_STATUS                      = jResult.getString(KEY_NOTICES_STATUS).toString();
        	URL_GET_OTP                    		= jResult.getString(KEY_GET_OTP).toString() ;
        	URL_WEB_OTP                    		= jResult.getString(KEY_WEB_OTP).toString() ;
        	PUSH_NOTIFICATION_ID                = jResult.getString(KEY_PUSH_ID).toString() ;
        	URL_REGIS_PUSH_NOTIFICATION         = jResult.getString(KEY_REGIS_PUSH_URL).toString() ;
        	STARVISION_APP_ID                   = jResult.getString(KEY_STARVISION_APP_ID).toString();
        	URL_SETTING_PUSH_NOTIFICATION       = jResult.getString(KEY_SETTING_PUSH_URL).toString() ;
        	URL_LOCAL_PUSH_NOTIFICATION         = jResult.getString(KEY_LOCAL_PUSH_URL).toString() ;
        	SECRET_KEY_PUSH                     = jResult.getString(KEY_SECRET_KEY_PUSH).toString();
        	INVITE_MESSAGE                      = jResult.getString(KEY_INVITE_MESSAGE).toString() ;
        	URL_INVITE_SENDING                  = jResult.getString(KEY_URL_INVITE_SENDING).toString() ;
        	URL_INVITE_GET_FRIEND_AMOUNT        = jResult.getString(KEY_URL_INVITE_GET_FRIEND_AMOUNT).toString() ;
        	URL_GET_GIFT_REWARD                 = jResult.getString(KEY_URL_GET_GIFT_REWARD).toString() ;
        	URL_GET_REWARD                      = jResult.getString(KEY_URL_GET_REWARD).toString();
        	URL_FACEBOOK_FANPAGE          = jResult.getString(KEY_URL_FACEBOOK_FANPAGE).toString();
        	
        	// Only the exact string "false" turns the banner off; "False", "0" or "" all turn it
        	// on.
        	if (jResult.getString(KEY_BANNER_STATUS).toString().equals("false")){
        		bEnableBanner                   = false;
        	}else {
        		bEnableBanner                   = true;
        	}
       	
        	// Taken as given; the value is not checked against the THEME_ constants.
        	THEME                   			= jResult.getString(KEY_THEME).toString();
        	
    		POLICY_URL             				= jResult.getString(KEY_POLICY_URL).toString(); 
    		CHECK_OPEN_LOGIN_URL              	= jResult.getString(KEY_CHECK_OPEN_LOGIN_SYSTEM).toString();
    		COUNT_SHARED_URL                    = jResult.getString(KEY_COUNT_SHARED).toString();
    		ALERT_MESSAGE                       = jResult.getString(KEY_ALERT_MESSAGE ).toString();

        } catch (Exception e) {
        		e.printStackTrace();
        }
    	// ==========================
    }

	/**
	 * Reads the setup JSON from the raw resource.
	 * @return String
	 */
	public static String setupUrl(Context mContext) {
		String strContent = "";
    	try {
	    		Resources res = mContext.getResources(); 
	    		InputStream in_s = res.openRawResource(R.raw.setupurl); 
				// The buffer is sized by available() and filled by a single read call. The bytes
				// are then decoded with the platform default charset, which is UTF-8 on Android.
				byte[] b = new byte[in_s.available()]; 
				in_s.read(b); 
				in_s.close();
	    		strContent= new String(b);
        } catch (Exception e) {
        	e.printStackTrace();
        }  		
        // Returns "" when the resource cannot be opened or read.
        return strContent;
	}
	
	/**
	 * Encodes the UTF-8 bytes of text. Base64.DEFAULT wraps long output into lines and ends it
	 * with a newline, so "abc" becomes "YWJj\n". A null text throws inside the try and yields "".
	 */
	protected static String enB64(String text) {
		String en = "";
		try {
			en = Base64
					.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return en;
	}

	/**
	 * DEFAULT decoding skips line breaks, so deB64(enB64(s)) returns s. Input that is not valid
	 * Base64 throws IllegalArgumentException, which is caught, and "" is returned.
	 */
	protected static String deB64(String text) {
		String de = "";
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			de = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return de;
	}

	/**
	 * Each position takes one character from strStringSet, chosen uniformly with repeats allowed.
	 * For example, (4, RANDOM_CODE) yields four digits such as "0937". A size of 0 or less returns
	 * "". An empty set with a positive size makes nextInt(0) throw, and this method does not catch
	 * that.
	 */
	public static String getRandomString(int sizeOfRandomString,String strStringSet)
	{
	    Random random=new Random();
	    StringBuilder sb=new StringBuilder();
	    for(int i=0;i<sizeOfRandomString;++i)
	        sb.append(strStringSet.charAt(random.nextInt(strStringSet.length())));
	    return sb.toString();
	}
	/**
	 * Maps density onto the usual bucket names using lower bounds. A density of 2.625 gives
	 * "xhdpi", 1.33 gives "mdpi", and anything below 1.0 gives "ldpi".
	 */
	public static String getScreenDpi(Context context) {
	    String str = "";
	    float density = context.getResources().getDisplayMetrics().density;
	    if (density >= 4.0) {
	        str = "xxxhdpi";
	    } else if (density >= 3.0) {
	        str = "xxhdpi";
	    } else if (density >= 2.0) {
	        str = "xhdpi";
	    } else if (density >= 1.5) {
	        str = "hdpi";
	    } else if (density >= 1.0) {
	        str = "mdpi";
	    } else {
	        str = "ldpi";
	    }
	    return str;
	}
	
	/**
	 * The masked size is compared as a number, so both the LARGE and XLARGE size classes count as
	 * tablets.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	
	/**
	 * Reads the default display's metrics through the Activity's window manager. The width
	 * reflects the current rotation.
	 */
	public static int getDisplayWidth(Activity mActivity) {
		int disPlayWidth = 0;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		disPlayWidth =  displaymetrics.widthPixels;
		return disPlayWidth;
	}
	/**
	 * Same width taken from resource metrics, so only a Context is needed and not an Activity.
	 */
	public static int getDisplayWidth2(Context mContext) {
		int disPlayWidth = 0;
		DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
		disPlayWidth =  displaymetrics.widthPixels;
		return disPlayWidth;
	}
	
	public static int getDisplayHeight(Activity mActivity) {
		int disPlayHeight = 0;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		disPlayHeight =  displaymetrics.heightPixels;
		return disPlayHeight;
	}
	
	/**
	 * Returns a Surface rotation constant (0 to 3 for 0, 90, 180 and 270 degrees), not a
	 * Configuration orientation.
	 */
	public static int getDisplayOrientation(Activity mActivity) 
	{
	    return mActivity.getWindowManager().getDefaultDisplay().getRotation();
	}
	
	/**
	 * Resolves actionBarSize from the context's theme and converts it to pixels; for example, 56dp
	 * at density 3.0 gives 168. The method returns 0 when the theme does not define the attribute.
	 */
	public static int getActionBarHeight(Context mContext) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        	actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
	/**
	 * A missing folder is created when its parent exists, and an existing one gives true. For a
	 * path that is a file, this only reports existence and never creates anything.
	 */
	public static boolean createDir(File dir) {
		 boolean bret = false;
	       try {
	           // Checking isFile first means an existing regular file is never handed to mkdir.
	           // Because mkdir is used rather than mkdirs, a missing parent folder makes the
	           // result false.
	           if (!dir.isFile()) {
	               if (!dir.exists()) {
	            	   bret = dir.mkdir();
	               } else {
	            	   bret = true;
	               }
	           } else {
	        	   bret = dir.exists();
	           }
	       } catch (Exception e) {
	    	   e.printStackTrace();
	    	   bret = false;
	       }
	       return bret;
	}
	
	/**
	 * Deletes depth-first: all children, recursively, then dir itself. At the first failed delete
	 * it returns false, and entries already removed stay removed. A plain file is deleted
	 * directly. A path that does not exist gives false, and a null from list() raises a caught
	 * exception that also gives false.
	 */
	public static boolean clearDirImage(File dir) {
		boolean bret = false;
        try {
        	if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = clearDirImage(new File(dir, children[i]));
                    if (!success) {
                    	return false;
                    }
                }
            }
        	bret = dir.delete();
        } catch (Exception e) {
        
        	e.printStackTrace();
        }
        return bret;
    }
	/**
	 * Returns "disable" before setup has run (status ""), and also for any casing other than
	 * "true", such as "TRUE".
	 */
	public static String getShareUserAccountStatus() {
		String strReturn = "";
		if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
			strReturn = "enable";
		} else {
			strReturn = "disable";
		}
    	return strReturn;
    }
	   
	/**
	 * Hashes ANDROID_ID with UUID.nameUUIDFromBytes, an MD5-based name UUID. The same ANDROID_ID
	 * therefore always yields the same UUID string. A null id or any other failure returns "".
	 */
	public static String getUUID(Context context) {
		String strUUIDReturn = "";
		try {
			String id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			byte[] bytes = id.getBytes("utf8");
			UUID uuid = UUID.nameUUIDFromBytes(bytes);
			strUUIDReturn = uuid.toString();
		} catch (NullPointerException e) {
			Log.e("LOGIN SDK ", "getUUID NullPointerException");
			e.printStackTrace();
			strUUIDReturn = "";
		} catch (Exception e) {
			Log.e("LOGIN SDK ", "getUUID Exception");
			e.printStackTrace();
			strUUIDReturn = "";
		}
		return strUUIDReturn;
	}
	   
	/**
	 * Sets the view to the screen width minus 40 pixels and scales the height by the same ratio.
	 * For example, a 1080-pixel screen and an 800x120 image give a width of 1040, a ratio of 1.3
	 * and a height of 156. The cast truncates the height. If the view has no layout params yet,
	 * the resulting exception is caught and the view is returned unsized.
	 */
	public static ImageView setImageSizeByDisplayPercenBanner(Activity mActivity,ImageView mImageView,int intImageHeight,int intImageWidth){
		try {
				int iSizeImageHeight 	= 0; // 120
				int iSizeImageWidth 	= 0; // 800
				int iHeight				= 0;
				int displayWidth				= 0;

				Log("IMAGE H: "+intImageHeight);
				Log("IMAGE @: "+intImageWidth);
				iSizeImageHeight 	= intImageHeight; // 120
				iSizeImageWidth 	= intImageWidth; // 800
				DisplayMetrics displaymetrics = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				// (5+5)*4 = 40 pixels are taken off the full display width.
				displayWidth =  displaymetrics.widthPixels-(5+5)*4;
				double dblPercen = (double)displayWidth / (double)iSizeImageWidth;
				 dblPercen = dblPercen*100;
				 dblPercen = dblPercen/100;
				 iHeight	=  (int)(iSizeImageHeight * dblPercen);
				 mImageView.getLayoutParams().height = iHeight;
				 mImageView.getLayoutParams().width = displayWidth;
				 mImageView.setScaleType(ImageView.ScaleType.FIT_XY); 
			} catch (Exception e) {
				e.printStackTrace();
			}
				return mImageView;
		}
	
	/**
	 * Landscape variant that uses the full display width. For example, a 1920-pixel screen with an
	 * 800x120 image gives a ratio of 2.4 and a height of 288.
	 */
	public static ImageView setImageSizeByDisplayPercenBannerLanScape(Activity mActivity,ImageView mImageView,int intImageHeight,int intImageWidth){
		try {
				int iSizeImageHeight 	= 0; // 120
				int iSizeImageWidth 	= 0; // 800
				int iHeight				= 0;
				int displayWidth				= 0;
				iSizeImageHeight 	= intImageHeight; // 120
				iSizeImageWidth 	= intImageWidth; // 800
				DisplayMetrics displaymetrics = new DisplayMetrics();
				mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				displayWidth =  displaymetrics.widthPixels;
				double dblPercen = (double)displayWidth / (double)iSizeImageWidth;
				 dblPercen = dblPercen*100;
				 dblPercen = dblPercen/100;
				 iHeight	=  (int)(iSizeImageHeight * dblPercen);
				 mImageView.getLayoutParams().height = iHeight;
				 mImageView.getLayoutParams().width = displayWidth;
				 mImageView.setScaleType(ImageView.ScaleType.FIT_XY); 
			} catch (Exception e) {
				e.printStackTrace();
			}
				return mImageView;
		}
	/**
	 * Returns strUrlInstall as it currently stands.
	 */
	public static String getGoogleUrl(String strImei){
		String strUrl = "";
		strUrl = Consts.strUrlInstall;
		return strUrl;
	}
	/**
	 * Returns this package's versionName, which can be null if the manifest sets none. It returns
	 * "" when the package lookup fails.
	 */
	public static String getAppVersion(Context context){
		String strVersion = "";
		try {
		    PackageManager manager = context.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		    strVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersion;
	}
	public static String getPhoneNumber(Context context) {		
			return "none";
	 }
	/**
	 * The prefix check is case-sensitive. Manufacturer "acme" with model "acme X1" gives "Acme
	 * X1", and with model "X1" it gives "Acme X1" built from both parts.
	 */
	public static String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return capitalize(model);
	  } else {
	    return capitalize(manufacturer) + " " + model;
	  }
	}

	
	/**
	 * Returns "" for null or empty input and uppercases only the first character, so "xperia"
	 * becomes "Xperia".
	 */
	public static String capitalize(String s) {
	  if (s == null || s.length() == 0) {
	    return "";
	  }
	  char first = s.charAt(0);
	  if (Character.isUpperCase(first)) {
	    return s;
	  } else {
	    return Character.toUpperCase(first) + s.substring(1);
	  }
	} 
	/**
	 * Starts with the release string and adds "-" plus the name of each VERSION_CODES field whose
	 * value equals SDK_INT. For example, release "8.1.0" on level 27 gives "8.1.0-O_MR1". The
	 * fields are static, so the Object passed to getInt is ignored. A field that getInt cannot
	 * read keeps -1 and does not match.
	 */
	public static String getAPIVerison() {
		StringBuilder strBuild = new StringBuilder();
		strBuild.append(Build.VERSION.RELEASE);
		Field[] fields = Build.VERSION_CODES.class.getFields();
	
		for (Field field : fields) {
			String fieldName = field.getName();
			int fieldValue = -1;
			try {
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			if (fieldValue == Build.VERSION.SDK_INT) {
				strBuild.append("-" + fieldName );
			}
		}
		return strBuild.toString();
	}
	public static void viewLogSetup() {
	}
	/**
	 * Chooses the dialog style by API level and shows a single OK button that dismisses the
	 * dialog. show() needs a Context backed by an Activity window, or it throws a
	 * BadTokenException.
	 */
	public static void alertMessage(Context mContext, String strMessage) {

		AlertDialog.Builder builder;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(mContext,R.style.AppCompatAlertDialogStyle);
		} else {
			builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}
	
	/**
	 * Looks up a resource in this app's own package by name and type; for example, ("ic_close",
	 * "drawable") gives the drawable's id. It returns 0 when no resource matches.
	 */
	public static int getResId(Context mContext,String name, String type) {
	  return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
	
}
