/*
 * Holds five public static key strings, each valued KEY_ plus the field name.
 */
package th.zenbeno.loginsdk;

public class Params {
	
	public static String //
	USER_ID = "KEY_USER_ID", //
	APP_VERSION = "KEY_APP_VERSION", //
	SERVER_ID = "KEY_SERVER_ID", //
	PRODUCT_ID = "KEY_PRODUCT_ID", //
	ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE"; //
}
