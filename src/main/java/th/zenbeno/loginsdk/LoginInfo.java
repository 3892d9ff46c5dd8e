/*
 * Holds the configuration of one login method, namely its name, type, login, register and
 * forgot-password URLs, a default flag, registration and account strings, and an open flag. It is
 * Parcelable, so it can travel in Intent extras or Bundles.
 */
package th.zenbeno.loginsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginInfo implements Parcelable{
	public String strName;
	public String strType;
	public String strLoginUrl;
	public String strRegisUrl;
	public String strForgotUrl;
	public boolean bDefaultLogin;
	public String strRegisRequireEmail;
	public String strAccountIs;
	public boolean bOpenSystem;
	
	public LoginInfo(String name, String type, String loginUrl, String regisUrl, String forgotUrl, boolean defaultLogin, String strRegisRequireEmail, String strAccountIs, boolean bOpenSystem) {
		this.strName = name;
		this.strType = type;
		this.strLoginUrl = loginUrl;
		this.strRegisUrl = regisUrl;
		this.strForgotUrl = forgotUrl;
		this.bDefaultLogin = defaultLogin;
		this.strRegisRequireEmail = strRegisRequireEmail;
		this.strAccountIs = strAccountIs;
		this.bOpenSystem = bOpenSystem;
	}
	
	/**
	 * Fields are read back in exactly the order writeToParcel writes them; changing one side
	 * without the other shifts every later field.
	 */
	public LoginInfo (Parcel in) {
    	strName = in.readString();
    	strType = in.readString();
    	strLoginUrl = in.readString();
    	strRegisUrl = in.readString();
    	strForgotUrl = in.readString();
    	// Booleans travel as one byte each, and any non-zero byte reads back as true.
    	bDefaultLogin = in.readByte() != 0;
    	strRegisRequireEmail = in.readString();
    	strAccountIs = in.readString();
    	bOpenSystem = in.readByte() != 0;
    }

	@Override
	public int describeContents() {
		// Zero declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strName);
		dest.writeString(strType);
		dest.writeString(strLoginUrl);
		dest.writeString(strRegisUrl);
		dest.writeString(strForgotUrl);
		// true is written as 1 and false as 0, which the parcel constructor reads back.
		dest.writeByte((byte) (bDefaultLogin ? 1 : 0));
		dest.writeString(strRegisRequireEmail);
		dest.writeString(strAccountIs);
		dest.writeByte((byte) (bOpenSystem ? 1 : 0));
	}

	/**
	 * The Parcelable machinery finds CREATOR by this exact name to rebuild instances from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<LoginInfo> CREATOR = new Parcelable.Creator<LoginInfo>() {
        public LoginInfo createFromParcel(Parcel in) {
            return new LoginInfo(in);
        }

        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
