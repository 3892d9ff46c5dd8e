/*
 * Holds the short string codes for the account types the login SDK recognises, as public static
 * fields that other classes read by name.
 */
package th.zenbeno.loginsdk;

public class AccountType {
    /**
     * Each code is two lowercase letters; the fields are not final, so an assignment anywhere
     * changes the value every reader sees.
     */
    public static String ACCOUNT_TYPE_GUEST = "gu";
    public static String ACCOUNT_TYPE_FACEBOOK = "fb";
    public static String ACCOUNT_TYPE_TWITTER = "tw";
    public static String ACCOUNT_TYPE_GOOGLE = "gp";
    public static String ACCOUNT_TYPE_T1 = "t1";
    public static String ACCOUNT_TYPE_W1 = "w1";
    public static String ACCOUNT_TYPE_W2 = "w2";
    public static String ACCOUNT_TYPE_Z1 = "z1";
    public static String ACCOUNT_TYPE_I1 = "i1";
    public static String ACCOUNT_TYPE_R1 = "r1";
    public static String ACCOUNT_TYPE_NY = "ny";
    public static String ACCOUNT_TYPE_PK = "pk";
    public static String ACCOUNT_TYPE_H1 = "h1";
    public static String ACCOUNT_TYPE_M1 = "m1";
    public static String ACCOUNT_TYPE_W3 = "w3";
    public static String ACCOUNT_TYPE_W4 = "w4";
    public static String ACCOUNT_TYPE_WW = "ww";
}
