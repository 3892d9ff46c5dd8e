/*
 * Carries the outcome of a login as fifteen strings: status and message code, account id, name and
 * password, social login details, share and remember flags, a key, a timeline value, and profile
 * email, name and image. The constructor fills every field, and each getter returns its field
 * unchanged, so any value may be null if null was passed in.
 */
package th.zenbeno.loginsdk;

public class Result {
		
	/**
	 * The fields are package-private, so other classes in this package can read or change them
	 * directly, without the getters.
	 */
	String strStatus;
	String strMessageCode;
	String strUserId;
	String strUserAccount;
	String strUserPassword;
	String strSocialToken;
	String strRememberStatus;
	String strLoginSocialStatus;
	String strLoginWith;
	String strShareUserAccountStatus;
	String strSKey;
	String strTimeline;
	
	String strProfileEmail;
	String strProfileName;
	String strProfileImage;
	
	/**
	 * Argument order differs from field order. socialToken is the eighth argument, after
	 * rememberStatus and loginSocialStatus, while its field is sixth; shareUserStatus fills
	 * strShareUserAccountStatus. Positional callers must follow this parameter list; for example,
	 * a token passed sixth would land in strRememberStatus.
	 */
	public Result(String status, String messageCode, String userId, String userAccount, String userPassword, String rememberStatus, String loginSocialStatus, String socialToken, String loginWith, String shareUserStatus, String sKey, String timeline, String profileEmail, String profileName, String profileImage) {
		
		this.strStatus = status;
		this.strMessageCode = messageCode;
		this.strUserId = userId;
		this.strUserAccount = userAccount;
		this.strUserPassword = userPassword;
		this.strSocialToken = socialToken;
		this.strRememberStatus = rememberStatus;
		this.strLoginSocialStatus = loginSocialStatus;
		this.strLoginWith = loginWith;
		this.strShareUserAccountStatus = shareUserStatus;
		this.strSKey = sKey;
		this.strTimeline = timeline;
		
		this.strProfileEmail = profileEmail;
		this.strProfileName = profileName;
		this.strProfileImage = profileImage;
	}
	
	public String getStatus() {
		
		return this.strStatus;
	}
	
	public String getMessageCode() {
		
		return this.strMessageCode;
	}
	
	public String getUserId() {
		
		return this.strUserId;
	}
	
	public String getRememberStatus() {
		
		return this.strRememberStatus;
	}
	
	public String getLoginSocialStatus() {
		
		return this.strLoginSocialStatus;
	}
	
	public String getLoginWith() {
		
		return this.strLoginWith;
	}
	
	public String getShareUserAccountStatus() {
		
		return this.strShareUserAccountStatus;
	}
	
	public String getSKey() {
		
		return this.strSKey;
	}
	
	public String getTimeline() {
		
		return this.strTimeline;
	}
	
	public String getUserAccount() {
		
		return this.strUserAccount;
	}
	
	public String getUserPassword() {
		
		return this.strUserPassword;
	}
	
	public String getSocialToken() {
		
		return this.strSocialToken;
	}
	
	public String getProfileEmail() {
		
		return this.strProfileEmail;
	}
	
	public String getProfileName() {
		
		return this.strProfileName;
	}
	
	public String getProfileImage() {
		
		return this.strProfileImage;
	}
}
