/*
 * Holds one global callback slot for each SDK flow: login, registration, Facebook share, Facebook
 * invite, mall and serial top-up, OTP check and account verification. The setters are instance
 * methods but write static fields, so a listener set through any instance replaces the single
 * shared one, and it stays registered until it is replaced. Every slot starts null, and callers
 * such as InviteFriendFB check for null before calling.
 */
package th.zenbeno.loginsdk;

public class LoginSDKListener{
	/**
	 * Each slot holds one listener, so registering a second listener for the same flow replaces
	 * the first.
	 */
	public static LoginListener mLoginListener = null;
	public static RegisListener mRegisListener = null;
	public static ShareFacebookListener mShareFacebookListener = null;
	public static InviteFriendFBListener mInviteFriendFBListener = null;
	public static TopupMallListener mTopupMallListener = null;
	public static TopupSerialListener mTopupSerialListener = null;
	public static CheckOTPListener mCheckOTPListener = null;
	public static VerifiedListener mVerifiedListener = null;
	
	public void setLoginListener(LoginListener responseInterface){
        mLoginListener = responseInterface;
    }
	
	public void setRegisListener(RegisListener responseInterface){
        mRegisListener = responseInterface;
    }
	
	public void setShareFacebookListener(ShareFacebookListener responseInterface){
		mShareFacebookListener = responseInterface;
	}
	
	public void setInviteFriendFBListener(InviteFriendFBListener responseInterface){
		mInviteFriendFBListener = responseInterface;
	}
	
	public void setTopupMallListener(TopupMallListener responseInterface){
		mTopupMallListener = responseInterface;
	}
	
	public void setTopupSerialListener(TopupSerialListener responseInterface){
		mTopupSerialListener = responseInterface;
	}
	
	public void setOTPListener(CheckOTPListener responseInterface){
		mCheckOTPListener = responseInterface;
	}
	
	public void setVerifiedAccountListener(VerifiedListener responseInterface){
		mVerifiedListener = responseInterface;
	}
	
	public interface LoginListener{
		public void onSuccess(Result strSuc);
		public void onCancel(Result strCancel);
		public void onFailed(Result strFail);
	}
	
	public interface RegisListener{
		public void onSuccess(Result strSuc);
		public void onCancel(Result strCancel);
		public void onFailed(Result strFail);
	}
	
	public interface ShareFacebookListener{
		public void onSuccess(String id, String response);
		public void onCancel();
		public void onFailed(String strFail);
	}
	
	/**
	 * InviteFriendFB passes onSuccess the toString of the recipient list rather than a single id,
	 * and passes the FacebookException message to onFailed.
	 */
	public interface InviteFriendFBListener{
		public void onSuccess(String id);
		public void onCancel();
		public void onFailed(String strFail);
	}
	
	public interface TopupMallListener{
		public void onClose();
	}
	
	public interface TopupSerialListener{
		public void onSuccess(String strSuc);
		public void onCancel();
		public void onFailed(String strFail);
	}
	
	public interface CheckOTPListener{
		public void onCheckOTPResult(int intResult);
	}
	
	public interface VerifiedListener {
		public void onSuccess(String strSuc);
		public void onFailed(String strFail);
	}
}
