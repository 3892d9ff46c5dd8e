/*
 * Stores eight string settings for the invite flow in one private SharedPreferences file. Each
 * getter reads its key and returns an empty string when nothing was saved. Each save method writes
 * through one editor created in the constructor and calls commit() at once, so the write finishes
 * on the calling thread before the method returns.
 */
package th.zenbeno.invitefb;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	/**
	 * The file name comes from the class's simple name, so renaming the class points to a new,
	 * empty file and leaves earlier values behind.
	 */
	private static final String APP_SHARED_PREFS = AppPreferences.class.getSimpleName();
	private SharedPreferences sharedPrefs;
	/**
	 * Every save method shares this editor, and each one commits right after its put, so no edit
	 * stays pending between calls.
	 */
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * These strings are the keys stored in the file, and changing one leaves values saved under
	 * the old key unreadable.
	 */
	public static final String KEY_PREFS_INVITE_USER_ID 			= "invite_user_id";
	public static final String KEY_PREFS_USER_FACEBOOK_ID 			= "user_facebook_id";
	public static final String KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN = "user_facebook_access_token";
	public static final String KEY_PREFS_GAME_ID 					= "game_id";
	public static final String KEY_PREFS_COUNTRY 					= "country";
	public static final String KEY_PREFS_FACEBOOK_LINK 				= "facebook_link";
	public static final String KEY_PREFS_SHARE_MESSAGE 				= "share_message";
	public static final String KEY_PREFS_INVITE_MESSAGE 			= "invite_message";
	
	public AppPreferences(Context context) {
		this.sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		// The editor is created once here and reused, not created again for each save.
		this.prefsEditor = sharedPrefs.edit();
	}
	
	public String getInviteUserId() {
		// The second argument is the default, so callers get "" rather than null for a key that
		// was never saved.
		return sharedPrefs.getString(KEY_PREFS_INVITE_USER_ID, "");
	}
	/**
	 * commit() writes to disk synchronously, and its boolean result is not passed back to the
	 * caller.
	 */
	public void saveInviteUserId(String userId) {
		prefsEditor.putString(KEY_PREFS_INVITE_USER_ID, userId);
		prefsEditor.commit();
	}
	
	public String getUserFacebookId() {
		return sharedPrefs.getString(KEY_PREFS_USER_FACEBOOK_ID, "");
	}
	public void saveUserFacebookId(String userId) {
		prefsEditor.putString(KEY_PREFS_USER_FACEBOOK_ID, userId);
		prefsEditor.commit();
	}
	
	public String getUserFacebookAccessToken() {
		return sharedPrefs.getString(KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN, "");
	}
	public void saveUserFacebookAccessToken(String facebookAccessToken) {
		prefsEditor.putString(KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
		prefsEditor.commit();
	}
	
	public String getGameId() {
		return sharedPrefs.getString(KEY_PREFS_GAME_ID, "");
	}
	public void saveGameId(String gameId) {
		prefsEditor.putString(KEY_PREFS_GAME_ID, gameId);
		prefsEditor.commit();
	}
	
	public String getCountry() {
		return sharedPrefs.getString(KEY_PREFS_COUNTRY, "");
	}
	public void saveCountry(String country) {
		prefsEditor.putString(KEY_PREFS_COUNTRY, country);
		prefsEditor.commit();
	}
	
	public String getFacebookLink() {
		return sharedPrefs.getString(KEY_PREFS_FACEBOOK_LINK, "");
	}
	public void saveFacebookLink(String facebookLink) {
		prefsEditor.putString(KEY_PREFS_FACEBOOK_LINK, facebookLink);
		prefsEditor.commit();
	}
	
	public String getShareMessage() {
		return sharedPrefs.getString(KEY_PREFS_SHARE_MESSAGE, "");
	}	
	public void saveShareMessage(String shareMessage) {
		prefsEditor.putString(KEY_PREFS_SHARE_MESSAGE, shareMessage);
		prefsEditor.commit();
	}
	
	public String getInviteMessage() {
		return sharedPrefs.getString(KEY_PREFS_INVITE_MESSAGE, "");
	}
	public void saveInviteMessage(String inviteMessage) {
		prefsEditor.putString(KEY_PREFS_INVITE_MESSAGE, inviteMessage);
		prefsEditor.commit();
	}	
	
}
