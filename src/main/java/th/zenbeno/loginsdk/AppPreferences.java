/*
 * Wraps one private SharedPreferences file with typed getters and setters for app, notification,
 * login and permission values. The constructor opens the file and creates a single editor that
 * every save method reuses; each save puts one value and calls commit, so the value is written
 * before the method returns. Getters read straight from the file and fall back to a fixed default
 * when a key is absent: an empty string, false, zero or, for the notification setting, "1". Two
 * key families are built by appending a caller-given suffix to a prefix, so callers must use the
 * same suffix to read back what they wrote.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * The file name is the class's simple name, so renaming the class changes the file and values
     * saved earlier would no longer be found.
     */
    private static final String APP_SHARED_PREFS = AppPreferences.class.getSimpleName();

    private SharedPreferences sharedPrefs;
    /**
     * One editor is created in the constructor and shared by every save method rather than calling
     * edit() for each write.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * These keys are private and used only through the methods below; the public constants further
     * down are exposed to other classes as well.
     */
    private final String KEY_PREFS_APP_ID = "app_id";
    private final String KEY_PREFS_NOTIFICATION_REGIS_STATUS = "notification_regis";
    private final String KEY_PREFS_OPEN_APP_FRIST = "open_app_frist";
    private final String KEY_PREFS_OPEN_APP_FRIST_CALENDA = "open_app_frist_calenda";
    private final String KEY_PREFS_SEND_MOBILE_DATA = "send_mobile_data";
    private final String KEY_PREFS_SEND_FRIEND_CONTACT = "send_mobile_contact";
    private final String KEY_PREFS_PERMISSION_READ_PHONE_STATE = "KEY_PREFS_PERMISSION_READ_PHONE_STATE";
    private final String KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE = "KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE";

    public static final String KEY_PREFS_NOTIFICATION_TOKEN_ID = "notification_token_id";
    public static final String KEY_PREFS_NOTIFICATION_NAME = "notification_name";
    public static final String KEY_PREFS_NOTIFICATION_PACKAGE = "notification_package";
    public static final String KEY_PREFS_SETTING_NOTIFICATION = "setting_notification";
    public static final String KEY_PREFS_LOCAL_NOTIFICATION = "local_notification";
    public static final String KEY_PREFS_SETUP_LOCAL_NOTIFICATION_DATE = "setup_local_notification_date";
    public static final String KEY_PREFS_SETUP_LOCAL_NOTIFICATION_STATUS = "setup_local_notification_status";
    /**
     * A prefix rather than a full key: saveLocalNotificationItem("3", id) stores under
     * local_notification_item_3.
     */
    public static final String KEY_PREFS_LOCAL_NOTIFICATION_ITEM = "local_notification_item_";
    /**
     * Stored apart from the items; saving a smaller size does not remove higher-numbered item
     * keys.
     */
    public static final String KEY_PREFS_LOCAL_NOTIFICATION_SIZE = "local_notification_size";

    public static final String KEY_PREFS_GUEST_ID = "guest_id";
    public static final String KEY_PREFS_REMEMBER_ID = "remember_id";
    public static final String KEY_PREFS_REMEMBER_PASSWORD = "remember_password";
    public static final String KEY_PREFS_REMEMBER_PASSWORD_STATUS = "remember_password_status";

    public static final String KEY_PREFS_LOGIN_STATUS = "login_status";
    public static final String KEY_PREFS_USER_ID = "user_id";
    public static final String KEY_PREFS_USER_PASSWORD = "user_password";
    /**
     * Also a prefix: getUserType("fb") reads the key user_type_fb, so each suffix holds its own
     * value.
     */
    public static final String KEY_PREFS_USER_TYPE = "user_type_";
    public static final String KEY_PREFS_USER_ID_FOR_TOPUP = "user_id_for_topup";
    public static final String KEY_PREFS_USER_ADS_ID = "KEY_PREFS_USER_ADS_ID";
    public static final String KEY_PREFS_POLICY_ALLOWED = "KEY_PREFS_POLICY_ALLOWED";

    public AppPreferences(Context context) {
        // MODE_PRIVATE restricts the file to the calling application.
        sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
    }

    public String getAppId() {
        // Returns an empty string when no id has been saved yet.
        return sharedPrefs.getString(KEY_PREFS_APP_ID, "");
    }

    public void saveAppId(String status) {
        prefsEditor.putString(KEY_PREFS_APP_ID, status);
        // commit writes synchronously, so this blocks the calling thread until the file is
        // written; the same pattern repeats in every save method.
        prefsEditor.commit();
    }

    public boolean getNotificationRegisStatus() {
        return sharedPrefs.getBoolean(KEY_PREFS_NOTIFICATION_REGIS_STATUS, false);
    }

    public void saveNotificationRegisStatus(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_NOTIFICATION_REGIS_STATUS, status);
        prefsEditor.commit();
    }

    public String getNotificationTokenId() {
        return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_TOKEN_ID, "");
    }

    public void saveNotificationTokenId(String text) {
        prefsEditor.putString(KEY_PREFS_NOTIFICATION_TOKEN_ID, text);
        prefsEditor.commit();
    }

    public String getNotificationName() {
        return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_NAME, "");
    }

    public void saveNotificationName(String text) {
        prefsEditor.putString(KEY_PREFS_NOTIFICATION_NAME, text);
        prefsEditor.commit();
    }

    public String getNotificationPackage() {
        return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_PACKAGE, "");
    }

    public void saveNotificationPackage(String text) {
        prefsEditor.putString(KEY_PREFS_NOTIFICATION_PACKAGE, text);
        prefsEditor.commit();
    }

    public String getSettingNotification() {
        // Unlike the other string getters, this one defaults to "1" when nothing has been saved.
        return sharedPrefs.getString(KEY_PREFS_SETTING_NOTIFICATION, "1");
    }

    public void saveSettingNotification(String text) {
        prefsEditor.putString(KEY_PREFS_SETTING_NOTIFICATION, text);
        prefsEditor.commit();
    }

    public String getLocalNotification() {
        return sharedPrefs.getString(KEY_PREFS_LOCAL_NOTIFICATION, "");
    }

    public void saveLocalNotification(String text) {
        prefsEditor.putString(KEY_PREFS_LOCAL_NOTIFICATION, text);
        prefsEditor.commit();
    }

    public String getSetupLocalNotificationDate() {
        return sharedPrefs.getString(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_DATE, "");
    }

    public void saveSetupLocalNotificationDate(String text) {
        prefsEditor.putString(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_DATE, text);
        prefsEditor.commit();
    }

    /**
     * Declared as a boxed Boolean, but the value comes from getBoolean with default false, so it
     * is never null.
     */
    public Boolean getSetupLocalNotificationStatus() {
        return sharedPrefs.getBoolean(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_STATUS, false);
    }

    public void saveSetupLocalNotificationStatus(boolean text) {
        prefsEditor.putBoolean(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_STATUS, text);
        prefsEditor.commit();
    }

    public String getLocalNotificationItem(String strRow) {
        // strRow is appended to the item prefix; a row never saved yields an empty string.
        return sharedPrefs.getString(KEY_PREFS_LOCAL_NOTIFICATION_ITEM + strRow, "");
    }

    public void saveLocalNotificationItem(String strRow, String strId) {
        prefsEditor.putString(KEY_PREFS_LOCAL_NOTIFICATION_ITEM + strRow, strId);
        prefsEditor.commit();
    }

    public int getLocalNotificationSize() {
        // Defaults to 0, so a fresh install reports no stored items.
        return sharedPrefs.getInt(KEY_PREFS_LOCAL_NOTIFICATION_SIZE, 0);
    }

    public void saveLocalNotificationSize(int intSize) {
        prefsEditor.putInt(KEY_PREFS_LOCAL_NOTIFICATION_SIZE, intSize);
        prefsEditor.commit();
    }

    public String getGuestID() {
        // Returns an empty string when no guest id has been stored.
        return sharedPrefs.getString(KEY_PREFS_GUEST_ID, "");
    }

    public void saveGuestID(String text) {
        prefsEditor.putString(KEY_PREFS_GUEST_ID, text);
        prefsEditor.commit();
    }

    public String getRememderID() {
        return sharedPrefs.getString(KEY_PREFS_REMEMBER_ID, "");
    }

    public void saveRememberID(String text) {
        prefsEditor.putString(KEY_PREFS_REMEMBER_ID, text);
        prefsEditor.commit();
    }

    public String getRememderPassword() {
        return sharedPrefs.getString(KEY_PREFS_REMEMBER_PASSWORD, "");
    }

    public void saveRememberPassword(String text) {
        prefsEditor.putString(KEY_PREFS_REMEMBER_PASSWORD, text);
        prefsEditor.commit();
    }

    public String getRememderPasswordStatus() {
        // Stored as a string rather than a boolean, and defaults to an empty string.
        return sharedPrefs.getString(KEY_PREFS_REMEMBER_PASSWORD_STATUS, "");
    }

    public void saveRememberPasswordStatus(String text) {
        prefsEditor.putString(KEY_PREFS_REMEMBER_PASSWORD_STATUS, text);
        prefsEditor.commit();
    }

    public boolean getLoginStatus() {
        // Defaults to false, so an install with no saved login reads as logged out.
        return sharedPrefs.getBoolean(KEY_PREFS_LOGIN_STATUS, false);
    }

    public void saveLoginStatus(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_LOGIN_STATUS, status);
        prefsEditor.commit();
    }

    public String getUserID() {
        // Empty string when no user id is stored; kept separately from the remember and topup ids.
        return sharedPrefs.getString(KEY_PREFS_USER_ID, "");
    }

    public void saveUserID(String text) {
        prefsEditor.putString(KEY_PREFS_USER_ID, text);
        prefsEditor.commit();
    }

    public String getUserPassword() {
        return sharedPrefs.getString(KEY_PREFS_USER_PASSWORD, "");
    }

    public void saveUserPassword(String text) {
        prefsEditor.putString(KEY_PREFS_USER_PASSWORD, text);
        prefsEditor.commit();
    }

    public String getUserType(String strKey) {
        // Looks up user_type_ plus strKey; an unsaved key yields an empty string.
        return sharedPrefs.getString(KEY_PREFS_USER_TYPE + strKey, "");
    }

    /**
     * Note the argument order: the value comes first and the key suffix second, the reverse of
     * saveLocalNotificationItem.
     */
    public void saveUserType(String text, String strKey) {
        prefsEditor.putString(KEY_PREFS_USER_TYPE + strKey, text);
        prefsEditor.commit();
    }

    public String getUserIdForTopup() {
        return sharedPrefs.getString(KEY_PREFS_USER_ID_FOR_TOPUP, "");
    }

    public void saveUserIdForTopup(String text) {
        prefsEditor.putString(KEY_PREFS_USER_ID_FOR_TOPUP, text);
        prefsEditor.commit();
    }

    public boolean getOpenAppFrist() {
        // Defaults to false until saveOpenAppFrist stores a value.
        return sharedPrefs.getBoolean(KEY_PREFS_OPEN_APP_FRIST, false);
    }

    public void saveOpenAppFrist(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_OPEN_APP_FRIST, status);
        prefsEditor.commit();
    }

    public long getOpenAppFristCalenda() {
        // Returns 0 when nothing has been stored; the long is saved and read as given, with no
        // unit conversion here.
        return sharedPrefs.getLong(KEY_PREFS_OPEN_APP_FRIST_CALENDA, 0);
    }

    public void saveOpenAppFristCalenda(long calenda) {
        prefsEditor.putLong(KEY_PREFS_OPEN_APP_FRIST_CALENDA, calenda);
        prefsEditor.commit();
    }

    public boolean getSendMobileData() {
        return sharedPrefs.getBoolean(KEY_PREFS_SEND_MOBILE_DATA, false);
    }

    public void saveSendMobileData(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_SEND_MOBILE_DATA, status);
        prefsEditor.commit();
    }

    public boolean getSendFriendContact() {
        return sharedPrefs.getBoolean(KEY_PREFS_SEND_FRIEND_CONTACT, false);
    }

    public void saveSendFriendContact(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_SEND_FRIEND_CONTACT, status);
        prefsEditor.commit();
    }

    public boolean getPermissionReadPhoneState() {
        // Defaults to false until savePermissionReadPhoneState(true) has been called; the flag
        // records only what was saved, not the system permission itself.
        return sharedPrefs.getBoolean(KEY_PREFS_PERMISSION_READ_PHONE_STATE, false);
    }

    public void savePermissionReadPhoneState(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_PERMISSION_READ_PHONE_STATE, status);
        prefsEditor.commit();
    }

    public boolean getPermissionWriteStorage() {
        return sharedPrefs.getBoolean(KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE, false);
    }

    public void savePermissionWriteStorage(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE, status);
        prefsEditor.commit();
    }

    public String getUserAdsId() {
        return sharedPrefs.getString(KEY_PREFS_USER_ADS_ID, "");
    }

    public void saveUserAdsId(String text) {
        prefsEditor.putString(KEY_PREFS_USER_ADS_ID, text);
        prefsEditor.commit();
    }

    public boolean getPolicyAllowed() {
        // Defaults to false, so the policy counts as not allowed until savePolicyAllowed(true) is
        // called.
        return sharedPrefs.getBoolean(KEY_PREFS_POLICY_ALLOWED, false);
    }

    public void savePolicyAllowed(boolean status) {
        prefsEditor.putBoolean(KEY_PREFS_POLICY_ALLOWED, status);
        prefsEditor.commit();
    }
}
